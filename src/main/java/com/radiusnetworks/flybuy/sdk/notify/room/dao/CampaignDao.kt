package com.radiusnetworks.flybuy.sdk.notify.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.radiusnetworks.flybuy.sdk.notify.room.domain.AreaOfInterest
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign
import com.radiusnetworks.flybuy.sdk.notify.room.domain.ShownRecord

@Dao
interface CampaignDao {
    @Query("SELECT * FROM campaigns")
    suspend fun getAll(): List<Campaign>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(campaigns: List<Campaign>)

    @Query("DELETE FROM campaigns")
    fun deleteAll()

    @Query("SELECT * FROM areas_of_interest WHERE id = :id")
    suspend fun getAreaOfInterest(id: Int): AreaOfInterest

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAreasOfInterest(areas: List<AreaOfInterest>)

    @Query("DELETE FROM areas_of_interest")
    fun deleteAreasOfInterest()

    @Query("SELECT * FROM shown_records WHERE campaignId = :campaignId")
    suspend fun getShownRecord(campaignId: Int): ShownRecord?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveShownRecord(record: ShownRecord)
}
