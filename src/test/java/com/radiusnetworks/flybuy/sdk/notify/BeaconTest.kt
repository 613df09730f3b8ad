/*
 * Tests beacon campaigns end to end. Setup grants location and Bluetooth scan permissions, enables
 * the adapter and starts the core and Notify, after which a worker starts a scan on the shadow
 * scanner. Each scan hands one result to the registered callback and waits for the worker to stop
 * the scan; the tests then check notifications, stored events and scan work.
 */
package com.radiusnetworks.flybuy.sdk.notify

import android.Manifest
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.radiusnetworks.flybuy.sdk.SdkTest
import com.radiusnetworks.flybuy.sdk.notify.beacon.BeaconScanner
import com.radiusnetworks.flybuy.sdk.notify.model.NotifyEventType
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

@Suppress("DEPRECATION")
class BeaconTest : SdkTest() {
    private val adapter get() = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    private val scanner get() = shadowOf(adapter.bluetoothLeScanner)

    @Before
    fun startScanning() {
        grantLocation()
        grant(Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(adapter).setEnabled(true)
        moveDevice(DEVICE_LAT, DEVICE_LNG)
        startCore()
        startNotify(waitForSync = false)
    }

    /** Hands a result to the scan that the beacon scan worker started, and waits for the worker to stop it. */
    private fun scan(result: ScanResult) {
        // The scan is started by a worker, so the test waits for its callback to be registered.
        val callback = await("the beacon scan") { scanner.scanCallbacks.firstOrNull() as ScanCallback? }
        callback.onScanResult(0, result)
        await("the end of the scan") { true.takeIf { scanner.scanCallbacks.isEmpty() } }
    }

    @Test
    fun beaconOfTheAreaShowsBothBeaconCampaignsOnce() {
        // Campaigns 12 and 13 are the beacon campaigns, hence two filters.
        await("the scan filters") { scanner.activeScans.firstOrNull() }.let { scan ->
            // One filter a campaign; the area's filter also holds its major.
            assertEquals(2, scan.scanFilters().size)
        }
        // Major 100 matches area 5 of campaign 13 and minor 7 matches site 1's beaconMinor, so
        // both campaigns fire.
        scan(beaconResult(major = 100, minor = 7))

        await("the beacon notifications") { titles().takeIf { it.size == 2 } }
        assertEquals(setOf("Twelve", "Thirteen"), titles().toSet())
        val siteExtra = shadowOf(notifications.first().contentIntent).savedIntent
            .getIntExtra(NotifyManager.INTENT_EXTRA_SITE_ID, 0)
        assertEquals(1, siteExtra)
        // The trigger events carry the site and the beacon's major and minor as strings.
        val events = runBlocking { NotifyDatabase.getInstance(app).eventDao().getUnsent() }
        assertEquals(
            setOf(mapOf("site_id" to "1", "beacon_major" to "100", "beacon_minor" to "7")),
            events.filter { it.eventType == NotifyEventType.notification_triggered }.map { it.metrics }.toSet()
        )
        // Both beacon campaigns are once campaigns, so none is left to trigger.
        assertEquals(emptyList<Any>(), notify.notifyOperation.getUntriggeredBeaconCampaigns())
    }

    @Test
    fun beaconMatchingRules() {
        // Another major fires only the site campaign, without a site for an unknown minor.
        scan(beaconResult(major = 200, minor = 8))
        await("the site campaign") { titles().takeIf { it == listOf("Twelve") } }
        assertNull(shadowOf(notifications.single().contentIntent).savedIntent.extras!!.get(NotifyManager.INTENT_EXTRA_SITE_ID))

        // A result that is no beacon only ends the scan.
        var processed = 0
        // Starting the scan directly with a callback counts how many results get processed.
        BeaconScanner.startBeaconing(app) { processed++ }
        (scanner.scanCallbacks.single() as ScanCallback).onScanResult(0, ScanResult(null, ScanRecord.parseFromBytes(byteArrayOf(2, 1, 6)), -60, 0))
        BeaconScanner.stopBeaconing(app)
        // The non-beacon result is counted once and adds no notification.
        assertEquals(1, processed)
        assertEquals(listOf("Twelve"), titles())
    }

    @Test
    fun cancelScanWorkCancelsTheWorkByItsTag() {
        // A non-beacon result lets the first scan end without notifications before the work is
        // cancelled.
        scan(ScanResult(null, ScanRecord.parseFromBytes(byteArrayOf(2, 1, 6)), -60, 0))
        BeaconScanner.cancelScanWork(app)
        val work = WorkManager.getInstance(app).getWorkInfosByTag("FLYBUY_NOTIFY_BEACON_SCAN_WORK").get()
        assertEquals(listOf(WorkInfo.State.CANCELLED), work.map { it.state })
    }
}
