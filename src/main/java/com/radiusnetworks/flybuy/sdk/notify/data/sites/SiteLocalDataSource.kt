/*
 * Serves SiteDataSource lookups from the local NotifyDatabase by handing each call to its site
 * DAO; getSiteById yields null for unknown ids.
 */
package com.radiusnetworks.flybuy.sdk.notify.data.sites

import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site

class SiteLocalDataSource(private val db: NotifyDatabase) : SiteDataSource {
    override suspend fun getAllSites(): List<Site> {
        return db.siteDao().getAllSites()
    }

    override suspend fun getSiteById(id: Int): Site? {
        return db.siteDao().getSiteById(id)
    }
}
