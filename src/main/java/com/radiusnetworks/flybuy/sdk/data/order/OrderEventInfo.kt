/*
 * An order event for the server. OrdersManager.event posts it, serialized by Gson, to
 * orders/{orderId}/events. Optional fields left unset stay null.
 */
package com.radiusnetworks.flybuy.sdk.data.order

import com.radiusnetworks.flybuy.sdk.data.location.LocationPermissionState

/**
 * An event of an order sent to the FlyBuy server.
 */
data class OrderEventInfo(
    val orderId: Int,
    val eventType: OrderEventType,
    val permissionState: LocationPermissionState? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val accuracy: Float? = null,
    val etaSeconds: Int? = null,
    val wrongSiteId: Int? = null,
    val beaconMajor: Int? = null,
    val beaconMinor: Int? = null,
    val beaconRssi: Int? = null
)

/**
 * Gson sends these by name.
 */
enum class OrderEventType {
    PERMISSION_UPDATE,
    LOCATION_UPDATE
}
