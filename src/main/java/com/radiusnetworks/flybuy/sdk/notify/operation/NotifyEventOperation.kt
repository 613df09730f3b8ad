package com.radiusnetworks.flybuy.sdk.notify.operation

import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.notify.data.events.EventsDatabaseSource
import com.radiusnetworks.flybuy.sdk.notify.data.events.NotifyEventTracker
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Stores Notify events and sends the unsent ones to the server.
 */
class NotifyEventOperation(
    private val eventsDataSource: EventsDatabaseSource,
    private val tracker: NotifyEventTracker
) {
    private val flushing = Mutex()

    /**
     * Sends the unsent events on an IO thread; a failed send keeps them for the next flush. One
     * flush runs at a time, so overlapping ones send each event once.
     */
    fun flush() {
        CoroutineScope(Dispatchers.IO).launch {
            flushing.withLock {
                val events = eventsDataSource.getUnsentEvents()
                if (events.isEmpty()) return@launch
                val error = tracker.send(events)
                if (error == null) eventsDataSource.markSent(events) else loge(false, error.toString())
            }
        }
    }

    fun generateNotifyEventMetric(siteId: String?, beaconMajor: Int?, beaconMinor: Int?): Map<String, String> =
        listOfNotNull(
            siteId?.let { "site_id" to it },
            beaconMajor?.let { "beacon_major" to it.toString() },
            beaconMinor?.let { "beacon_minor" to it.toString() }
        ).toMap()

    fun saveEvent(event: Event) = runBlocking { eventsDataSource.saveEvent(event) }
}
