package com.radiusnetworks.flybuy.sdk.notify.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.radiusnetworks.flybuy.sdk.notify.model.NotifyEventType
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event

@Dao
interface EventDao {
    @Insert
    suspend fun insert(event: Event)

    @Query("SELECT * FROM events WHERE sent = 0 ORDER BY eventTimestamp")
    suspend fun getUnsent(): List<Event>

    @Query("UPDATE events SET sent = 1 WHERE id IN (:ids)")
    suspend fun markSent(ids: List<String>)

    @Query("SELECT * FROM events WHERE campaignId = :campaignId AND eventType = :eventType LIMIT 1")
    suspend fun getCampaignEvent(campaignId: Int, eventType: NotifyEventType): Event?
}
