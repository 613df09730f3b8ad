package com.radiusnetworks.flybuy.sdk.notify.operation

import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import kotlinx.coroutines.CoroutineScope

/**
 * Defers the campaigns at the sites of the customer's open orders.
 */
class OpenOrdersSyncOperation(private val notifyOperation: NotifyOperation) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        notifyOperation.openOrderSiteIds = FlyBuyCore.orders.open.map { it.site.id }.toSet()
    }
}
