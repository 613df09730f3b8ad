package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.google.android.gms.location.Geofence
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.radiusnetworks.flybuy.sdk.logging.logd
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the waiting coroutine with null once the geofence is added.
 */
class GeofenceAddSuccessListener(
    private val task: Task<Void>,
    private val geofence: Geofence,
    private val continuation: Continuation<Exception?>
) : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        task.logd(false, "Geofence added: ${geofence.requestId}")
        continuation.resume(null)
    }
}
