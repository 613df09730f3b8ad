/*
 * Runs the Notify part of the SDK as a singleton: configure builds a campaign/site operation and
 * an event operation over one NotifyDatabase, sets up the notification channel and subscribes to
 * FlyBuyCore config and open-order changes. Config updates and permission changes call sync, which
 * runs a SyncJob on the IO dispatcher; that job drives getLocationAndSync, then syncDatabase, then
 * getRemoteData, whose RemoteDataCallback refreshes campaigns and sites before geofences and
 * beacon scanning start. Incoming campaign intents go through handleNotification, which records a
 * click event and may open the campaign's deep link. configure must run first, because the
 * lateinit fields it sets are read by every other path.
 */
package com.radiusnetworks.flybuy.sdk.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Build
import android.service.notification.StatusBarNotification
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.radiusnetworks.flybuy.api.model.NotifyCampaignTargetingType
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.data.app.SdkConfig
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.notify.NotifyConfig
import com.radiusnetworks.flybuy.sdk.data.push.FlybuyPushData
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.exceptions.FlyBuyRuntimeException
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.logging.logv
import com.radiusnetworks.flybuy.sdk.notify.beacon.BeaconScanner
import com.radiusnetworks.flybuy.sdk.notify.data.campaign.CampaignApiSource
import com.radiusnetworks.flybuy.sdk.notify.data.campaign.CampaignDatabaseSource
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyError
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyErrorType
import com.radiusnetworks.flybuy.sdk.notify.data.areaofinterest.AreaOfInterestDatabaseSource
import com.radiusnetworks.flybuy.sdk.notify.data.events.EventsDatabaseSource
import com.radiusnetworks.flybuy.sdk.notify.data.events.NotifyEventTracker
import com.radiusnetworks.flybuy.sdk.notify.data.sites.SiteLocalDataSource
import com.radiusnetworks.flybuy.sdk.notify.data.sites.SitesApiSource
import com.radiusnetworks.flybuy.sdk.notify.geofence.AddCampaignGeofencesLambda
import com.radiusnetworks.flybuy.sdk.notify.geofence.FetchSitesCallback
import com.radiusnetworks.flybuy.sdk.notify.geofence.RemoveGeofencesCallback
import com.radiusnetworks.flybuy.sdk.notify.geofence.SitesGeofenceRequest
import com.radiusnetworks.flybuy.sdk.notify.geofence.checkLocationPermission
import com.radiusnetworks.flybuy.sdk.notify.geofence.removeGeofences
import com.radiusnetworks.flybuy.sdk.notify.model.NotifyEventType
import com.radiusnetworks.flybuy.sdk.notify.operation.NotifyEventOperation
import com.radiusnetworks.flybuy.sdk.notify.operation.NotifyOperation
import com.radiusnetworks.flybuy.sdk.notify.operation.OpenOrdersSyncOperation
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event
import com.radiusnetworks.flybuy.sdk.notify.util.NotificationBuilder
import com.radiusnetworks.flybuy.sdk.notify.util.setLastNotifySyncTime
import com.radiusnetworks.flybuy.sdk.util.SingletonHolder
import com.radiusnetworks.flybuy.sdk.util.hasFineAndBackgroundLocationPermissions
import com.radiusnetworks.flybuy.sdk.util.hasFineLocationPermission
import com.radiusnetworks.flybuy.sdk.util.hasPostNotificationsPermissions
import com.radiusnetworks.flybuy.sdk.util.isToday
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.threeten.bp.OffsetDateTime
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.UUID

/**
 * The constructor is private and handed to SingletonHolder as the factory, so instances come only
 * through the companion; the Unit argument carries nothing.
 */
