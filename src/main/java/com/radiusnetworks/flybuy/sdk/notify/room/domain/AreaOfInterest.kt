package com.radiusnetworks.flybuy.sdk.notify.room.domain

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An area whose beacons share one major.
 */
@Entity(tableName = "areas_of_interest")
data class AreaOfInterest(
    @PrimaryKey val id: Int,
    val major: Int
)
