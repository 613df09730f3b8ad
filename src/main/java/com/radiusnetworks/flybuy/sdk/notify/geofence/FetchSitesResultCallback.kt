package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.notify.NotificationInfo
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager

/**
 * Adds geofences for the fetched sites, then reports the sites, or the error of the fetch or
 * of the adds.
 */
class FetchSitesResultCallback(
    private val onResult: (List<Site>?, SdkError?) -> Unit,
    private val manager: NotifyManager,
    private val info: NotificationInfo
) : (List<Site>?, SdkError?) -> Unit {
    @Suppress("DEPRECATION")
    override fun invoke(sites: List<Site>?, error: SdkError?) {
        if (sites == null || error != null) {
            onResult(null, error)
            return
        }
        manager.createForSites(sites, info) { addError ->
            onResult(if (addError == null) sites else null, addError)
        }
    }
}
