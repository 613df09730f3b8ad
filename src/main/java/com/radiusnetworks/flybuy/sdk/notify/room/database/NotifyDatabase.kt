package com.radiusnetworks.flybuy.sdk.notify.room.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.radiusnetworks.flybuy.sdk.notify.room.dao.CampaignDao
import com.radiusnetworks.flybuy.sdk.notify.room.dao.EventDao
import com.radiusnetworks.flybuy.sdk.notify.room.dao.SiteDao
import com.radiusnetworks.flybuy.sdk.notify.room.domain.AreaOfInterest
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event
import com.radiusnetworks.flybuy.sdk.notify.room.domain.ShownRecord
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site

@Database(
    entities = [Campaign::class, Site::class, AreaOfInterest::class, Event::class, ShownRecord::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(NotifyConverters::class)
abstract class NotifyDatabase : RoomDatabase() {
    abstract fun siteDao(): SiteDao

    abstract fun campaignDao(): CampaignDao

    abstract fun eventDao(): EventDao

    companion object {
        @Volatile
        private var instance: NotifyDatabase? = null

        fun getInstance(context: Context): NotifyDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    NotifyDatabase::class.java,
                    "flybuy_notify.db"
                ).build().also { instance = it }
            }
    }
}
