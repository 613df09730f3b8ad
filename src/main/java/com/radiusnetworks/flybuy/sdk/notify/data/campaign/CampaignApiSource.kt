package com.radiusnetworks.flybuy.sdk.notify.data.campaign

import android.content.Context
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.toSdkError
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.AreaOfInterest
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign

/**
 * Fetches the Notify campaigns with their areas of interest and stores them in place of the
 * previous ones, then calls back with the campaigns. Blocks the calling thread.
 */
class CampaignApiSource(private val context: Context) {
    private class CampaignsResponse(val campaigns: List<Campaign>, val areasOfInterest: List<AreaOfInterest>?)

    fun getRemoteData(callback: (List<*>?, SdkError?) -> Unit) {
        val response = try {
            FlyBuyCore.api.get<CampaignsResponse>("notify/campaigns", CampaignsResponse::class.java)
        } catch (e: Exception) {
            callback(null, e.toSdkError())
            return
        }
        CampaignDatabaseSource(NotifyDatabase.getInstance(context))
            .replaceCampaigns(response.campaigns, response.areasOfInterest ?: emptyList())
        callback(response.campaigns, null)
    }
}
