package com.radiusnetworks.flybuy.sdk.notify

/**
 * The notification shown when a site geofence is entered.
 */
data class NotificationInfo(
    val title: String,
    val message: String
)
