package com.radiusnetworks.flybuy.sdk.notify.data.campaign

import com.radiusnetworks.flybuy.sdk.notify.model.NotifyEventType
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.AreaOfInterest
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event
import com.radiusnetworks.flybuy.sdk.notify.room.domain.ShownRecord

/**
 * The stored campaigns and what has happened to them.
 */
class CampaignDatabaseSource(private val db: NotifyDatabase) {
    suspend fun getCampaigns(): List<Campaign> = db.campaignDao().getAll()

    fun replaceCampaigns(campaigns: List<Campaign>, areasOfInterest: List<AreaOfInterest>) {
        db.runInTransaction {
            deleteCampaigns()
            db.campaignDao().insertAll(campaigns)
            db.campaignDao().insertAreasOfInterest(areasOfInterest)
        }
    }

    fun deleteCampaigns() {
        db.runInTransaction {
            db.campaignDao().deleteAll()
            db.campaignDao().deleteAreasOfInterest()
        }
    }

    suspend fun getShownRecord(campaignId: Int): ShownRecord? = db.campaignDao().getShownRecord(campaignId)

    suspend fun saveShownRecord(record: ShownRecord) = db.campaignDao().saveShownRecord(record)

    suspend fun getTriggeredEvent(campaignId: Int): Event? =
        db.eventDao().getCampaignEvent(campaignId, NotifyEventType.notification_triggered)
}
