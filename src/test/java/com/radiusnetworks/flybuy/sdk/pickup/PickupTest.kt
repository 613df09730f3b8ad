/*
 * Tests the pickup module against the server and directions stubs. startPickup serves the given
 * open orders, starts the core, configures PickupManager and, when there are orders, waits until
 * the core lists them as open. events() then reads back the order events the stub received,
 * filtered by eventType. The tests cover LocationService's LOCATION_UPDATE events with an ETA,
 * PERMISSION_UPDATE events, beacon scans feeding the next location event, and when EtaCalculator
 * asks the directions stub again instead of using its cache.
 */
package com.radiusnetworks.flybuy.sdk.pickup

import android.Manifest
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.location.Location
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.SdkTest
import com.radiusnetworks.flybuy.sdk.pickup.eta.EtaCalculator
import com.radiusnetworks.flybuy.sdk.pickup.service.BeaconScanCallback
import com.radiusnetworks.flybuy.sdk.pickup.service.LocationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@Suppress("DEPRECATION")
class PickupTest : SdkTest() {
    private fun startPickup(vararg orders: String) {
        // The order JSON strings are joined into the array the stub serves; with no orders this
        // gives [].
        server.openOrders = orders.joinToString(prefix = "[", postfix = "]")
        startCore()
        PickupManager.getInstance().configure(app)
        // The wait happens only when orders were given, since without them the open list has
        // nothing to fill it.
        if (orders.isNotEmpty()) await("the open orders") { FlyBuyCore.orders.open.takeIf { it.isNotEmpty() } }
        settle()
    }

    private fun events(type: String) = server.orderEvents.filter { it["eventType"].asString == type }

    @Test
    fun trackedOrdersGetLocationEventsWithAnEta() {
        grantLocation()
        moveDevice(DEVICE_LAT, DEVICE_LNG)
        startPickup(order(501))

        val started = shadowOf(app).nextStartedService
        assertEquals(LocationService::class.java.name, started.component!!.className)
        // Robolectric records started services without creating them, so the test builds and
        // starts LocationService itself from the recorded intent.
        val service = Robolectric.buildService(LocationService::class.java, started).create().startCommand(0, 1)
        val event = await("the location event") { events("LOCATION_UPDATE").firstOrNull() }
        assertEquals(501, event["orderId"].asInt)
        // 1,216 m from the order's site at the stand-in's 10 m/s.
        assertEquals(122.0, event["etaSeconds"].asDouble, 2.0)
        service.destroy()
    }

    @Test
    fun permissionChangesAreReportedOncePerOpenOrder() {
        grantLocation()
        startPickup(order(501), order(502, extra = """, "pickupWindow": {"start": "2999-01-01T00:00:00Z"}"""))

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // Called twice, yet only one event per order is expected, so the second call must add
        // nothing.
        PickupManager.getInstance().onPermissionChanged()
        PickupManager.getInstance().onPermissionChanged()
        settle()
        // The deferred order 502 gets none.
        assertEquals(listOf(501), events("PERMISSION_UPDATE").map { it["orderId"].asInt })
        // With background location denied, the state reported is WHEN_IN_USE.
        assertEquals("WHEN_IN_USE", events("PERMISSION_UPDATE").single()["permissionState"].asString)
    }

    @Test
    fun withoutOpenOrdersNothingStartsOrIsSent() {
        grantLocation()
        startPickup()
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        PickupManager.getInstance().onPermissionChanged()
        settle()
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(emptyList<Any>(), server.orderEvents)
    }

    @Test
    fun beaconScansOfTheOrderAddToItsNextEvent() {
        grantLocation()
        moveDevice(DEVICE_LAT, DEVICE_LNG)
        startPickup(order(501, regions = """[{"uuid": "$BEACON_UUID", "major": 100, "orderId": 501}]"""))
        // get() returns the service instance that the beacon callback needs.
        val service = Robolectric.buildService(LocationService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
        await("the location event") { events("LOCATION_UPDATE").firstOrNull() }

        // Within 5 s of the last event a scan only adds to the aggregator.
        val callback = BeaconScanCallback(service)
        // An advertisement without manufacturer data adds nothing.
        callback.onScanResult(0, ScanResult(null, ScanRecord.parseFromBytes(byteArrayOf(2, 1, 6)), -60, 0))
        callback.onScanResult(0, beaconResult(100, 7, rssi = -70))
        settle()
        assertEquals(1, events("LOCATION_UPDATE").size)

        // Waiting past 5 s lets the next scan send an event of its own. That event carries this
        // scan's major, minor and RSSI of -50, not the earlier -70.
        Thread.sleep(5_100)
        callback.onScanResult(0, beaconResult(100, 7, rssi = -50))
        val event = await("the beacon event") { events("LOCATION_UPDATE").getOrNull(1) }
        assertEquals(listOf(100, 7, -50), listOf("beaconMajor", "beaconMinor", "beaconRssi").map { event[it].asInt })
        service.onDestroy()
    }

    @Test
    fun etaCacheRules() {
        grantLocation()
        startPickup(order(601), order(602))
        val (first, second) = FlyBuyCore.orders.open.sortedBy { it.id }
        fun at(accuracy: Float) = Location("test").apply { latitude = DEVICE_LAT; longitude = DEVICE_LNG; this.accuracy = accuracy }

        // The first location, accuracy 20 m, is computed as request 1. Then 18 is not under 0.8 ×
        // 20 = 16, so the cached ETA is used; 15 is under 16, so the ETA is computed again as
        // request 2.
        assertNotNull(EtaCalculator.calculateEta(at(20f), first))
        // Within the cache time and without a clearly better fix: cached.
        assertNull(EtaCalculator.calculateEta(at(18f), first))
        // Under 80 % of the last accuracy: computed again.
        assertNotNull(EtaCalculator.calculateEta(at(15f), first))
        assertEquals(2, directions.requestCount)

        // A failed request stops ETAs for that order.
        directions.denying = true
        // For the second order, a denied request gives null and counts as request 3. After that,
        // even a far more accurate location makes no request, and the count stays at 3.
        assertNull(EtaCalculator.calculateEta(at(1f), second))
        directions.denying = false
        assertNull(EtaCalculator.calculateEta(at(0.5f), second))
        assertEquals(3, directions.requestCount)
    }
}
