package com.radiusnetworks.flybuy.sdk.pickup.service

import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.logging.loge
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the fetch with the sites; a failed fetch is logged and resumes with null.
 */
internal class SitesFetchCallback(
    private val continuation: Continuation<List<Site>?>,
    private val service: PickupService
) : (List<Site>?, SdkError?) -> Unit {
    override fun invoke(sites: List<Site>?, error: SdkError?) {
        error?.let { service.loge(false, it.toString()) }
        continuation.resume(sites)
    }
}
