/*
 * Tests geofence notifications with the fake location service. After a sync, campaign geofences
 * named campaign:site are registered, and moving the device into one shows its campaign's
 * notification, records it as shown, stores a trigger event and removes the geofence. Further
 * tests cover rules that suppress a notification, geofences made for given sites or for a region's
 * sites, their limits and failures, and clearing them.
 */
package com.radiusnetworks.flybuy.sdk.notify

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.radiusnetworks.flybuy.sdk.SdkTest
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyError
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyErrorType
import com.radiusnetworks.flybuy.sdk.notify.geofence.GeofenceBroadcastReceiver
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.stubs.FakeLocationService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CompletableFuture

@Suppress("DEPRECATION")
class GeofenceTest : SdkTest() {
    /**
     * Title and message shown by the site geofence notifications.
     */
    private val info = NotificationInfo("Pickup nearby", "Come in")

    private fun startSynced() {
        grantLocation()
        moveDevice(DEVICE_LAT, DEVICE_LNG)
        startCore()
        startNotify()
        // Campaign 14's site 3 gets no geofence here.
        await("the campaign geofences") { FakeLocationService.geofences.keys.takeIf { it == setOf("10:1", "11:2") } }
    }

    private fun triggeredEvents(campaignId: Int) = runBlocking {
        NotifyDatabase.getInstance(app).eventDao().getUnsent().filter { it.campaignId == campaignId }
    }

    @Test
    fun enteringADailyCampaignGeofenceShowsItsNotificationOnce() {
        startSynced()
        // Site 1's geofence centre, inside campaign 10's fence.
        moveDevice(40.7130, -74.0062)

        val shown = await("the campaign notification") { notifications.firstOrNull() }
        assertEquals("Ten", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(NotifyManager.NOTIFICATION_CHANNEL_NOTIFY, shown.channelId)
        assertEquals(NotifyManager.NOTIFY_CAMPAIGN_GROUP_KEY, shown.group)
        assertNotNull(notify.notifyOperation.getShownRecord(10))
        assertEquals("notification_triggered", triggeredEvents(10).single().eventType.name)
        // The geofence of a daily campaign is removed once it has fired.
        await("the removal") { true.takeIf { "10:1" !in FakeLocationService.geofences } }
    }

    @Test
    fun campaignGeofenceRules() {
        startSynced()
        // A once campaign already shown shows nothing, and its geofences go all the same.
        runBlocking { notify.notifyOperation.saveShownRecord(11) }
        // Site 2's centre, inside the 40 m campaign radius as well.
        moveDevice(40.7160, -74.0060)
        await("the removal") { true.takeIf { "11:2" !in FakeLocationService.geofences } }
        // Unknown campaigns and request ids that do not parse do nothing.
        val intent = Intent(app, GeofenceBroadcastReceiver::class.java)
            .setAction(NotifyManager.ACTION_GEOFENCE_CAMPAIGN_EVENT)
        // Mutable, since geofencing fills in the event extras when it fires.
        val pending = PendingIntent.getBroadcast(app, 1, intent, PendingIntent.FLAG_MUTABLE)
        // Campaign 99 does not exist, abc has no colon, and 10:x has a site part that is not a
        // number.
        val fences = listOf("99:1", "abc", "10:x").map {
            Geofence.Builder().setRequestId(it).setCircularRegion(40.7200, -74.0100, 50f)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).setExpirationDuration(Geofence.NEVER_EXPIRE).build()
        }
        LocationServices.getGeofencingClient(app)
            .addGeofences(GeofencingRequest.Builder().addGeofences(fences).build(), pending)
        moveDevice(40.7200, -74.0100)
        // There is nothing to wait for, so the test gives queued work a fixed time before checking
        // that no notification came.
        settle()
        assertEquals(emptyList<String>(), titles())
        // An event with an error logs the message for its code.
        GeofenceBroadcastReceiver().onReceive(
            app, Intent(intent).putExtra("gms_error_code", GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES)
        )
        assertTrue(ShadowLog.getLogs().any { it.msg.contains(app.getString(R.string.error_flybuy_geofence_too_many_geofences)) })
    }

