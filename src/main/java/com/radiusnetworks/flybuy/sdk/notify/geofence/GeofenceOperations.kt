/*
 * Adds and removes Play services geofences for campaign sites. Both operations build request ids
 * as "campaignId:siteId", so removal targets exactly the geofences added for that campaign's
 * current sites. Adding bridges the client's callback Task into a suspend function that resumes
 * with null or the failure. Removal returns before its Task finishes and only logs the outcome.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.logging.logd
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site
import com.radiusnetworks.flybuy.sdk.util.hasFineAndBackgroundLocationPermissions
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Used in circumstances where we want to remove the geofences for a given campaignId.
 */
fun NotifyManager.removeGeofences(campaignId: Int) {
    val hasPermission = applicationContext.hasFineAndBackgroundLocationPermissions()

    // Without fine and background location permission, the method returns silently and nothing is
    // removed.
    if (!hasPermission) {
        return
    }

    val geofencingClient = LocationServices.getGeofencingClient(applicationContext)

    // remove all geofences for this campaign; geofence ids have the format "campaignId:siteId"
    val siteList = notifyOperation.getSites(campaignId)
    val geofenceRequestIds = mutableListOf<String>()
    for (site in siteList) {
        // For example, campaign 7 and site 12 give "7:12", the same id addGeofence assigns.
        geofenceRequestIds.add(campaignId.toString() + ":" + site.id)
    }
    // A campaign with no sites skips the client call entirely.
    if (geofenceRequestIds.isNotEmpty()) {
        geofencingClient
            .removeGeofences(geofenceRequestIds)
            .run {
                // The listeners only log the outcome; callers are not told whether removal
                // succeeded.
                addOnSuccessListener {
                    logd(true, "Geofence removed for campaignId: $campaignId")
                }
                addOnFailureListener { exception ->
                    loge(true, exception)
                }
            }
    }
}

/**
 * Adds a geofence for the given campaign and site.
 * Resumes with null on success, or with the exception on failure.
 */
suspend fun NotifyManager.addGeofence(campaign: Campaign, site: Site): Exception? =
    suspendCoroutine { continuation ->
        // without a campaign radius, fall back to the configured default, else 250 meters
        val region = CircularRegion(
            site.latitude,
            site.longitude,
            (campaign.geofenceRadius ?: config?.defaultGeofenceRadiusMeters ?: 250).toFloat()
        )
        logd(
            true,
            "Adding geofence for campaign ${campaign.id}: siteId=${site.id} lat=${region.latitude}, long=${region.longitude}, rad=${region.radius}"
        )

        // With a null campaign radius and no config, the geofence gets a radius of 250f. Only
        // enter transitions are watched, and the geofence never expires.
        val geofence = Geofence.Builder()
            .setRequestId("${campaign.id}:${site.id}")
            .setCircularRegion(region.latitude, region.longitude, region.radius)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .build()

        // The enter trigger makes the geofence fire immediately if the device is already inside
        // the region when it is added.
        val geofencingRequest = GeofencingRequest.Builder()
            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            .addGeofence(geofence)
            .build()

        val intent = Intent(applicationContext, GeofenceBroadcastReceiver::class.java)
        intent.action = NotifyManager.ACTION_GEOFENCE_CAMPAIGN_EVENT
        // From Android 12 (S) on, a mutability flag is required. FLAG_MUTABLE lets the system add
        // the geofencing event extras to the intent.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // Every call uses the same action and request code, so FLAG_UPDATE_CURRENT yields one
        // shared PendingIntent. The geofences differ only by their request ids.
        val pendingIntent = PendingIntent.getBroadcast(applicationContext, NotifyManager.PENDING_INTENT_CAMPAIGN_GEOFENCE_REQUEST_CODE, intent, flags)

        val geofencingClient = LocationServices.getGeofencingClient(applicationContext)
        // The coroutine stays suspended until one of these listeners fires.
        geofencingClient.addGeofences(geofencingRequest, pendingIntent).run {
            addOnSuccessListener {
                logd(false, "Geofence added: ${geofence.requestId}")
                continuation.resume(null)
            }
            addOnFailureListener { exception ->
                loge(false, exception)
                // On failure, the exception is returned as the result rather than thrown.
                continuation.resume(exception)
            }
        }
    }
