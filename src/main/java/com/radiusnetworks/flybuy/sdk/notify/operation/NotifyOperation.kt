package com.radiusnetworks.flybuy.sdk.notify.operation

import com.radiusnetworks.flybuy.api.model.NotifyCampaignTargetingType
import com.radiusnetworks.flybuy.sdk.notify.data.areaofinterest.AreaOfInterestDatabaseSource
import com.radiusnetworks.flybuy.sdk.notify.data.campaign.CampaignApiSource
import com.radiusnetworks.flybuy.sdk.notify.data.campaign.CampaignDatabaseSource
import com.radiusnetworks.flybuy.sdk.notify.data.sites.SiteDataSource
import com.radiusnetworks.flybuy.sdk.notify.data.sites.SitesApiSource
import com.radiusnetworks.flybuy.sdk.notify.room.domain.AreaOfInterest
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event
import com.radiusnetworks.flybuy.sdk.notify.room.domain.ShownRecord
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site
import com.radiusnetworks.flybuy.sdk.util.isToday
import kotlinx.coroutines.runBlocking
import java.util.Calendar

/**
 * Notify's campaigns and sites: the stored ones, and an in-memory copy of the campaigns that
 * CampaignSyncOperation loads.
 */
class NotifyOperation(
    private val campaignDataSource: CampaignDatabaseSource,
    private val siteDataSource: SiteDataSource,
    private val areaOfInterestDataSource: AreaOfInterestDatabaseSource,
    val campaignApiSource: CampaignApiSource,
    val sitesApiSource: SitesApiSource
) {
    @Volatile
    private var campaigns: List<Campaign> = emptyList()

    /** The sites of the customer's open orders; campaigns at them are deferred. */
    @Volatile
    internal var openOrderSiteIds: Set<Int> = emptySet()
        set(value) {
            field = value
            markDeferred(campaigns)
        }

    internal suspend fun loadCampaigns() {
        campaigns = markDeferred(campaignDataSource.getCampaigns())
    }

    internal fun resetCampaigns() {
        campaignDataSource.deleteCampaigns()
        campaigns = emptyList()
    }

    private fun markDeferred(list: List<Campaign>): List<Campaign> = list.onEach { campaign ->
        campaign.isDeferred = campaign.siteIds.any { it in openOrderSiteIds }
    }

    fun cachedCampaigns(): List<Campaign> = campaigns

    fun cachedCampaign(id: Int): Campaign? = campaigns.firstOrNull { it.id == id }

    suspend fun getCampaigns(): List<Campaign> = campaignDataSource.getCampaigns()

    fun getUntriggeredBeaconCampaigns(): List<Campaign> = campaigns.filter {
        (it.targetingType == NotifyCampaignTargetingType.beacon_site ||
            it.targetingType == NotifyCampaignTargetingType.beacon_area_of_interest) &&
            !isCampaignTriggered(it.id)
    }

    suspend fun getAreaOfInterestById(id: Int): AreaOfInterest = areaOfInterestDataSource.getAreaOfInterest(id)

    suspend fun getSiteByMinor(minor: Int): Site? =
        siteDataSource.getAllSites().firstOrNull { it.beaconMinor == minor }

    fun isCampaignTriggered(campaignId: Int): Boolean = getShownRecord(campaignId) != null

    /** Records a beacon campaign as triggered. */
    suspend fun campaignOperationCoroutine(campaignId: Int) = saveShownRecord(campaignId)

    suspend fun isDailyCampaignHandled(campaignId: Int): Boolean =
        campaignDataSource.getShownRecord(campaignId)?.let { record ->
            Calendar.getInstance().apply { timeInMillis = record.shownAt }.isToday()
        } ?: false

    /** The stored sites near the device that belong to the campaign. */
    fun getSites(campaignId: Int): List<Site> {
        val siteIds = cachedCampaign(campaignId)?.siteIds ?: return emptyList()
        return runBlocking { siteDataSource.getAllSites() }.filter { it.id in siteIds }
    }

    suspend fun getCampaignEvent(campaignId: Int): Event? = campaignDataSource.getTriggeredEvent(campaignId)

    fun isCampaignDeferred(campaignId: Int): Boolean = cachedCampaign(campaignId)?.isDeferred == true

    fun getShownRecord(campaignId: Int): ShownRecord? = runBlocking { campaignDataSource.getShownRecord(campaignId) }

    suspend fun saveShownRecord(campaignId: Int) =
        campaignDataSource.saveShownRecord(ShownRecord(campaignId, System.currentTimeMillis()))
}
