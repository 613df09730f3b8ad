/*
 * Error callback that discards whatever it receives, null or not.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.radiusnetworks.flybuy.sdk.data.common.SdkError

object NoOpErrorHandler : (SdkError?) -> Unit {
    override fun invoke(error: SdkError?) {
    }
}
