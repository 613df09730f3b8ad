package com.radiusnetworks.flybuy.sdk.notify

import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the waiting coroutine with the error, or null on success.
 */
class SimpleCallback(private val continuation: Continuation<SdkError?>) : (SdkError?) -> Unit {
    override fun invoke(error: SdkError?) {
        continuation.resume(error)
    }
}
