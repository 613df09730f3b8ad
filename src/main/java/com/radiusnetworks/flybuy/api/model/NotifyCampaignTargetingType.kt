package com.radiusnetworks.flybuy.api.model

/**
 * How a Notify campaign is triggered: by a geofence around its sites or by a beacon.
 */
enum class NotifyCampaignTargetingType {
    geofence_approach,
    beacon_site,
    beacon_area_of_interest
}
