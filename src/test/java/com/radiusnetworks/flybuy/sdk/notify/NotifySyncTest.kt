/*
 * Tests Notify's configure and campaign sync against FlyBuyServerStub and FakeLocationService.
 * Each test grants permissions and places the device, then starts the core and Notify. It then
 * checks the requests and events the stub logged, what the Room database holds and which geofences
 * the fake registered. A sync returns an SdkError, which is null on success, so a failure is read
 * as a NotifyError type or as an error description. The last tests start syncs from a push, a
 * permission change and open orders.
 */
package com.radiusnetworks.flybuy.sdk.notify

import android.Manifest
import android.app.NotificationManager
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.SdkTest
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.push.FlybuyPushData
import com.radiusnetworks.flybuy.sdk.exceptions.FlyBuyRuntimeException
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyError
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyErrorType
import com.radiusnetworks.flybuy.sdk.notify.model.NotifyEventType
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event
import com.radiusnetworks.flybuy.stubs.FakeLocationService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.threeten.bp.OffsetDateTime
import java.util.concurrent.CompletableFuture

class NotifySyncTest : SdkTest() {
    /**
     * Matches the stub's log format of method, a space and the slash-trimmed path, so each
     * campaigns fetch adds one entry.
     */
    private fun campaignRequests() = server.requests.count { it == "GET notify/campaigns" }

    @Test
    fun configureCreatesChannelFlushesStoredEventsAndRefusesASecondCall() {
        grantLocation()
        moveDevice(DEVICE_LAT, DEVICE_LNG)
        startCore()
        runBlocking {
            // Stored before startNotify, so the flush inside configure is what delivers it.
            NotifyDatabase.getInstance(app).eventDao()
                .insert(Event("stored", NotifyEventType.notification_clicked, OffsetDateTime.now(), 10, mapOf()))
        }
        startNotify()

        val channel = app.getSystemService(NotificationManager::class.java)!!
            .getNotificationChannel(NotifyManager.NOTIFICATION_CHANNEL_NOTIFY)
        assertEquals(app.getString(R.string.notif_flybuy_notify_channel_name), channel.name)
        await("the stored event at the server") { server.notifyEvents.firstOrNull { it["id"].asString == "stored" } }
        // Flushes that overlap send each event once.
        notify.notifyEventOperation.saveEvent(Event("twice", NotifyEventType.notification_clicked, OffsetDateTime.now(), 10, mapOf()))
        repeat(2) { notify.notifyEventOperation.flush() }
        await("the new event at the server") { server.notifyEvents.firstOrNull { it["id"].asString == "twice" } }
        settle()
        assertEquals(1, server.notifyEvents.count { it["id"].asString == "twice" })
        assertThrows(FlyBuyRuntimeException::class.java) { notify.configure(app) }
    }

    @Test
    fun syncStoresCampaignsAndNearSitesAndAddsGeofences() {
        grantLocation()
        moveDevice(DEVICE_LAT, DEVICE_LNG)
        startCore()
        startNotify()

        // Null means the sync reported no error.
        assertNull(sync(force = true))
        // Rounded to 3 decimals, and only the sites within 1000 m are stored.
        assertTrue(server.requests.contains("GET sites?latitude=40.71&longitude=-74.006&radius=1000.0"))
        assertEquals(listOf(1, 2), runBlocking { NotifyDatabase.getInstance(app).siteDao().getAllSites() }.map { it.id })
        // The keys pair a campaign with a site: 10 with site 1 and 11 with site 2. This matches
        // the deferral test, where an order at site 1 defers campaign 10 only.
        await("the campaign geofences") { FakeLocationService.geofences.keys.takeIf { it == setOf("10:1", "11:2") } }
        // Campaigns 12 and 13 get no geofence and are left as untriggered beacon campaigns.
        assertEquals(listOf(12, 13), notify.notifyOperation.getUntriggeredBeaconCampaigns().map { it.id })
    }

