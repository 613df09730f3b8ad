package com.radiusnetworks.flybuy.sdk.notify.model

import java.util.UUID

/**
 * Beacon region of a campaign.
 *
 * @param campaignId the id of the campaign
 * @param uuid   Manufacturer or service-specific unique identifier
 * @param major  Targeted identifier for beacon
 * @param minor  Targeted identifier for beacon
 */
internal data class NotifyBeaconRegion(
    val campaignId: Int,
    val uuid: UUID,
    val major: Int?,
    val minor: Int? = null
)
