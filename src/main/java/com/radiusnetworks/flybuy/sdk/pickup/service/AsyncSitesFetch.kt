/*
 * Runs a site fetch for a region and optional site id on the IO dispatcher, suspending the caller
 * until FetchSitesCoroutine returns its result, which fetch hands back unchanged.
 */
package com.radiusnetworks.flybuy.sdk.pickup.service

import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * Ensures that a fetch coroutine runs within the IO coroutine dispatcher
 */
internal class AsyncSitesFetch(
    private val service: PickupService,
    private val region: CircularRegion,
    private val siteId: Int?,
) {
    suspend fun fetch() = CoroutineScope(Dispatchers.IO).async {
        withContext(Dispatchers.IO) {
            // The value delivered through SitesFetchCallback's continuation becomes fetch's
            // result.
            FetchSitesCoroutine(service, region, siteId).fetch()
        }
    }.await()
}
