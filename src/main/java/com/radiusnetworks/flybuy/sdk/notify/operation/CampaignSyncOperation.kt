package com.radiusnetworks.flybuy.sdk.notify.operation

import kotlinx.coroutines.CoroutineScope

/**
 * Loads the stored campaigns into the operation's memory after a fetch.
 */
class CampaignSyncOperation(private val notifyOperation: NotifyOperation) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = notifyOperation.loadCampaigns()
}
