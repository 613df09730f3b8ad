package com.radiusnetworks.flybuy.sdk.notify.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site

@Dao
interface SiteDao {
    @Query("SELECT * FROM sites")
    suspend fun getAllSites(): List<Site>

    @Query("SELECT * FROM sites WHERE id = :id")
    suspend fun getSiteById(id: Int): Site?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(sites: List<Site>)

    @Query("DELETE FROM sites")
    fun deleteAll()
}
