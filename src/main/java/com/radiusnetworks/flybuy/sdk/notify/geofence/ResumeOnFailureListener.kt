/*
 * Logs a failed Play Services task and resumes the waiting coroutine with the exception as its
 * value, so the caller handles it without a throw.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.radiusnetworks.flybuy.sdk.logging.loge
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ResumeOnFailureListener(
    private val task: Task<Void>,
    private val continuation: Continuation<Exception?>
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        task.loge(false, e)
        continuation.resume(e)
    }
}
