/*
 * Base for Robolectric tests that run the SDK against local server stubs. A test grants
 * permissions, places the device with moveDevice, then calls startCore, which clears singletons
 * and cached state left by earlier tests before configuring the core, and then startNotify. The
 * await helper drives the main looper while polling a condition, so callbacks posted there can
 * finish while the test waits.
 */
package com.radiusnetworks.flybuy.sdk

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Looper
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.notify.beacon.BeaconScanner
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.util.getLastNotifySyncTime
import com.radiusnetworks.flybuy.sdk.pickup.PickupManager
import com.radiusnetworks.flybuy.sdk.pickup.eta.EtaCalculator
import com.radiusnetworks.flybuy.sdk.util.SingletonHolder
import com.radiusnetworks.flybuy.stubs.DirectionsServerStub
import com.radiusnetworks.flybuy.stubs.FakeLocationService
import com.radiusnetworks.flybuy.stubs.FlyBuyServerStub
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * Runs the SDK as an app would, against the stand-in servers: the device starts 300 m from
 * site 1 and 670 m from site 2, site 3 is far away; campaigns 10 (daily, site 1), 11 (once,
 * site 2), 12 (beacon site), 13 (beacon area 5, major 100), 14 (daily, site 3).
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh server; a test may
     * change its sites or open orders before calling startCore.
     */
    val server = FlyBuyServerStub().apply {
        config = CONFIG
        sites = SITES
        campaigns = CAMPAIGNS
    }
    val directions = DirectionsServerStub()
    /**
     * A getter, so once startCore has cleared the singleton it returns the new manager.
     */
    val notify: NotifyManager get() = NotifyManager.getInstance()

    @After
    fun closeServers() {
        server.close()
        directions.close()
    }

    fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    fun grantLocation() = grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)

    /** Configures the core afresh, as a new app process would, and waits for its config. */
    fun startCore() {
        // Nulls the instance field inherited from SingletonHolder on each companion, so the next
        // getInstance creates a new manager.
        listOf(NotifyManager.Companion, PickupManager.Companion).forEach {
            SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(it, null)
        }
        // A static field, hence the null receiver; the next getInstance opens a new database.
        NotifyDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // EtaCalculator is an object, so its cache and accuracy would carry over from earlier
        // tests unless reset here.
        EtaCalculator::class.java.getDeclaredField("entriesByOrderId").apply { isAccessible = true }
            .let { (it.get(EtaCalculator) as MutableMap<*, *>).clear() }
        EtaCalculator::class.java.getDeclaredField("lastAccuracy").apply { isAccessible = true }.set(EtaCalculator, Float.MAX_VALUE)
        BeaconScanner.pendingProcessedCallback = null
        // The synchronous executor runs enqueued work inline, so workers finish without extra
        // waiting.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        FlyBuyCore.configure(app, server.url, "AIza-test-key", directions.url)
        // With a config of {} no ETA settings will arrive, so in that case the wait ends at once.
        await("the config") { FlyBuyCore.sdkConfig.takeIf { it.etaConfig != null || server.config == "{}" } }
    }

    /** Configures Notify and waits for the sync that the config starts, when it can succeed. */
    fun startNotify(waitForSync: Boolean = true): NotifyManager {
        notify.configure(app)
        // A last sync time above zero means a sync has finished.
        if (waitForSync) await("the first sync") { app.getLastNotifySyncTime().takeIf { it > 0 } }
        return notify
    }

    fun sync(force: Boolean): SdkError? {
        val result = CompletableFuture<SdkError?>()
        notify.sync(force) { result.complete(it) }
        // The callback completes the future; await polls isDone, and get returns the error passed
        // to the callback.
        return await("the sync") { result.takeIf { it.isDone } }.get()
    }

    /**
     * Notifications without a title are left out here and in titles.
     */
    val notifications: List<Notification>
        get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .filter { it.extras.getString(Notification.EXTRA_TITLE) != null }

    fun titles() = notifications.map { it.extras.getString(Notification.EXTRA_TITLE) }

    /** Runs the main looper until [value] answers, for at most 15 s. */
    fun <T : Any> await(what: String, value: () -> T?): T {
        // nanoTime is used for the deadline because it does not jump when the wall clock changes.
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15)
        while (System.nanoTime() < end) {
            // Idling runs everything posted to the main looper so far; the sleep gives background
            // threads time between checks.
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Lets queued work run, for checks that nothing happened. */
    fun settle() {
        // Twenty rounds of idling and 10 ms sleeps, about 200 ms plus whatever work runs.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** An iBeacon advertisement. */
    fun beaconResult(major: Int, minor: Int, rssi: Int = -60): ScanResult {
        val id = UUID.fromString(BEACON_UUID)
        // Nine leading bytes, the 16 UUID bytes, two bytes each for major and minor and one last
        // byte fill the 30-byte buffer exactly; major and minor are cut to 16 bits.
        val frame = ByteBuffer.allocate(30).put(byteArrayOf(2, 1, 6, 26, -1, 0x4C, 0, 2, 0x15))
            .putLong(id.mostSignificantBits).putLong(id.leastSignificantBits)
            .putShort(major.toShort()).putShort(minor.toShort()).put(-59).array()
        // The deprecated constructor accepts a null device; the timestamp is 0.
        @Suppress("DEPRECATION")
        return ScanResult(null, ScanRecord.parseFromBytes(frame), rssi, 0)
    }

    fun moveDevice(latitude: Double, longitude: Double) {
        FakeLocationService.setLocation(latitude, longitude)
        // Idling lets work posted by the location change run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        const val BEACON_UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6"
        const val DEVICE_LAT = 40.71004
        const val DEVICE_LNG = -74.00596

        /**
         * notifyMaxSites of 2 is the limit that the region and createForSites tests run into.
         */
        const val CONFIG = """{"notifyMaxSites": 2, "etaConfig": {"minimumETACacheInterval": 120, "cacheFilterETASecondsMultiplier": 0.5},
            "notifyConfig": {"defaultSiteSearchRadiusMeters": 1000, "sitesFetchLatitudePrecision": 3,
            "sitesFetchLongitudePrecision": 3, "beaconUUID": "$BEACON_UUID", "defaultGeofenceRadiusMeters": 100}}"""

        /**
         * Site 1's beaconMinor 7 is what the beacon tests match; site 3 has no geofence.
         */
        const val SITES = """[{"id": 1, "name": "One", "latitude": "40.7130", "longitude": "-74.0062", "beaconMinor": 7,
              "geofence": {"latitude": 40.7130, "longitude": -74.0062, "radius": 100}},
            {"id": 2, "name": "Two", "latitude": "40.7160", "longitude": "-74.0060",
              "geofence": {"latitude": 40.7160, "longitude": -74.0060, "radius": 50}},
            {"id": 3, "name": "Three", "latitude": "40.8000", "longitude": "-74.1000"}]"""

        /**
         * Geofence ids are the campaign id and the site id joined by a colon, as in 10:1; campaign
         * 11's own geofenceRadius of 40 is narrower than site 2's 50 m fence.
         */
        const val CAMPAIGNS = """{"campaigns": [
            {"id": 10, "title": "Ten", "message": "Daily at one", "targetingType": "geofence_approach", "repeatability": "daily",
             "siteIds": [1], "action": {"deepLink": "https://example.com/ten", "customFields": {"coupon": "TEN"}}},
            {"id": 11, "title": "Eleven", "message": "Once at two", "targetingType": "geofence_approach", "repeatability": "once",
             "siteIds": [2], "geofenceRadius": 40},
            {"id": 12, "title": "Twelve", "message": "Beacon site", "targetingType": "beacon_site", "repeatability": "once", "siteIds": []},
            {"id": 13, "title": "Thirteen", "message": "Beacon area", "targetingType": "beacon_area_of_interest",
             "repeatability": "once", "siteIds": [], "areaOfInterestId": 5},
            {"id": 14, "title": "Fourteen", "message": "Daily far away", "targetingType": "geofence_approach",
             "repeatability": "daily", "siteIds": [3]}],
          "areasOfInterest": [{"id": 5, "major": 100}]}"""

        /**
         * extra is placed right after locationTrackingEnabled with no comma, so it must start with
         * its own comma; the site is always at 40.7200, -74.0000.
         */
        fun order(id: Int, siteId: Int = 9, extra: String = "", regions: String = "[]") =
            """{"order": {"id": $id, "locationTrackingEnabled": true $extra,
              "site": {"id": $siteId, "latitude": "40.7200", "longitude": "-74.0000", "prearrivalSeconds": 60}},
              "beaconRegions": $regions}"""
    }
}
