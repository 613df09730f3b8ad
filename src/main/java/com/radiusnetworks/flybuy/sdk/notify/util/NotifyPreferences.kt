/*
 * Keeps Notify's sync times as longs in one private SharedPreferences file. Writes use apply, so
 * they reach disk asynchronously.
 */
package com.radiusnetworks.flybuy.sdk.notify.util

import android.content.Context
import android.content.SharedPreferences

private fun Context.notifyPreferences(): SharedPreferences =
    getSharedPreferences("FLYBUY_NOTIFY_PREFS", Context.MODE_PRIVATE)

fun Context.setLastNotifySyncTime(time: Long) =
    notifyPreferences().edit().putLong("FLYBUY_NOTIFY_LAST_SYNC_TIME", time).apply()

/**
 * Gives 0 when no sync time has been stored yet.
 */
fun Context.getLastNotifySyncTime(): Long =
    notifyPreferences().getLong("FLYBUY_NOTIFY_LAST_SYNC_TIME", 0L)

/** Read by NotifyManager.getRemoteData as the last campaign request. */
fun Context.setCampaignsLastSyncTime(time: Long) =
    notifyPreferences().edit().putLong("FLYBUY_NOTIFY_LAST_REQUEST_TIME", time).apply()
