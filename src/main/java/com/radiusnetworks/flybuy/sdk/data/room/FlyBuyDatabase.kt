/*
 * Room database holding the orders and beacon_regions tables, with RoomConverters handling UUID,
 * Instant, InputType and PickupConfig columns. Room generates the order DAO.
 */
package com.radiusnetworks.flybuy.sdk.data.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.radiusnetworks.flybuy.sdk.data.room.dao.BeaconRegionDao
import com.radiusnetworks.flybuy.sdk.data.room.dao.BeaconRegionDao_Impl
import com.radiusnetworks.flybuy.sdk.data.room.dao.OrderDao
import com.radiusnetworks.flybuy.sdk.data.room.domain.BeaconRegion
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order

/**
 * The SDK's own database: the open orders and their beacon regions.
 */
@Database(entities = [Order::class, BeaconRegion::class], version = 1, exportSchema = false)
@TypeConverters(RoomConverters::class)
abstract class FlyBuyDatabase : RoomDatabase() {
    abstract fun orderDao(): OrderDao

    /**
     * Every call builds a new BeaconRegionDao_Impl over this database.
     */
    fun beaconRegionDao(): BeaconRegionDao = BeaconRegionDao_Impl(this)
}
