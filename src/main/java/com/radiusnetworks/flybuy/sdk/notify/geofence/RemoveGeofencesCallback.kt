/*
 * Callback step that removes the geofences registered through the shared geofence pending intent.
 * An incoming error is passed to callback unchanged; otherwise the removal's success or failure is
 * logged and reported as null or a converted SdkError.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.google.android.gms.location.LocationServices
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.toSdkError
import com.radiusnetworks.flybuy.sdk.logging.logd
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager

class RemoveGeofencesCallback(
    private val callback: (SdkError?) -> Unit,
    private val manager: NotifyManager
) : (SdkError?) -> Unit {
    override fun invoke(error: SdkError?) {
        removeGeofences(error)
    }

    private fun removeGeofences(error: SdkError?) {
        error?.let {
            callback.invoke(it)
        } ?: let {
            // Extras are left out because PendingIntent matching ignores them; the same request
            // code and action find the intent the geofences were added with.
            val intent = manager.applicationContext.createGeofencePendingIntent(null, null)
            LocationServices.getGeofencingClient(manager.applicationContext).apply {
                this.removeGeofences(intent).apply {
                    addOnSuccessListener {
                        this.logd(false, "Geofences removed")
                        callback.invoke(null)
                    }

                    addOnFailureListener {
                        this.loge(false, it)
                        callback.invoke(it.toSdkError())
                    }
                }
            }
        }
    }
}
