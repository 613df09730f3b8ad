/*
 * Checks runtime permissions, allowing for the API levels at which each permission exists, and
 * tells whether a calendar falls on the current day.
 */
package com.radiusnetworks.flybuy.sdk.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import java.util.Calendar

private fun Context.isGranted(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

fun Context.hasFineLocationPermission(): Boolean =
    isGranted(Manifest.permission.ACCESS_FINE_LOCATION)

/** Background location is granted with fine location below API 29. */
fun Context.hasFineAndBackgroundLocationPermissions(): Boolean =
    hasFineLocationPermission() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
        isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION))

/** Notifications need no permission below API 33. */
fun Context.hasPostNotificationsPermissions(): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        isGranted(Manifest.permission.POST_NOTIFICATIONS)

/** Below API 31 scanning needs fine location instead. */
fun Context.hasBluetoothScanPermission(): Boolean =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        isGranted(Manifest.permission.BLUETOOTH_SCAN)
    } else {
        hasFineLocationPermission()
    }

/**
 * Compares year and day of year with a calendar for now in the default time zone; the receiver's
 * own time zone is not converted, and the same date one year earlier is not today.
 */
fun Calendar.isToday(): Boolean {
    val today = Calendar.getInstance()
    return get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
        get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
}
