package com.radiusnetworks.flybuy.sdk.notify.data.events

import android.content.Context
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.toSdkError
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event

/**
 * Sends Notify events to the server, marked with the app they come from. Blocks the calling
 * thread.
 */
class NotifyEventTracker(private val context: Context) {
    fun send(events: List<Event>): SdkError? =
        try {
            FlyBuyCore.api.post("notify/events", mapOf("app" to context.packageName, "events" to events))
            null
        } catch (e: Exception) {
            e.toSdkError()
        }
}