    @Test
    fun deferredDailyCampaignShowsNothing() {
        // An open order at site 1 defers campaign 10, which targets that site.
        server.openOrders = "[${order(501, siteId = 1)}]"
        startSynced()
        await("the deferral") { true.takeIf { notify.notifyOperation.isCampaignDeferred(10) } }
        moveDevice(40.7130, -74.0062)
        // Even when the campaign is deferred, its geofence is removed on entry.
        await("the removal") { true.takeIf { "10:1" !in FakeLocationService.geofences } }
        assertEquals(emptyList<String>(), titles())
    }

    /**
     * Fills Site's positional constructor with nulls except for the id, name, coordinates, a few
     * numbers and a 50 m geofence at the given latitude.
     */
    private fun site(id: Int, lat: Double) = Site(
        id, "Site $id", null, null, null, null, null, null, null, "$lat", "-74.0", null, null, null, null, null,
        CircularRegion(lat, -74.0, 50f), 0.0, null, 60, null
    )

    /**
     * Waits for the callback's error, which is null when the request succeeded.
     */
    private fun createForSites(sites: List<Site>): SdkError? {
        val result = CompletableFuture<SdkError?>()
        notify.createForSites(sites, info) { result.complete(it) }
        return await("createForSites") { result.takeIf { it.isDone } }.get()
    }

    @Test
    fun siteGeofenceShowsItsNotificationInfo() {
        startSynced()
        assertNull(createForSites(listOf(site(21, 40.75), site(22, 40.76))))
        assertTrue(FakeLocationService.geofences.keys.containsAll(listOf("21", "22")))

        moveDevice(40.75, -74.0)
        val shown = await("the site notification") { notifications.firstOrNull() }
        assertEquals("Pickup nearby", shown.extras.getString(Notification.EXTRA_TITLE))
        val tapped = org.robolectric.Shadows.shadowOf(shown.contentIntent).savedIntent
        assertTrue(notify.isFlybuyNotifyIntent(tapped))
        // Here the site id extra is a string.
        assertEquals("21", tapped.getStringExtra(NotifyManager.INTENT_EXTRA_SITE_ID))
        assertNull(notify.handleNotification(tapped))
    }

    @Test
    fun createForSitesRules() {
        startSynced()
        val sites = listOf(site(21, 40.75), site(22, 40.76), site(23, 40.77))
        // Three sites exceed notifyMaxSites of 2.
        assertEquals(NotifyErrorType.REACHED_THE_MAXIMUM_NUMBER_OF_SITES, (createForSites(sites) as NotifyError).type)

        // Makes the fake service fail geofence adds with this code.
        FakeLocationService.addGeofencesFailure = GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES
        assertNotNull(createForSites(sites.take(1)))
        // A failed add leaves no geofence for site 21.
        await("the clear") { true.takeIf { "21" !in FakeLocationService.geofences } }
        // Reset so that later adds succeed.
        FakeLocationService.addGeofencesFailure = null

        org.robolectric.Shadows.shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        assertEquals(NotifyErrorType.NO_LOCATION_PERMISSION, (createForSites(sites.take(1)) as NotifyError).type)
    }

    @Test
    fun sitesInARegionGetGeofencesAndClearRemovesThem() {
        // Site 33 has no geofence of its own.
        server.sites = """[{"id": 31, "name": "A", "latitude": "40.75", "longitude": "-74.0", "geofence": {"latitude": 40.75, "longitude": -74.0, "radius": 50}},
            {"id": 32, "name": "B", "latitude": "40.7501", "longitude": "-74.0", "geofence": {"latitude": 40.7501, "longitude": -74.0, "radius": 50}},
            {"id": 33, "name": "C", "latitude": "40.7502", "longitude": "-74.0"}]"""
        grantLocation()
        startCore()
        startNotify(waitForSync = false)
        // No sync is awaited; settling lets startup work finish first.
        settle()
        val result = CompletableFuture<List<Site>?>()
        notify.createForSitesInRegion(CircularRegion(40.75, -74.0, 100f), info) { sites, _ -> result.complete(sites) }
        // At most notifyMaxSites (2) sites are fetched.
        assertEquals(listOf(31, 32), await("the region's sites") { result.takeIf { it.isDone } }.get()!!.map { it.id })
        // Site geofence ids are the bare site ids.
        assertEquals(setOf("31", "32"), FakeLocationService.geofences.keys)

        val cleared = CompletableFuture<SdkError?>()
        notify.clear { cleared.complete(it) }
        assertNull(await("the clear") { cleared.takeIf { it.isDone } }.get())
        assertEquals(emptySet<String>(), FakeLocationService.geofences.keys)
    }
}
