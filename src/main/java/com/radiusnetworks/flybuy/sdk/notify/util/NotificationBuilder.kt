/*
 * Two paths post notifications: createOngoingNotification posts one notification per campaign plus
 * a group summary, and show posts one per site. Both start from launchIntent, add their extras,
 * and pass the intent to builder, which wraps it in a PendingIntent with the title, text and
 * channel.
 */
package com.radiusnetworks.flybuy.sdk.notify.util

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import com.radiusnetworks.flybuy.sdk.notify.NotificationInfo
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign

/**
 * Posts Notify's notifications. A tap opens the app with the extras that
 * NotifyManager.handleNotification and isFlybuyNotifyIntent read.
 */
internal object NotificationBuilder {
    /**
     * The campaign's notification is posted under the campaign id, so a second call for the same
     * campaign replaces it instead of adding one. A null siteId, beaconMajor or beaconMinor is
     * left out of the intent rather than stored as an extra.
     */
    fun createOngoingNotification(
        manager: NotificationManager,
        context: Context,
        campaign: Campaign,
        siteId: Int?,
        beaconMajor: Int?,
        beaconMinor: Int?
    ) {
        val intent = launchIntent(context).apply {
            putExtra(NotifyManager.INTENT_EXTRA_MESSAGE_SOURCE, NotifyManager.INTENT_MESSAGE_SOURCE_FLYBUY_NOTIFY_CAMPAIGN)
            putExtra(NotifyManager.INTENT_EXTRA_CAMPAIGN_ID, campaign.id)
            siteId?.let { putExtra(NotifyManager.INTENT_EXTRA_SITE_ID, it) }
            beaconMajor?.let { putExtra(NotifyManager.INTENT_EXTRA_BEACON_MAJOR, it) }
            beaconMinor?.let { putExtra(NotifyManager.INTENT_EXTRA_BEACON_MINOR, it) }
        }
        manager.notify(
            campaign.id,
            builder(context, campaign.title, campaign.message, intent, campaign.id)
                .setGroup(NotifyManager.NOTIFY_CAMPAIGN_GROUP_KEY)
                .build()
        )
        // The summary is posted under a fixed tag and id, so each call replaces it and the group
        // keeps one summary. Through the shared group key it gathers every campaign notification
        // posted above.
        manager.notify(
            NotifyManager.NOTIFY_CAMPAIGN_NOTIFICATION_GROUP_TAG,
            NotifyManager.NOTIFY_CAMPAIGN_NOTIFICATION_GROUP_ID,
            NotificationCompat.Builder(context, NotifyManager.NOTIFICATION_CHANNEL_NOTIFY)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setGroup(NotifyManager.NOTIFY_CAMPAIGN_GROUP_KEY)
                .setGroupSummary(true)
                .setAutoCancel(true)
                .build()
        )
    }

    /**
     * siteId is the notification tag here, with a fixed id, so a second call for the same site
     * replaces that site's notification. The info travels as a JSON string made by Gson.
     */
    fun show(manager: NotificationManager, context: Context, siteId: String, info: NotificationInfo) {
        val intent = launchIntent(context).apply {
            putExtra(NotifyManager.INTENT_EXTRA_MESSAGE_SOURCE, NotifyManager.INTENT_MESSAGE_SOURCE_FLYBUY_NOTIFY)
            putExtra(NotifyManager.INTENT_EXTRA_SITE_ID, siteId)
            putExtra(NotifyManager.INTENT_EXTRA_NOTIFICATION_INFO, Gson().toJson(info))
        }
        manager.notify(
            siteId,
            NotifyManager.NOTIFICATION_ID_FLYBUY_NOTIFY,
            builder(context, info.title, info.message, intent, NotifyManager.NOTIFICATION_ID_FLYBUY_NOTIFY).build()
        )
    }

    /**
     * When the package has no launcher activity, the intent names only the package and no
     * component.
     */
    private fun launchIntent(context: Context): Intent =
        context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent().setPackage(context.packageName)

    /**
     * requestCode keeps the PendingIntents apart. Under FLAG_UPDATE_CURRENT, intents that differ
     * only in extras and share a request code share one PendingIntent, and the newer extras
     * replace the older ones. Campaign ids as codes keep each campaign's extras separate.
     */
    private fun builder(context: Context, title: String?, message: String?, intent: Intent, requestCode: Int) =
        NotificationCompat.Builder(context, NotifyManager.NOTIFICATION_CHANNEL_NOTIFY)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(
                    context, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
}
