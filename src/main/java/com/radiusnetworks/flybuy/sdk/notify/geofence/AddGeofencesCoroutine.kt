/*
 * Registers one enter-only, never-expiring geofence per site with the Play Services geofencing
 * client, one site at a time, and reports the outcome once through onComplete. For each site it
 * builds the request, sends it with the pending intent from createGeofencePendingIntent, and
 * suspends until a success or failure listener resumes the coroutine. The first failure stops the
 * loop, reports the converted error and calls manager.clear. If every add succeeds, or the list is
 * empty, onComplete gets null.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import android.app.PendingIntent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.toSdkError
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.logging.logd
import com.radiusnetworks.flybuy.sdk.notify.NotificationInfo
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import kotlin.coroutines.suspendCoroutine

class AddGeofencesCoroutine(
    private val sites: List<Site>,
    private val onComplete: ((SdkError?) -> Unit),
    private val manager: NotifyManager,
    private val info: NotificationInfo) {
    suspend fun run() {
        sites.forEach {
            // Sites without a geofence are skipped, not treated as errors.
            val geofence: CircularRegion = it.geofence ?: return@forEach
            manager.logd(false, "Adding geofence for site ${it.id}: lat=${geofence.latitude}, long=${geofence.longitude}, rad=${geofence.radius}")
            // The request id is the site id as text, which the receiver passes on as the site for
            // the notification.
            Geofence.Builder()
                .setRequestId(it.id.toString())
                .setCircularRegion(
                    geofence.latitude,
                    geofence.longitude,
                    geofence.radius
                )
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build().also { geofenceInstance ->
                    val geofencingRequest: GeofencingRequest = GeofencingRequest.Builder()
                        .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                        .addGeofence(geofenceInstance)
                        .build()
                    val geofencePendingIntent: PendingIntent = manager.applicationContext.createGeofencePendingIntent(it.id.toString(), info)

                    LocationServices.getGeofencingClient(manager.applicationContext).apply {
                        addGeofences(geofencingRequest, geofencePendingIntent).run {
                            // Suspends until one listener resumes the continuation;
                            // ResumeOnFailureListener resumes with the exception, so a non-null
                            // result means this add failed.
                            suspendCoroutine<Exception?> { continuation ->
                                addOnSuccessListener(GeofenceAddSuccessListener(this, geofenceInstance, continuation))
                                addOnFailureListener(ResumeOnFailureListener(this, continuation))
                            }.let {
                                if (it != null) {
                                    onComplete.invoke(it.toSdkError())
                                    manager.clear(NoOpErrorHandler)
                                    // Returns from run, so later sites are not added and
                                    // onComplete is not called again with null.
                                    return
                                }
                            }
                        }
                    }
                }
        }
        onComplete.invoke(null)
    }
}
