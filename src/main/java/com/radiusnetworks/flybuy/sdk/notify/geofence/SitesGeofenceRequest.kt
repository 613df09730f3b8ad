package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.notify.NotificationInfo
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Forwards a permission error, else adds the sites' geofences on an IO thread.
 */
class SitesGeofenceRequest(
    private val callback: (SdkError?) -> Unit,
    private val manager: NotifyManager,
    private val sites: List<Site>,
    private val info: NotificationInfo
) : (SdkError?) -> Unit {
    override fun invoke(error: SdkError?) {
        error?.let {
            callback(it)
        } ?: CoroutineScope(Dispatchers.IO).launch {
            AddGeofencesCoroutine(sites, callback, manager, info).run()
        }
    }
}