    @Test
    fun nonForcedSyncRunsOnceADay() {
        grantLocation()
        moveDevice(DEVICE_LAT, DEVICE_LNG)
        startCore()
        startNotify()
        // startNotify has already synced once, so a non-forced sync straight after adds no
        // request. The forced one brings the campaigns count to 2.
        val requests = server.requests.size

        assertNull(sync(force = false))
        assertEquals(requests, server.requests.size)
        assertNull(sync(force = true))
        assertEquals(2, campaignRequests())
    }

    @Test
    fun syncErrors() {
        // Each call runs its setup, starts core and Notify without waiting for their sync, then
        // forces a sync. A NotifyError gives its type; any other error leads to a second forced
        // sync, whose description is returned. Server config and permissions set in one call carry
        // over to the next, so the order of the checks matters: the third relies on the CONFIG set
        // by the second.
        fun errorOf(setup: () -> Unit): Any? {
            setup()
            startCore()
            startNotify(waitForSync = false)
            settle()
            return (sync(force = true) as? NotifyError)?.type ?: sync(force = true)?.description
        }
        assertEquals(NotifyErrorType.NOT_ENABLED, errorOf { grantLocation(); server.config = "{}" })
        assertEquals(NotifyErrorType.NO_LOCATION_PERMISSION, errorOf {
            server.config = CONFIG
            shadowOf().denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        })
        assertEquals(NotifyErrorType.LOCATION_UNAVAILABLE, errorOf { grantLocation() })
        assertEquals("GET notify/campaigns failed: HTTP 500", errorOf {
            moveDevice(DEVICE_LAT, DEVICE_LNG)
            server.failing = setOf("notify/campaigns")
        })
        // Without fine location the sync goes on at once with the last location it had.
        server.failing = emptySet()
        shadowOf().denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val result = CompletableFuture<SdkError?>()
        // Runs on an IO coroutine and is handed over through a future, so the test thread can poll
        // it with await. Null again means success.
        CoroutineScope(Dispatchers.IO).launch { result.complete(notify.getLocationAndSync(true, notify.config!!)) }
        assertNull(await("the sync without fine location") { result.takeIf { it.isDone } }.get())
    }

    @Test
    fun backgroundSyncPushForcesASyncAndOtherPushesDoNot() {
        grantLocation()
        moveDevice(DEVICE_LAT, DEVICE_LNG)
        startCore()
        startNotify()

        // With false as its second value, the push adds no campaigns request beyond the one from
        // startNotify. With true, the count reaches 2.
        FlyBuyCore.onPushDataReceived(FlybuyPushData("background_sync", false))
        settle()
        assertEquals(1, campaignRequests())
        FlyBuyCore.onPushDataReceived(FlybuyPushData("background_sync", true))
        await("the forced sync") { campaignRequests().takeIf { it == 2 } }
    }

    @Test
    fun permissionChangeStartsTheSyncThatLackedIt() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        moveDevice(DEVICE_LAT, DEVICE_LNG)
        startCore()
        // With fine location alone, the sync started here makes no campaigns request. Granting the
        // rest and reporting the change then leads to geofences.
        startNotify(waitForSync = false)
        settle()
        assertEquals(0, campaignRequests())

        grantLocation()
        notify.onPermissionChanged()
        await("the campaign geofences") { FakeLocationService.geofences.keys.takeIf { it.isNotEmpty() } }
    }

    @Test
    fun openOrdersDeferTheCampaignsAtTheirSites() {
        grantLocation()
        moveDevice(DEVICE_LAT, DEVICE_LNG)
        // One open order at site 1: campaign 10, paired with site 1, must become deferred, while
        // campaign 11 at site 2 must not.
        server.openOrders = "[${order(501, siteId = 1)}]"
        startCore()
        startNotify()

        await("the deferral") { true.takeIf { notify.notifyOperation.isCampaignDeferred(10) } }
        assertEquals(false, notify.notifyOperation.isCampaignDeferred(11))
    }

    private fun shadowOf() = org.robolectric.Shadows.shadowOf(app)
}
