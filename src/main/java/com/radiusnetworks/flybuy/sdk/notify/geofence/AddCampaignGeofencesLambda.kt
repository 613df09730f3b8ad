/*
 * Registers geofences for the sites of each campaign repeatable "daily" or "once". A "daily"
 * campaign is skipped once it is marked handled, and a "once" campaign is skipped once it has a
 * recorded event. The lambda class wraps the suspend function so it can run as a `suspend
 * (CoroutineScope) -> Unit`.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.radiusnetworks.flybuy.api.model.NotifyRepeatability
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import kotlinx.coroutines.CoroutineScope

/**
 * Adds geofences for the sites of campaigns that are repeatable "daily" or "once".
 */
internal suspend fun NotifyManager.addCampaignGeofences() {

    val campaigns = notifyOperation.getCampaigns()
    for (campaign in campaigns) {
        // Repeatability values other than daily and once match no branch, so their sites get no
        // geofence.
        when (campaign.repeatability) {
            NotifyRepeatability.daily -> {
                if (!notifyOperation.isDailyCampaignHandled(campaign.id)) {
                    val siteList = notifyOperation.getSites(campaign.id)
                    for (site in siteList) {
                        // Each call suspends until the geofencing client reports back, so sites
                        // are added one after another. The returned exception or null is ignored.
                        addGeofence(campaign, site)
                    }
                }
            }
            NotifyRepeatability.once -> {
                // Any recorded event for the campaign, whatever its kind, keeps its geofences from
                // being added again.
                if (notifyOperation.getCampaignEvent(campaign.id) == null) {
                    val siteList = notifyOperation.getSites(campaign.id)
                    for (site in siteList) {
                        addGeofence(campaign, site)
                    }
                }
            }
        }
    }
}

/**
 * The coroutine that syncDatabase launches to add the campaign geofences.
 */
internal class AddCampaignGeofencesLambda(private val manager: NotifyManager) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused; the work runs in the caller's coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope) = manager.addCampaignGeofences()
}
