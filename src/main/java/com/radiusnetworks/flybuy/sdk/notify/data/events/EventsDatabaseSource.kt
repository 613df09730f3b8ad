package com.radiusnetworks.flybuy.sdk.notify.data.events

import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event

class EventsDatabaseSource(private val db: NotifyDatabase) {
    suspend fun saveEvent(event: Event) = db.eventDao().insert(event)

    suspend fun getUnsentEvents(): List<Event> = db.eventDao().getUnsent()

    suspend fun markSent(events: List<Event>) = db.eventDao().markSent(events.map { it.id })
}
