/*
 * Continues a chain of (SdkError?) callbacks: an incoming error goes straight to onResult with no
 * sites, while null starts a site fetch around region, passing manager.maxSites, whose results
 * FetchSitesResultCallback delivers to the same onResult.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.notify.NotificationInfo
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager

class FetchSitesCallback(
    private val onResult: (List<Site>?, SdkError?) -> Unit,
    private val region: CircularRegion,
    private val manager: NotifyManager,
    private val info: NotificationInfo
) : (SdkError?) -> Unit {
    override fun invoke(error: SdkError?) {
        error?.let {
            onResult.invoke(null, it)
        }
            ?: FlyBuyCore.sites.fetch(
                region,
                1,
                manager.maxSites,
                callback = FetchSitesResultCallback(onResult, manager, info)
            )
    }
}
