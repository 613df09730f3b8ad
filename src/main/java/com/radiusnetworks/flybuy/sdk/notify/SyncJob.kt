/*
 * Runs one sync pass for NotifyManager. Unless forced, it returns null at once when the last
 * successful sync fell today. Otherwise it clears geofences and beacon work, resets campaigns when
 * forced, stops with NOT_ENABLED or NO_LOCATION_PERMISSION when config or permissions are missing,
 * then syncs, flushes events and passes the result to the callback. The callback is invoked once
 * on each normal return; an exception is reported and rethrown without invoking it.
 */
package com.radiusnetworks.flybuy.sdk.notify

import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyError
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyErrorType
import com.radiusnetworks.flybuy.sdk.notify.util.getLastNotifySyncTime
import com.radiusnetworks.flybuy.sdk.util.hasFineAndBackgroundLocationPermissions
import com.radiusnetworks.flybuy.sdk.util.isToday
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.runBlocking
import com.radiusnetworks.flybuy.sdk.notify.operation.CampaignResetOperation

class SyncJob(
    private val force: Boolean,
    private val manager: NotifyManager,
    private val callback: ((SdkError?) -> Unit)?,
) {
    suspend fun run() {
        try {
            if (!force) {
                val lastSyncTime = manager.applicationContext.getLastNotifySyncTime()
                val lastSyncCalendar = Calendar.getInstance()
                lastSyncCalendar.time = Date(lastSyncTime)
                // A last sync of 0 falls in 1970, so it syncs; a sync earlier today, or a stored
                // time in the future, skips.
                val shouldSync = System.currentTimeMillis() > lastSyncTime && !lastSyncCalendar.isToday()
                if (!shouldSync) {
                    callback?.invoke(null)
                    return
                }
            }

            // Clearing happens before the config and permission checks, so a run that then ends in
            // NOT_ENABLED still leaves geofences removed and beacon work cancelled.
            manager.clearAllNotifications()

            if (force) {
                runBlocking(block = CampaignResetOperation(manager.notifyOperation))
            }

            when {
                manager.config == null -> {
                    callback?.invoke(NotifyError(NotifyErrorType.NOT_ENABLED))
                    return
                }
                manager.applicationContext.hasFineAndBackgroundLocationPermissions().not() -> {
                    callback?.invoke(NotifyError(NotifyErrorType.NO_LOCATION_PERMISSION))
                    return
                }
                else -> {}
            }

            // Config is read again because configObserver can replace it at any time; if it has
            // become null here, syncError is null.
            val syncError = manager.config?.let {
                manager.getLocationAndSync(force, it)
            }

            // Events are flushed whether or not the sync failed.
            manager.notifyEventOperation.flush()

            callback?.invoke(syncError)
        } catch (e: Exception) {
            FlyBuyCore.crashManager.reportCrash(e)
            throw e
        }
    }
}
