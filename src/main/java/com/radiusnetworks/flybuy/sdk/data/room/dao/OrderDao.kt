/*
 * Room DAO for the orders table.
 */
package com.radiusnetworks.flybuy.sdk.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order

@Dao
interface OrderDao {
    /**
     * With REPLACE, an order whose id is already stored overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(orders: List<Order>)

    @Query("DELETE FROM orders")
    fun deleteAll()
}
