/*
 * Drives the SDK end to end under Robolectric. A local server object serves canned config, sites,
 * campaigns and open orders. The test grants permissions, turns on Bluetooth and makes WorkManager
 * synchronous, then configures FlyBuyCore before Notify and Pickup. Each step starts SDK work on
 * background threads or the main looper. await then pumps the main looper and polls until the
 * result shows up at the server object, in LiveData or in the notification shade, and the result
 * is printed. The steps depend on one another: the beacon scan starts only after the config
 * arrives, and the open orders are read only after their fetch.
 */
package com.radiusnetworks.flybuy.example

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.push.FlybuyPushData
import com.radiusnetworks.flybuy.sdk.notify.NotificationInfo
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.pickup.PickupManager
import com.radiusnetworks.flybuy.sdk.pickup.service.LocationService
import com.radiusnetworks.flybuy.stubs.DirectionsServerStub
import com.radiusnetworks.flybuy.stubs.FakeLocationService
import com.radiusnetworks.flybuy.stubs.FlyBuyServerStub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * The start: does the host app's part under Robolectric against the stand-ins of stubs/, and
 * prints what each step returned. Run it with `mvn -B test -Dtest=Example`.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * The served beaconUUID, the open order's beacon region and every frame built by beaconResult
     * all use this one UUID, so the scanned beacon carries the UUID that the config and the order
     * name.
     */
    private val beaconUuid = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6"

    @Test
    fun run() {
        val app: Application = RuntimeEnvironment.getApplication()
        val server = FlyBuyServerStub().apply {
            // Once it is parsed, notifyConfig is the field the first await polls for; until then
            // sdkConfig.notifyConfig is null.
            config = """{"notifyMaxSites": 3, "etaConfig": {"minimumETACacheInterval": 120, "cacheFilterETASecondsMultiplier": 0.5},
                "notifyConfig": {"defaultSiteSearchRadiusMeters": 1000, "sitesFetchLatitudePrecision": 3,
                "sitesFetchLongitudePrecision": 3, "beaconUUID": "$beaconUuid", "defaultGeofenceRadiusMeters": 100}}"""
            // Only site 1 has a geofence and a beaconMinor (7). Site 3 is about 9.7 km north of
            // the test location, while the search radius is 1000 m.
            sites = """[{"id": 1, "name": "Fulton St", "latitude": "40.7130", "longitude": "-74.0062", "beaconMinor": 7,
                  "geofence": {"latitude": 40.7130, "longitude": -74.0062, "radius": 100}},
                {"id": 2, "name": "Water St", "latitude": "40.7140", "longitude": "-74.0050"},
                {"id": 3, "name": "Far Away", "latitude": "40.8000", "longitude": "-74.1000"}]"""
            // Campaign 10's action carries the custom field coupon COFFEE1, which the tap step
            // later reads back. Area of interest 5 has major 100, the major of the scanned beacon.
            campaigns = """{"campaigns": [
                {"id": 10, "title": "Coffee on us", "message": "Stop by Fulton St", "targetingType": "geofence_approach",
                 "repeatability": "daily", "siteIds": [1], "action": {"deepLink": "https://example.com/coffee", "customFields": {"coupon": "COFFEE1"}}},
                {"id": 11, "title": "Water St is open", "message": "Come and see", "targetingType": "geofence_approach",
                 "repeatability": "once", "siteIds": [2]},
                {"id": 12, "title": "Welcome in", "message": "You are at our store", "targetingType": "beacon_site",
                 "repeatability": "once", "siteIds": []},
                {"id": 13, "title": "Bakery aisle", "message": "Fresh bread", "targetingType": "beacon_area_of_interest",
                 "repeatability": "once", "siteIds": [], "areaOfInterestId": 5}],
              "areasOfInterest": [{"id": 5, "major": 100}]}"""
            // The order's beacon region uses major 100 and orderId 501, matching the order's id.
            openOrders = """[{"order": {"id": 501, "state": "created", "locationTrackingEnabled": true, "wrongSiteDetectionEnabled": true,
                "site": {"id": 9, "name": "Pickup Point", "latitude": "40.7200", "longitude": "-74.0000", "prearrivalSeconds": 60}},
              "beaconRegions": [{"uuid": "$beaconUuid", "major": 100, "orderId": 501}]}]"""
        }
        val directions = DirectionsServerStub()
        // All four permissions are granted before configure; background location is denied later
        // to drive the Pickup permission change.
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH_SCAN
        )
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        // SynchronousExecutor runs WorkManager work on the thread that enqueues it, so scheduled
        // work completes without a separate pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        // This point is about 28 m from site 1's geofence centre (0.0002° of latitude is about 22
        // m, 0.0002° of longitude at this latitude about 17 m), so it lies inside the 100 m
        // radius.
        FakeLocationService.setLocation(40.7128, -74.0060)

        println("== configure FlyBuyCore, Notify and Pickup against ${server.url}")
        // FlyBuyCore must be configured first, as its own doc requires, because Notify and Pickup
        // are configured against it.
        FlyBuyCore.configure(app, server.url, "AIza-stand-in-key", directions.url)
        NotifyManager.getInstance().configure(app)
        PickupManager.getInstance().configure(app)
        // configure only queues the config request on FlyBuyCore's worker thread, so sdkConfig
        // keeps its all-null default until that request returns.
        await("the config") { FlyBuyCore.sdkConfig.notifyConfig }
        println("config: ${FlyBuyCore.sdkConfig}")

        println("== the config starts a campaign sync; its beacon scan sees a beacon")
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        // The shadow scanner lists a callback only after the SDK has started a scan, so this polls
        // until the first one is registered.
        val callback = await("the beacon scan") { scanner.scanCallbacks.firstOrNull() as ScanCallback? }
        // Major 100 matches area of interest 5, and minor 7 is site 1's beaconMinor.
        callback.onScanResult(0, beaconResult(major = 100, minor = 7))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Only notifications with a title extra are counted; polling continues until there are at
        // least three.
        await("the campaign geofence and beacon notifications") {
            notifications.allNotifications.count { it.extras.getString("android.title") != null }.takeIf { it >= 3 }
        }
        notifications.allNotifications.mapNotNull { it.extras.getString("android.title") }.forEach { println("notification: $it") }

        println("== open orders with their beacon regions")
        // open reads a live Room query that updates only after the fetch transaction commits and
        // the main looper delivers it, so an empty list means "not yet".
        val orders = await("the open orders") { FlyBuyCore.orders.open.takeIf { it.isNotEmpty() } }
        println("open orders: ${orders.map { "${it.id} at site ${it.site.id}" }}")
        println("open order regions: ${FlyBuyCore.orders.openWithBeaconRegions.flatMap { it.beaconRegions }}")

        println("== a background_sync push forces a sync")
        // The push goes through ConfigManager's postValue, so listeners run only when await idles
        // the main looper.
        FlyBuyCore.onPushDataReceived(FlybuyPushData("background_sync", true))
        // The configure-time sync made one GET sites request, so a count of two or more shows that
        // the push forced another.
        await("the forced sync") { server.requests.count { it.startsWith("GET sites?") }.takeIf { it >= 2 } }
        // The future turns the callback into a value that await can poll; the result is an
        // SdkError or null.
        val syncResult = CompletableFuture<SdkError?>()
        NotifyManager.getInstance().sync(force = false) { syncResult.complete(it) }
        await("a sync on the same day") { syncResult.takeIf { it.isDone } }
        println("sync on the same day: ${syncResult.get()}")

        println("== tap the campaign notification")
        val tapped = notifications.allNotifications.first { it.extras.getString("android.title") == "Coffee on us" }
        // savedIntent is the Intent the notification's PendingIntent would deliver;
        // handleNotification reads the campaign's custom fields from it.
        val fields = NotifyManager.getInstance().handleNotification(shadowOf(tapped.contentIntent).savedIntent)
        println("custom fields: $fields")
        // The click reaches the server at the next flush, which a sync makes.
        NotifyManager.getInstance().sync(force = true)
        await("the click event at the server") {
            server.notifyEvents.firstOrNull { it["eventType"].asString == "notification_clicked" }
        }
        println("notify events at the server: ${server.notifyEvents.map { "${it["eventType"].asString} ${it["campaignId"]}" }}")

        println("== site geofences in a region (deprecated API)")
        // Holds either the list of site names or the error. If the callback passes both as null,
        // it stays null and await times out.
        var regionResult: Any? = null
        @Suppress("DEPRECATION")
        NotifyManager.getInstance().createForSitesInRegion(
            CircularRegion(40.7128, -74.0060, 500f), NotificationInfo("Pickup nearby", "You are near Fulton St")
        ) { sites, error -> regionResult = sites?.map { it.name } ?: error }
        // The callback runs on the worker thread of SitesManager.fetch, so this polls until
        // regionResult is set.
        await("the site geofences") { regionResult }
        println("sites in the region: $regionResult")
        await("the site notification") {
            notifications.allNotifications.firstOrNull { it.extras.getString("android.title") == "Pickup nearby" }
        }
        println("site notification shown: Pickup nearby")

        println("== pickup: the permission changes and the location service reports")
        // Fine location without background location makes currentLocationPermissionState return
        // WHEN_IN_USE instead of ALWAYS.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        PickupManager.getInstance().onPermissionChanged()
        // nextStartedService is the Intent the SDK passed to startService. The service is built
        // from it, created, then started with flags 0 and startId 1.
        val service = Robolectric.buildService(LocationService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        await("the location event") { server.orderEvents.firstOrNull { it["eventType"].asString == "LOCATION_UPDATE" } }
        server.orderEvents.forEach { println("order event: $it") }
        // The service is destroyed before the servers close, so that it stops reporting before
        // they shut down.
        service.destroy()

        server.close()
        directions.close()
    }

    /** An iBeacon advertisement of the example's UUID. */
    private fun beaconResult(major: Int, minor: Int): ScanResult {
        val uuid = UUID.fromString(beaconUuid)
        // The 30 bytes are a 9-byte header, 16 UUID bytes (most significant half first), two
        // 2-byte shorts for major and minor, and one final byte. putShort keeps only the low 16
        // bits of major and minor.
        val frame = ByteBuffer.allocate(30).put(byteArrayOf(2, 1, 6, 26, -1, 0x4C, 0, 2, 0x15))
            .putLong(uuid.mostSignificantBits).putLong(uuid.leastSignificantBits)
            .putShort(major.toShort()).putShort(minor.toShort()).put(-59).array()
        // The arguments are device (null here), the parsed record, rssi and a nanosecond
        // timestamp.
        return ScanResult(null, ScanRecord.parseFromBytes(frame), -60, System.nanoTime())
    }

    /** Runs the main looper until [value] answers, for at most 20 s. */
    private fun <T : Any> await(what: String, value: () -> T?): T {
        // System.nanoTime is monotonic, so a change to the wall clock cannot stretch or cut the 20
        // s limit.
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20)
        while (System.nanoTime() < end) {
            // idle runs every task that is due on the main looper, which is where LiveData posts
            // and observeForever callbacks arrive.
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            // The 20 ms pause gives the SDK's background threads time to progress, for at most
            // about 1000 polls.
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }
}
