/*
 * Receives the result of the campaign fetch that getRemoteData hands to campaignApiSource and
 * resumes that function's suspended continuation. An error resumes it straight away. On success,
 * it stamps the campaign sync time, runs CampaignSyncOperation and asks sitesApiSource for sites
 * around the last known location rounded to the configured precision, and SimpleCallback then
 * resumes the continuation. With no known location, it resumes with LOCATION_UNAVAILABLE. Each
 * branch resumes the continuation at most once itself.
 */
package com.radiusnetworks.flybuy.sdk.notify

import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyError
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyErrorType
import com.radiusnetworks.flybuy.sdk.notify.operation.CampaignSyncOperation
import com.radiusnetworks.flybuy.sdk.notify.util.setCampaignsLastSyncTime
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.coroutines.Continuation
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.resume

class RemoteDataCallback(
    private val continuation: Continuation<SdkError?>,
    private val manager: NotifyManager,
    private val radius: Float
) : ((List<*>?, SdkError?) -> Unit) {
    override fun invoke(list: List<*>?, e: SdkError?) {
        if (e != null) {
            continuation.resume(e)
        } else {
            manager.applicationContext.setCampaignsLastSyncTime(System.currentTimeMillis())
            // Blocks the thread that invoked this callback until the campaign sync finishes, so
            // the sites request starts only after it.
            runBlocking(block = CampaignSyncOperation(manager.notifyOperation))
            manager.lastKnownLocation?.let { location ->
                val latPrecision = manager.config?.sitesFetchLatitudePrecision ?: 3
                val longPrecision = manager.config?.sitesFetchLongitudePrecision ?: 3

                val latitude = BigDecimal(location.latitude.toString())
                    .setScale(latPrecision, RoundingMode.HALF_EVEN)
                val longitude = BigDecimal(location.longitude.toString())
                    .setScale(longPrecision, RoundingMode.HALF_EVEN)

                manager.notifyOperation.sitesApiSource.getRemoteSites(
                    latitude.toDouble(),
                    longitude.toDouble(),
                    radius,
                    SimpleCallback(continuation)
                )
            } ?: run {
                continuation.resume(
                    NotifyError(
                        NotifyErrorType.LOCATION_UNAVAILABLE
                    )
                )
            }
        }
    }
}
