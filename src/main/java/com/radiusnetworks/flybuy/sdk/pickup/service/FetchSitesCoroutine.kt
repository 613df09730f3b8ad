package com.radiusnetworks.flybuy.sdk.pickup.service

import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import kotlin.coroutines.suspendCoroutine

/**
 * Bridges the SitesFetchCallback API into a Kotlin suspending function.
 */
internal class FetchSitesCoroutine(
    private val service: PickupService,
    private val region: CircularRegion,
    private val siteId: Int?,
) {
    // Runs within the IO coroutine dispatcher
    suspend fun fetch() = suspendCoroutine { continuation ->
        FlyBuyCore.sites.fetch(
            region,
            null,
            siteId,
            callback = SitesFetchCallback(continuation, service),
        )
    }
}
