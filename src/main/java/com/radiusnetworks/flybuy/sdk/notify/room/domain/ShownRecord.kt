package com.radiusnetworks.flybuy.sdk.notify.room.domain

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * When a campaign was last shown.
 */
@Entity(tableName = "shown_records")
data class ShownRecord(
    @PrimaryKey val campaignId: Int,
    val shownAt: Long
)
