package com.radiusnetworks.flybuy.sdk.notify.data.sites

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.toSdkError
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site

/**
 * Fetches the sites within a radius of a point and stores them in place of the previous ones.
 * Blocks the calling thread.
 */
class SitesApiSource(private val context: Context) {
    fun getRemoteSites(latitude: Double, longitude: Double, radius: Float, callback: (SdkError?) -> Unit) {
        val sites = try {
            FlyBuyCore.api.get<List<Site>>(
                "sites?latitude=$latitude&longitude=$longitude&radius=$radius",
                object : TypeToken<List<Site>>() {}.type
            )
        } catch (e: Exception) {
            callback(e.toSdkError())
            return
        }
        val db = NotifyDatabase.getInstance(context)
        db.runInTransaction {
            db.siteDao().deleteAll()
            db.siteDao().insertAll(sites)
        }
        callback(null)
    }
}
