package com.radiusnetworks.flybuy.sdk.pickup.data

/**
 * Tuning of the location service.
 *
 * @param siteSearchRadiusMeters radius of the wrong-site search when the order gives none
 * @param locationIntervalSeconds time between two reads of the device location
 * @param minimumEventDistanceMeters a location closer than this to the last event's is not sent...
 * @param maximumEventIntervalSeconds ...unless the last event is at least this old
 */
internal data class PickupTuning(
    val siteSearchRadiusMeters: Int,
    val locationIntervalSeconds: Float,
    val minimumEventDistanceMeters: Int,
    val maximumEventIntervalSeconds: Float
)
