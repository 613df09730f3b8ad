package com.radiusnetworks.flybuy.sdk.pickup

import android.content.Intent
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.data.location.isLocationTrackingAllowed
import com.radiusnetworks.flybuy.sdk.data.order.OrderEventInfo
import com.radiusnetworks.flybuy.sdk.data.order.OrderEventType
import com.radiusnetworks.flybuy.sdk.data.room.domain.locationTrackingDeferred
import com.radiusnetworks.flybuy.sdk.logging.logd
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.pickup.service.LocationService

/**
 * Starts the LocationService when location tracking is allowed and an open order has location
 * tracking enabled.
 *
 * Posts an OrderEventType.PERMISSION_UPDATE to open orders if the location permission state has
 * changed since the last time this method was called.
 *
 * @receiver PickupManager
 */
internal fun PickupManager.updateLocationTracking() {
    // Deferred orders are excluded from both the service start and the permission events below.
    val openOrders = FlyBuyCore.orders.open.filterNot { it.locationTrackingDeferred }
    val permissionState = FlyBuyCore.currentLocationPermissionState()
    if (permissionState.isLocationTrackingAllowed() && openOrders.isNotEmpty()) {
        logd(false, "Starting location service...")
        val locationTrackingEnabled =
            openOrders.any {
                it.locationTrackingEnabled
            }
        if (locationTrackingEnabled) {
            val intent = Intent(applicationContext, LocationService::class.java)
            try {
                // startService throws IllegalStateException when the app may not start a service
                // from the background, and that failure is only logged.
                applicationContext.startService(intent)
            } catch (ex: IllegalStateException) {
                loge(false, ex)
            }
        }
    }
    // Events go out only when the state changed since the last call. A change while no orders are
    // open is recorded below without any event.
    if ((permissionState != FlyBuyCore.lastLocationPermissionState) && openOrders.isNotEmpty()) {
        for (order in openOrders) {
            val orderEvent = OrderEventInfo(
                orderId = order.id,
                eventType = OrderEventType.PERMISSION_UPDATE,
                permissionState = permissionState
            )
            FlyBuyCore.orders.event(orderEvent)
        }
    }
    FlyBuyCore.lastLocationPermissionState = permissionState
}
