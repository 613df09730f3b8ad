/*
 * Checks what a tap on a campaign notification does. The @Before shows campaign 10 for site 1 and
 * beacon 100/7; tappedIntent then takes the one posted notification, cancels it as the tap would
 * and reads back the intent its content PendingIntent was built with. The first test passes that
 * intent to handleNotification and follows the click into the database, the started activity, the
 * notification shade and, after a flush, the server stub. The second test passes altered copies of
 * the same intent.
 */
package com.radiusnetworks.flybuy.sdk.notify

import android.app.NotificationManager
import android.content.Intent
import com.radiusnetworks.flybuy.sdk.SdkTest
import com.radiusnetworks.flybuy.sdk.notify.model.NotifyEventType
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

@Suppress("DEPRECATION")
class NotificationTapTest : SdkTest() {
    private val manager get() = app.getSystemService(NotificationManager::class.java)!!

    @Before
    fun showCampaignTen() {
        grantLocation()
        grant(android.Manifest.permission.POST_NOTIFICATIONS)
        moveDevice(DEVICE_LAT, DEVICE_LNG)
        startCore()
        startNotify()
        notify.showCampaignNotificationIfNotDeferred(10, siteId = 1, beaconMajor = 100, beaconMinor = 7)
    }

    private fun tappedIntent(): Intent {
        val notification = notifications.single()
        // The tap cancels the notification itself (auto-cancel), then the app hands on the intent.
        manager.cancel(10)
        // Robolectric's shadow returns the Intent stored in the PendingIntent, which is what the
        // app would receive on a tap.
        return shadowOf(notification.contentIntent).savedIntent
    }

    @Test
    fun tappingACampaignNotificationSavesTheClickAndOpensTheDeepLink() {
        val fields = notify.handleNotification(tappedIntent())

        assertEquals(mapOf("coupon" to "TEN"), fields)
        val click = runBlocking { NotifyDatabase.getInstance(app).eventDao().getUnsent() }
            .single { it.eventType == NotifyEventType.notification_clicked }
        assertEquals(10, click.campaignId)
        // The click's metrics hold the site and beacon values passed in the @Before, turned into
        // strings.
        assertEquals(mapOf("site_id" to "1", "beacon_major" to "100", "beacon_minor" to "7"), click.metrics)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/ten", opened.dataString)
        assertTrue("the group summary is gone", shadowOf(manager).allNotifications.isEmpty())

        notify.notifyEventOperation.flush()
        await("the click at the server") { server.notifyEvents.firstOrNull { it["eventType"].asString == "notification_clicked" } }
    }

    @Test
    fun tapBranches() {
        val intent = tappedIntent()
        assertFalse(notify.isFlybuyNotifyIntent(intent))
        // An intent naming campaign 99 instead still gives a map, only an empty one. A different
        // message source or a bare Intent gives null.
        assertEquals(emptyMap<String, String>(), notify.handleNotification(Intent(intent).putExtra(NotifyManager.INTENT_EXTRA_CAMPAIGN_ID, 99)))
        assertNull(notify.handleNotification(Intent(intent).putExtra(NotifyManager.INTENT_EXTRA_MESSAGE_SOURCE, "other")))
        assertNull(notify.handleNotification(Intent()))
    }
}
