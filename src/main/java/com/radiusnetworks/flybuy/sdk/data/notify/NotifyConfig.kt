package com.radiusnetworks.flybuy.sdk.data.notify

import java.util.UUID

/**
 * Notify settings from the SDK configuration; without them Notify is not enabled.
 */
data class NotifyConfig(
    val defaultSiteSearchRadiusMeters: Float,
    val sitesFetchLatitudePrecision: Int? = null,
    val sitesFetchLongitudePrecision: Int? = null,
    val beaconUUID: UUID? = null,
    val defaultGeofenceRadiusMeters: Int? = null
)
