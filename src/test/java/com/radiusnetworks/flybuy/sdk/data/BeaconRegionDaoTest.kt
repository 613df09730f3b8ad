/*
 * Checks that open orders fetched at startup are stored with their beacon regions, and exercises
 * the beacon region DAO directly on an in-memory database.
 */
package com.radiusnetworks.flybuy.sdk.data

import androidx.room.Room
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.SdkTest
import com.radiusnetworks.flybuy.sdk.data.room.FlyBuyDatabase
import com.radiusnetworks.flybuy.sdk.data.room.domain.BeaconRegion
import com.radiusnetworks.flybuy.sdk.data.room.domain.OrderAndBeaconRegions
import com.radiusnetworks.flybuy.sdk.data.api.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.UUID

class BeaconRegionDaoTest : SdkTest() {
    /**
     * The second region has no minor, which is read back as null.
     */
    private val regions = """[{"uuid": "$BEACON_UUID", "major": 100, "minor": 7, "orderId": 501},
        {"uuid": "$BEACON_UUID", "major": 101, "orderId": 501}]"""

    @Test
    fun openOrdersFromTheServerComeWithTheirBeaconRegions() {
        server.openOrders = "[${order(501, regions = regions)}, ${order(502)}]"
        startCore()
        // Polls until both orders are stored.
        val open = await("the open orders") { FlyBuyCore.orders.openWithBeaconRegions.takeIf { it.size == 2 } }

        assertEquals(listOf(501, 502), open.map { it.order!!.id })
        assertEquals(listOf(100 to 7, 101 to null), open[0].beaconRegions.map { it.major to it.minor })
        assertEquals(emptyList<BeaconRegion>(), open[1].beaconRegions)
        // The site latitude stays the string given in the JSON.
        assertEquals("40.7200", open[0].order!!.site.latitude)
    }

    @Test
    fun daoQueriesAndDeletes() {
        val db = Room.inMemoryDatabaseBuilder(app, FlyBuyDatabase::class.java).allowMainThreadQueries().build()
        // Parses the same JSON that the server stub serves.
        val orders = ApiClient.gson.fromJson("[${order(501)}, ${order(502)}]", Array<OrderAndBeaconRegions>::class.java)
        db.orderDao().insertAll(orders.map { it.order!! })
        val dao = db.beaconRegionDao()
        val uuid = UUID.fromString(BEACON_UUID)
        dao.insertAll(BeaconRegion(uuid, 100, 7, 501), BeaconRegion(uuid, null, null, 501), BeaconRegion(uuid, 5, 5, 502))

        val forOrder = dao.findBeaconRegionsForOrder(501)
        assertEquals(listOf(100, null), forOrder.map { it.major })
        // LiveData computes its value only while observed, hence the empty observers.
        val all = dao.getAll().also { it.observeForever { } }
        val for502 = dao.getBeaconRegionsForOrder(502).also { it.observeForever { } }
        assertEquals(3, await("getAll") { all.value }.size)
        assertEquals(listOf(5), await("for order 502") { for502.value }.map { it.major })

        // forOrder[0] is the major 100 region, so the region without a major stays for order 501.
        dao.delete(forOrder[0])
        assertEquals(listOf<Int?>(null), dao.findBeaconRegionsForOrder(501).map { it.major })
        val live = dao.getOrderAndBeaconRegions().also { it.observeForever { } }
        // One region left for 501 and one for 502 make two.
        await("the relation") { live.value?.takeIf { it.sumOf { o -> o.beaconRegions.size } == 2 } }
        dao.deleteAll()
        val cleared = await("the cleared relation") { live.value?.takeIf { it.all { o -> o.beaconRegions.isEmpty() } } }
        // deleteAll empties the regions but leaves both orders.
        assertEquals(listOf(501, 502), cleared.map { it.order!!.id })
        db.close()
    }
}
