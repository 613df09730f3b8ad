package com.radiusnetworks.flybuy.sdk.notify.room.domain

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.radiusnetworks.flybuy.api.model.NotifyCampaignTargetingType
import com.radiusnetworks.flybuy.api.model.NotifyRepeatability

/**
 * A Notify campaign: its notification, how it is triggered and at which sites.
 */
@Entity(tableName = "campaigns")
data class Campaign(
    @PrimaryKey val id: Int,
    val title: String?,
    val message: String?,
    val targetingType: NotifyCampaignTargetingType,
    val repeatability: NotifyRepeatability,
    val siteIds: List<Int>,
    val areaOfInterestId: Long? = null,
    val geofenceRadius: Int? = null,
    @Embedded(prefix = "action_") val action: CampaignAction? = null
) {
    /** True while the customer has an open order at one of the campaign's sites. */
    @Ignore
    var isDeferred: Boolean = false
}

/**
 * What a tap on the campaign's notification opens and hands to the app.
 */
data class CampaignAction(
    val deepLink: String?,
    val customFields: Map<String, String>?
)
