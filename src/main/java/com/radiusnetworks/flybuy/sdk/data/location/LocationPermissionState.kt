package com.radiusnetworks.flybuy.sdk.data.location

/**
 * The location permissions the app holds.
 */
enum class LocationPermissionState {
    DENIED,
    WHEN_IN_USE,
    ALWAYS
}

fun LocationPermissionState.isLocationTrackingAllowed(): Boolean =
    this != LocationPermissionState.DENIED
