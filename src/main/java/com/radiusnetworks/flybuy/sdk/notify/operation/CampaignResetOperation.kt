package com.radiusnetworks.flybuy.sdk.notify.operation

import kotlinx.coroutines.CoroutineScope

/**
 * Drops the stored campaigns before a forced sync fetches them anew.
 */
class CampaignResetOperation(private val notifyOperation: NotifyOperation) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = notifyOperation.resetCampaigns()
}
