/*
 * Handles geofence broadcasts for two actions. For the V1 action it reads the NotificationInfo
 * carried as JSON in the intent and shows one notification per triggering geofence, with the
 * geofence request id as the site. For the campaign action it splits each request id into campaign
 * and site ids and checks the cached campaign's repeatability against NotifyManager's deferral and
 * shown records. When the check allows it, a shown record is saved and the notification shown, and
 * that campaign's geofences are then removed. Errors in the event are logged, and any exception is
 * reported to the crash manager and rethrown.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.google.gson.Gson
import com.radiusnetworks.flybuy.api.model.NotifyRepeatability
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.logging.logv
import com.radiusnetworks.flybuy.sdk.notify.NotificationInfo
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.notify.util.NotificationBuilder
import kotlinx.coroutines.runBlocking

class GeofenceBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            // flybuy geofencing v1 triggers
            when (intent.action) {
                NotifyManager.ACTION_GEOFENCE_V1_EVENT -> {
                    // Null when the intent carries no geofencing data; that case is logged like an
                    // event error.
                    val event = GeofencingEvent.fromIntent(intent)
                    when {
                        event == null || event.hasError() -> {
                            // A null code from a missing event falls to the unknown-error message.
                            val message = getErrorMessage(context, event?.errorCode)
                            loge(true, message)
                        }

                        // Only enter transitions are handled; any other transition matches no
                        // branch and does nothing.
                        event.geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER -> {
                            logv(true, "V1 Geofence entered!")
                            val info: NotificationInfo? = when (intent.action) {
                                NotifyManager.ACTION_GEOFENCE_V1_EVENT -> {
                                    try {
                                        // A missing extra gives null here and malformed JSON
                                        // throws, which the catch turns into null; either way no
                                        // notification is shown.
                                        Gson().fromJson(
                                            intent.getStringExtra(NotifyManager.INTENT_EXTRA_NOTIFICATION_INFO),
                                            NotificationInfo::class.java
                                        )
                                    } catch (ex: Exception) {
                                        null
                                    }
                                }
                                else -> {
                                    null
                                }
                            }
                            info?.let {
                                // show the notification
                                val manager =
                                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                // Each site's geofence has the site id as its request id; the
                                // shared pending intent's site id extra holds the last site added.
                                event.triggeringGeofences?.forEach { geofence ->
                                    NotificationBuilder.show(
                                        manager,
                                        context,
                                        geofence.requestId,
                                        info
                                    )
                                }
                            }
                        }
                    }
                }

                // flybuy geofencing campaign/site triggers
                NotifyManager.ACTION_GEOFENCE_CAMPAIGN_EVENT -> {
                    val event = GeofencingEvent.fromIntent(intent)
                    when {
                        event == null || event.hasError() -> {
                            val message = getErrorMessage(context, event?.errorCode)
                            loge(true, message)
                        }

                        event.geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER -> {
                            logv(true, "Campaign Geofence entered!")
                            event.triggeringGeofences?.forEach {
                                // request id is "<campaignId>:<siteId>"
                                val requestIdParts = it.requestId.split(":")
                                // Example: request id "12:34" gives campaign 12 and site 34; "12"
                                // or "x:34" gives 0 for the missing or non-numeric part, and the
                                // check below skips it.
                                val campaignId = requestIdParts.getOrNull(0)?.toIntOrNull() ?: 0
                                val siteId = requestIdParts.getOrNull(1)?.toIntOrNull() ?: 0
                                if (campaignId > 0 && siteId > 0) {
                                    logv(true, "Campaign Geofence triggered for ${campaignId}: site=${siteId}")
                                    NotifyManager.getInstance().apply {
                                        val campaign = this.notifyOperation.cachedCampaign(campaignId)
                                        // Daily campaigns show unless isCampaignDeferred is true,
                                        // once campaigns only if no shown record exists, and an
                                        // uncached campaign or any other repeatability never
                                        // shows.
                                        val shouldShow = when (campaign?.repeatability) {
                                            NotifyRepeatability.daily -> {
                                                !this.notifyOperation.isCampaignDeferred(
                                                    campaignId
                                                )
                                            }

                                            NotifyRepeatability.once -> {
                                                this.notifyOperation.getShownRecord(campaignId) == null
                                            }

                                            else -> {
                                                false
                                            }
                                        }
                                        if (shouldShow) {
                                            // runBlocking waits on the receiver's thread for the
                                            // record to be saved before the notification is shown.
                                            runBlocking {
                                                this@apply.notifyOperation.saveShownRecord(
                                                    campaignId
                                                )
                                            }
                                            // Because the record is saved first, a later trigger
                                            // of a once campaign finds it and is suppressed.
                                            this.showCampaignNotificationIfNotDeferred(
                                                campaignId,
                                                siteId
                                            )
                                        }
                                        // Runs whether or not the notification was shown, so a
                                        // campaign's geofences are removed after their first valid
                                        // trigger.
                                        this.removeGeofences(campaignId)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Rethrowing after the report lets the exception still reach the broadcast dispatcher
            // instead of being swallowed.
            FlyBuyCore.crashManager.reportCrash(e)
            throw e
        }
    }
}
