package com.radiusnetworks.flybuy.sdk.notify.room.domain

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.radiusnetworks.flybuy.sdk.notify.model.NotifyEventType
import org.threeten.bp.OffsetDateTime

/**
 * A Notify event, kept after it is sent so that a campaign's history stays known.
 */
@Entity(tableName = "events")
data class Event(
    @PrimaryKey val id: String,
    val eventType: NotifyEventType,
    val eventTimestamp: OffsetDateTime,
    val campaignId: Int,
    val metrics: Map<String, String>,
    val sent: Boolean = false
)
