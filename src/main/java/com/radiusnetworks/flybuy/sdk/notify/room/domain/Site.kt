package com.radiusnetworks.flybuy.sdk.notify.room.domain

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A site near the device, fetched for Notify; a beacon with [beaconMinor] marks it.
 */
@Entity(tableName = "sites")
data class Site(
    @PrimaryKey val id: Int,
    val latitude: Double,
    val longitude: Double,
    val beaconMinor: Int? = null
)
