package com.radiusnetworks.flybuy.sdk.notify.data.sites

import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site

interface SiteDataSource {
    suspend fun getAllSites(): List<Site>

    suspend fun getSiteById(id: Int): Site?
}
