package com.radiusnetworks.flybuy.sdk.notify.data.areaofinterest

import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.AreaOfInterest

class AreaOfInterestDatabaseSource(private val db: NotifyDatabase) {
    suspend fun getAreaOfInterest(id: Int): AreaOfInterest = db.campaignDao().getAreaOfInterest(id)
}