class NotifyManager private constructor(unit: Unit) {
    companion object : SingletonHolder<NotifyManager, Unit>(::NotifyManager) {
        /**
         * The tag and id together name the group summary notification that handleNotification
         * cancels once no campaign notification remains under it.
         */
        const val NOTIFY_CAMPAIGN_NOTIFICATION_GROUP_TAG = "flybuy_notify_campaign_group"
        const val NOTIFY_CAMPAIGN_NOTIFICATION_GROUP_ID = 0
        /**
         * handleNotification matches each active notification's group against this key to count
         * the campaign notifications still showing.
         */
        const val NOTIFY_CAMPAIGN_GROUP_KEY = "com.radiusnetworks.flybuy.sdk.notify.CAMPAIGN_NOTIFICATION_GROUP"

        /**
         * The extras below are read back by handleNotification; the site and beacon values are
         * treated as absent when their extra is missing, not as 0.
         */
        const val INTENT_EXTRA_BEACON_MAJOR = "extra_notify_beacon_major"
        const val INTENT_EXTRA_BEACON_MINOR = "extra_notify_beacon_minor"
        const val INTENT_EXTRA_CAMPAIGN_ID = "extra_notify_campaign_id"
        const val INTENT_EXTRA_MESSAGE_SOURCE = "message_source"
        const val INTENT_MESSAGE_SOURCE_FLYBUY_NOTIFY = "flybuy.notify"
        const val INTENT_MESSAGE_SOURCE_FLYBUY_NOTIFY_CAMPAIGN = "flybuy.notify.campaign"
        const val INTENT_EXTRA_NOTIFICATION_INFO = "EXTRA_NOTIFICATION_INFO"
        const val INTENT_EXTRA_SITE_ID = "extra_notify_site_id"
        const val PENDING_INTENT_GEOFENCE_REQUEST_CODE = 0
        const val NOTIFICATION_ID_FLYBUY_NOTIFY = 5141337
        const val NOTIFICATION_CHANNEL_NOTIFY = "notification_channel_flybuy_notify"
        /**
         * This channel is only ever deleted, in configure; only the notify channel is created.
         */
        private const val NOTIFICATION_CHANNEL_GEOFENCE = "notification_channel_flybuy_geofence"
        const val ACTION_GEOFENCE_V1_EVENT = "com.radiusnetworks.flybuy.sdk.notify.ACTION_GEOFENCE_EVENT"
        const val ACTION_GEOFENCE_CAMPAIGN_EVENT = "com.radiusnetworks.flybuy.sdk.notify.ACTION_CAMPAIGN_EVENT"

        /**
         * Works out to 5141337 + 1 = 5141338, which differs from
         * PENDING_INTENT_GEOFENCE_REQUEST_CODE (0), so the two pending-intent request codes never
         * collide.
         */
        const val PENDING_INTENT_CAMPAIGN_GEOFENCE_REQUEST_CODE = NOTIFICATION_ID_FLYBUY_NOTIFY + 1
    }

    /**
     * Set only in configure; reading either operation before configure has run throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var notifyOperation: NotifyOperation
    internal lateinit var notifyEventOperation: NotifyEventOperation
    /**
     * Read and written only inside the synchronized block in configure.
     */
    private var initialized = false

    /**
     * Stays null until configure; getLocationAndSync then resumes with the old location instead of
     * asking the client.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null
    internal lateinit var applicationContext: Context
    /**
     * Set only by configObserver; while it is null, SyncJob reports NOT_ENABLED and does not sync.
     */
    internal var config: NotifyConfig? = null
    /**
     * Starts at 5 and is replaced only by non-negative notifyMaxSites values from config;
     * createForSites rejects any list longer than this.
     */
    internal var maxSites: Int = 5
        private set
    /**
     * Written by getLocationAndSync and read by RemoteDataCallback to centre the sites request.
     */
    internal var lastKnownLocation: Location? = null

