/*
 * Declares the writes, lookups and live queries on beacon regions. OrdersManager uses deleteAll,
 * insertAll and getOrderAndBeaconRegions.
 */
package com.radiusnetworks.flybuy.sdk.data.room.dao

import androidx.lifecycle.LiveData
import com.radiusnetworks.flybuy.sdk.data.room.domain.BeaconRegion
import com.radiusnetworks.flybuy.sdk.data.room.domain.OrderAndBeaconRegions

/**
 * The beacon regions of the orders; implemented by BeaconRegionDao_Impl.
 */
interface BeaconRegionDao {
    fun insertAll(vararg regions: BeaconRegion)

    fun delete(region: BeaconRegion)

    fun deleteAll()

    fun findBeaconRegionsForOrder(orderId: Int): List<BeaconRegion>

    fun getAll(): LiveData<List<BeaconRegion>>

    fun getBeaconRegionsForOrder(orderId: Int): LiveData<List<BeaconRegion>>

    /**
     * Each entry pairs an order with its regions; OrdersManager drops entries whose order is null.
     */
    fun getOrderAndBeaconRegions(): LiveData<List<OrderAndBeaconRegions>>
}
