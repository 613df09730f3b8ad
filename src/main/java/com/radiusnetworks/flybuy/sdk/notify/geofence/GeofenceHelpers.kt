package com.radiusnetworks.flybuy.sdk.notify.geofence

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.gson.Gson
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.notify.NotificationInfo
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.notify.R
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyError
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyErrorType
import com.radiusnetworks.flybuy.sdk.util.hasFineAndBackgroundLocationPermissions

/**
 * Maps geofencing status codes to messages; null and unlisted codes get the generic unknown-error
 * text.
 */
fun getErrorMessage(context: Context, errorCode: Int?): String {
    return context.resources.run {
        when (errorCode) {
            GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE -> getString(R.string.error_flybuy_geofence_not_available)
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES -> getString(R.string.error_flybuy_geofence_too_many_geofences)
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS -> getString(R.string.error_flybuy_geofence_too_many_pending_intents)
            else -> getString(R.string.error_flybuy_unknown_geofence_error)
        }
    }
}

/**
 * Reports NO_LOCATION_PERMISSION unless both fine and background location are granted, and null
 * when they are.
 */
fun checkLocationPermission(manager: NotifyManager, callback: (SdkError?) -> Unit) {
    with(manager) {
        if (!applicationContext.hasFineAndBackgroundLocationPermissions()) {
            callback.invoke(NotifyError(NotifyErrorType.NO_LOCATION_PERMISSION))
        } else {
            callback.invoke(null)
        }
    }
}

fun Context.createGeofencePendingIntent(
    siteId: String?,
    info: NotificationInfo?
): PendingIntent {
    val intent = Intent(this, GeofenceBroadcastReceiver::class.java).apply {
        action = NotifyManager.ACTION_GEOFENCE_V1_EVENT
        // Extras are added only when given, so the removal intent built with nulls carries none.
        siteId?.let {
            putExtra(NotifyManager.INTENT_EXTRA_SITE_ID, siteId)
        }
        info?.let {
            putExtra(NotifyManager.INTENT_EXTRA_NOTIFICATION_INFO, Gson().toJson(it))
        }
    }

    // Request code 0 and the fixed action make every call resolve to the same PendingIntent, which
    // clear() removes. FLAG_UPDATE_CURRENT replaces its extras with the ones from this call, so the
    // receiver takes the site from the triggering geofence.
    return PendingIntent.getBroadcast(
        this,
        NotifyManager.PENDING_INTENT_GEOFENCE_REQUEST_CODE,
        intent,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            // On Android 12+, when specifying an Intent on a PendingIntent,
            // we need to define whether the PendingIntent is immutable or mutable to the Intent.
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    )
}