    /**
     * Any failure, including the duplicate-call exception, is reported to the crash manager and
     * then rethrown to the caller.
     */
    fun configure(context: Context) {
        try {
            // The lock makes the initialized check and its later set atomic, so two concurrent
            // calls cannot both pass the check.
            synchronized(this@NotifyManager) {
                if (initialized) throw FlyBuyRuntimeException("NotifyManager.configure called more than once.")
                // The singleton keeps the application context, not the passed one, so an Activity
                // given here is not held for the app's lifetime.
                applicationContext = context.applicationContext
                val database = NotifyDatabase.getInstance(context)
                // Both operations share the one database instance fetched above.
                notifyOperation = NotifyOperation(
                    CampaignDatabaseSource(database),
                    SiteLocalDataSource(database),
                    AreaOfInterestDatabaseSource(database),
                    CampaignApiSource(context),
                    SitesApiSource(context)
                )
                notifyEventOperation = NotifyEventOperation(
                    EventsDatabaseSource(database),
                    NotifyEventTracker(applicationContext)
                )

                // Notification channels exist only from API 26, so older devices skip channel
                // setup.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val notificationManager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                    notificationManager.deleteNotificationChannel(NOTIFICATION_CHANNEL_GEOFENCE)

                    val notificationChannelNotify = NotificationChannel(
                        NOTIFICATION_CHANNEL_NOTIFY,
                        context.getString(R.string.notif_flybuy_notify_channel_name),
                        NotificationManager.IMPORTANCE_HIGH
                    )
                    // A badge is never shown for this channel; high importance lets campaign
                    // notifications appear as heads-up.
                    notificationChannelNotify.setShowBadge(false)
                    notificationManager.createNotificationChannel(notificationChannelNotify)
                }
                // From here on, config changes and open-order changes can start syncs through the
                // two observers.
                FlyBuyCore.config.addConfigChangeListener(configObserver)
                FlyBuyCore.orders.addOpenOrdersChangeListener(openOrdersObserver)
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

                // Sends any events that were saved before this launch.
                notifyEventOperation.flush()

                // Set last, so if any earlier step throws, the flag stays false and configure can
                // be called again.
                initialized = true

                logv(false, "NotifyManager configured")
            }
        } catch (e: Exception) {
            FlyBuyCore.crashManager.reportCrash(e)
            throw e
        }
    }

    /**
     * Restarts beacon scanning at once, then runs a non-forced sync, which still checks the
     * same-day rule and permissions itself.
     */
    fun onPermissionChanged() {
        try {
            BeaconScanner.startScanning(applicationContext)
            sync()
        } catch (e: Exception) {
            FlyBuyCore.crashManager.reportCrash(e)
            throw e
        }
    }

    // Syncs open orders whenever there are any
    private val openOrdersObserver =
        Observer<List<Order>> { openOrders ->
            if (openOrders.isNotEmpty()) {
                // runBlocking blocks the observer's calling thread until the sync operation
                // finishes; an empty list skips it.
                runBlocking(block = OpenOrdersSyncOperation(notifyOperation))
            }
        }

    internal suspend fun clearAllNotifications(): Exception? {
        // Only geofence-approach campaigns have geofences, removed per campaign id; beacon work is
        // cancelled regardless. This always returns null.
        notifyOperation.cachedCampaigns().forEach { campaign ->
            if (campaign.targetingType == NotifyCampaignTargetingType.geofence_approach) {
                removeGeofences(campaign.id)
            }
        }
        BeaconScanner.cancelScanWork(applicationContext)
        return null
    }

    internal suspend fun getLocationAndSync(force: Boolean, notifyConfig: NotifyConfig): SdkError? {
        // Waits for the last location so RemoteDataCallback sees an up-to-date lastKnownLocation;
        // a failed request, or none for want of fine location or a client, resumes with the
        // previous value.
        suspendCoroutine<Location?> { continuation ->
            if (applicationContext.hasFineLocationPermission()) {
                fusedLocationClient?.lastLocation?.addOnCompleteListener { task ->
                    if (task.isSuccessful) lastKnownLocation = task.result
                    continuation.resume(lastKnownLocation)
                } ?: continuation.resume(lastKnownLocation)
            } else continuation.resume(lastKnownLocation)
        }
        // The sync still goes ahead when no location is known; RemoteDataCallback then ends it
        // with LOCATION_UNAVAILABLE.
        val error = syncDatabase(force, notifyConfig)
        // The sync time is stored only on success, so a failed sync leaves SyncJob free to try
        // again the same day.
        error ?: applicationContext.setLastNotifySyncTime(System.currentTimeMillis())
        return error
    }

    /**
     * Unless forced, requests only when both the stored minimum interval has passed and the last
     * request was not today. With an interval of 3600 s, a last request two hours ago yesterday is
     * fetched, while one earlier today is skipped whatever the interval; with both prefs missing,
     * time 0 falls in 1970 and a request is made.
     */
    private suspend fun getRemoteData(force: Boolean, radius: Float): SdkError? {
        if (!force) {
            val context = applicationContext
            val lastRequestTime = context.getSharedPreferences("FLYBUY_NOTIFY_PREFS", Context.MODE_PRIVATE)
                .getLong("FLYBUY_NOTIFY_LAST_REQUEST_TIME", 0L)
            val lastRequestCalendar = Calendar.getInstance()
            lastRequestCalendar.time = Date(lastRequestTime)
            // The interval is stored in seconds, hence the *1000 to compare it with milliseconds.
            val shouldRequest = System.currentTimeMillis() - lastRequestTime >
                context.getSharedPreferences("FLYBUY_NOTIFY_PREFS", Context.MODE_PRIVATE)
                    .getLong("FLYBUY_NOTIFY_MIN_REQUEST_INTERVAL_SECONDS", 0L) * 1000 &&
                !lastRequestCalendar.isToday()
            if (!shouldRequest) {
                // A skipped request counts as no error, so syncDatabase still goes on to add
                // geofences and start beacon scanning.
                return null
            }
        }

        // Suspends until RemoteDataCallback resumes with an error or null.
        return suspendCoroutine {
            notifyOperation.campaignApiSource.getRemoteData(
                RemoteDataCallback(it, this, radius)
            )
        }
    }

    /**
     * Empty URLs are ignored, and a failed activity start is logged rather than thrown, so
     * handleNotification still returns its fields.
     */
    private fun openDeepLink(context: Context, deepLinkUrl: String) {
        if (deepLinkUrl.isNotEmpty()) {
            try {
                // The application context has no task of its own, so the activity needs a new one.
                val browserIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ContextCompat.startActivity(context, browserIntent, null)
            } catch (e: Exception) {
                loge(true, e)
            }
        }
    }

    /**
     * Acts only when the remote data came back without error.
     */
    private suspend fun syncDatabase(force: Boolean, notifyConfig: NotifyConfig): SdkError? {
        val error = getRemoteData(force, notifyConfig.defaultSiteSearchRadiusMeters)
        if (error == null) { // if there are no errors
            if (applicationContext.hasFineAndBackgroundLocationPermissions()) {
                // Geofences are added in a separate IO scope that is not awaited, so this returns
                // before they exist; without fine and background location permission, none are
                // added.
                CoroutineScope(Dispatchers.IO).launch(block = AddCampaignGeofencesLambda(this@NotifyManager))
            }
            logv(true, "createNotifications called")
            // Beacon scanning starts after every error-free sync, whatever the location
            // permissions.
            BeaconScanner.startScanning(applicationContext)
        }
        return error
    }

    /**
     * Clears the notifications created by Notify.
     *
     * @param callback Invoked with null if successful or with the error that occurred
     */
    @Deprecated(
        "This method for using Notify has been deprecated.",
        ReplaceWith("")
    )
    fun clear(callback: (SdkError?) -> Unit) {
        checkLocationPermission(this, RemoveGeofencesCallback(callback, this))
    }

    /**
     * Handles an intent delivered for a Notify campaign notification.
     *
     * @param intent the intent delivered to the application
     * @return Map<String, String> the campaign's custom key/value pairs, or null if the intent
     * is not a Notify campaign intent.
     */
    fun handleNotification(intent: Intent): Map<String, String>? {
        // Any exception is reported to the crash manager and then rethrown.
        try {
            if (intent.getStringExtra(INTENT_EXTRA_MESSAGE_SOURCE) !=
                INTENT_MESSAGE_SOURCE_FLYBUY_NOTIFY_CAMPAIGN
            ) return null

            // Cleaning up the group summary is skipped when post-notification permission is
            // missing; the click is still recorded.
            if (applicationContext.hasPostNotificationsPermissions()) {
                val manager =
                    applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val activeNotifications = manager.activeNotifications
                var activeCampaignNotifications: List<StatusBarNotification> =
                    ArrayList()
                for (statusBarNotification in activeNotifications) {
                    if (statusBarNotification.notification.group == NOTIFY_CAMPAIGN_GROUP_KEY) {
                        activeCampaignNotifications = activeCampaignNotifications.plus(
                            statusBarNotification
                        )
                    }
                }
                // The count includes the summary itself. For example, once the last of two
                // campaign notifications is tapped, only the summary matches, size is 1, and it
                // gets cancelled by its tag and id.
                if (activeCampaignNotifications.size <= 1) { // only summary left, lets remove it
                    manager.cancel(NOTIFY_CAMPAIGN_NOTIFICATION_GROUP_TAG, NOTIFY_CAMPAIGN_NOTIFICATION_GROUP_ID)
                }
            }

            // A missing campaign extra gives 0, and the click event is still saved with that id.
            val campaignId =
                intent.getIntExtra(INTENT_EXTRA_CAMPAIGN_ID, 0)
            // Site and beacon values are null when their extras are absent, so the metric can tell
            // "not sent" apart from 0.
            val siteId = if (intent.hasExtra(INTENT_EXTRA_SITE_ID)) intent.getIntExtra(
                INTENT_EXTRA_SITE_ID, 0
            ) else null
            val beaconMajor = if (intent.hasExtra(INTENT_EXTRA_BEACON_MAJOR)) intent.getIntExtra(
                INTENT_EXTRA_BEACON_MAJOR, 0
            ) else null
            val beaconMinor = if (intent.hasExtra(INTENT_EXTRA_BEACON_MINOR)) intent.getIntExtra(
                INTENT_EXTRA_BEACON_MINOR, 0
            ) else null
            val campaignModel = notifyOperation.cachedCampaign(campaignId)

            val metric = notifyEventOperation.generateNotifyEventMetric(
                siteId = siteId?.toString(),
                beaconMajor = beaconMajor,
                beaconMinor = beaconMinor
            )

            // The click is saved before the deep link is opened, so it is recorded even when the
            // link fails.
            notifyEventOperation.saveEvent(
                Event(
                    id = UUID.randomUUID().toString(),
                    eventType = NotifyEventType.notification_clicked,
                    eventTimestamp = OffsetDateTime.now(),
                    campaignId = campaignId,
                    metrics = metric
                )
            )

            campaignModel?.action?.deepLink?.let {
                openDeepLink(
                    applicationContext,
                    it
                )
            }

            // Campaign intents always get a non-null map here, empty when the campaign is not
            // cached or has no custom fields.
            return campaignModel?.action?.customFields ?: mapOf()
        } catch (e: Exception) {
            FlyBuyCore.crashManager.reportCrash(e)
            throw e
        }
    }

    /**
     * Returns True if the passed intent is intended for FlyBuy Notify
     *
     * @param intent The Intent to check
     */
    @Deprecated(
        "This method for using Notify has been deprecated.",
        ReplaceWith("")
    )
    /**
     * Matches only the plain notify source; intents tagged with the campaign source return false
     * here.
     */
    fun isFlybuyNotifyIntent(intent: Intent): Boolean {
        return intent.getStringExtra(INTENT_EXTRA_MESSAGE_SOURCE) ==
                INTENT_MESSAGE_SOURCE_FLYBUY_NOTIFY
    }

    /**
     * Does nothing for an uncached or deferred campaign; otherwise it shows the ongoing
     * notification and saves a notification_triggered event with the same metric shape that
     * handleNotification uses for clicks.
     */
    internal fun showCampaignNotificationIfNotDeferred(
        campaignId: Int,
        siteId: Int?,
        beaconMajor: Int? = null,
        beaconMinor: Int? = null
    ) {
        notifyOperation.cachedCampaign(campaignId)?.let { campaign ->
            if (!campaign.isDeferred) {
                val manager =
                    applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                NotificationBuilder.createOngoingNotification(
                    manager,
                    applicationContext,
                    campaign,
                    siteId,
                    beaconMajor,
                    beaconMinor
                )

                val metric = notifyEventOperation.generateNotifyEventMetric(
                    siteId = siteId?.toString(),
                    beaconMajor = beaconMajor,
                    beaconMinor = beaconMinor
                )

                notifyEventOperation.saveEvent(
                    Event(
                        id = UUID.randomUUID().toString(),
                        eventType = NotifyEventType.notification_triggered,
                        eventTimestamp = OffsetDateTime.now(),
                        campaignId = campaignId,
                        metrics = metric
                    )
                )
            }
        }
    }

    /**
     * Applies Notify settings from SDK config updates and starts a sync
     */
    private val configObserver =
        Observer<Pair<SdkConfig, FlybuyPushData?>> { pair ->
            pair.first.notifyMaxSites?.let { maxNum ->
                if (maxNum >= 0) {
                    // A negative value is ignored and the previous limit is kept.
                    maxSites = maxNum
                }
            }
            // A config without notifyConfig leaves the earlier one in place instead of clearing
            // it.
            pair.first.notifyConfig?.let { config = it }

            // A sync is forced only for a background_sync push that also sets
            // forceSyncNotifyCampaigns; every other config update still starts a non-forced sync.
            val forceSync =
                pair.second?.messageType == "background_sync" &&
                        pair.second?.forceSyncNotifyCampaigns == true
            sync(forceSync)
        }

    /**
     * The createForSites operation adds a set of notifications for passed in sites.
     *
     * @param sites List of Site Models to create notifications for
     * @param callback Null if no error or error message
     */
    @Deprecated(
        "This method for using Notify has been deprecated.",
        ReplaceWith("")
    )
    fun createForSites(sites: List<Site>, notificationInfo: NotificationInfo, callback: (SdkError?) -> Unit) {
        // The size check comes before any permission check; with maxSites at 5, a list of 6 sites
        // gets REACHED_THE_MAXIMUM_NUMBER_OF_SITES and nothing else runs.
        if (sites.size > maxSites) {
            callback(NotifyError(
                NotifyErrorType.REACHED_THE_MAXIMUM_NUMBER_OF_SITES
            ))
            return
        }
        checkLocationPermission(this, SitesGeofenceRequest(callback, this, sites, notificationInfo))
    }

    @Deprecated(
        "This method for using Notify has been deprecated.",
        ReplaceWith("")
    )
    fun createForSitesInRegion(
        region: CircularRegion,
        notificationInfo: NotificationInfo,
        callback: (List<Site>?, SdkError?) -> Unit
    ) {
        // Unlike createForSites, no site-count limit is checked here.
        checkLocationPermission(this, FetchSitesCallback(callback, region, this, notificationInfo))
    }

    /**
     * Each call launches its own coroutine in a new IO scope, so overlapping calls run separate
     * SyncJobs side by side rather than being merged.
     */
    fun sync(force: Boolean = false, callback: ((SdkError?) -> Unit)? = null) {
        CoroutineScope(Dispatchers.IO).launch {
            SyncJob(force, this@NotifyManager, callback).run()
        }
    }
}
