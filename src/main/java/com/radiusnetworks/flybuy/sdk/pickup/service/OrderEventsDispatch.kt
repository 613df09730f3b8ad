package com.radiusnetworks.flybuy.sdk.pickup.service

import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.data.order.OrderEventInfo

/**
 * Sends each of the given order events to the orders manager.
 */
internal class OrderEventsDispatch(private val events: List<OrderEventInfo>?) {
    fun dispatch() {
        // A null list sends nothing, and events are sent in list order.
        events?.forEach {
            FlyBuyCore.orders.event(it)
        }
    }
}
