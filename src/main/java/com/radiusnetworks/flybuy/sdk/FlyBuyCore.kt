/*
 * Holds the SDK's global state in one object. configure stores the context, builds the HTTP
 * client, the Room database and the managers, then queues on one worker thread the config fetch,
 * ETA setup, config broadcast and open-orders fetch, in that order. ConfigManager republishes the
 * config, with any push, through LiveData. OrdersManager replaces the stored orders on each fetch
 * and exposes them through a live Room query. SitesManager fetches sites on a thread of its own.
 * An exception in queued work goes to CrashManager, which logs it.
 */
package com.radiusnetworks.flybuy.sdk

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import androidx.room.Room
import com.google.gson.reflect.TypeToken
import com.radiusnetworks.flybuy.sdk.data.api.ApiClient
import com.radiusnetworks.flybuy.sdk.data.app.SdkConfig
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.toSdkError
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.location.LocationPermissionState
import com.radiusnetworks.flybuy.sdk.data.order.OrderEventInfo
import com.radiusnetworks.flybuy.sdk.data.push.FlybuyPushData
import com.radiusnetworks.flybuy.sdk.data.room.FlyBuyDatabase
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.data.room.domain.OrderAndBeaconRegions
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.pickup.eta.EtaCalculator
import com.radiusnetworks.flybuy.sdk.util.hasFineAndBackgroundLocationPermissions
import com.radiusnetworks.flybuy.sdk.util.hasFineLocationPermission
import java.util.concurrent.Executors
import kotlin.concurrent.thread

/**
 * The SDK's core. The app calls configure once, on the main thread, before configuring Notify
 * or Pickup; it then loads the SDK config and the open orders from the server.
 */
object FlyBuyCore {
    /**
     * Reading these lateinit properties before configure throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var applicationContext: Context
    internal lateinit var api: ApiClient
    lateinit var config: ConfigManager
        private set
    lateinit var orders: OrdersManager
        private set
    val sites = SitesManager()
    val crashManager = CrashManager()
    /**
     * Until the config request succeeds, this stays the all-null default; other threads may read
     * the default.
     */
    var sdkConfig = SdkConfig()
        private set

    /** The state at the last PickupManager.updateLocationTracking call. */
    var lastLocationPermissionState: LocationPermissionState? = null

    /** Keeps the calls to the server in the order they were made. */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * @param apiUrl the FlyBuy server's address
     * @param directionsApiKey, directionsUrl the Directions API's key and address for ETAs
     */
    fun configure(context: Context, apiUrl: String, directionsApiKey: String? = null, directionsUrl: String? = null) {
        applicationContext = context.applicationContext
        api = ApiClient(apiUrl)
        // Every configure call builds a new database instance and new managers over the same
        // "flybuy.db" file.
        val database = Room.databaseBuilder(applicationContext, FlyBuyDatabase::class.java, "flybuy.db").build()
        config = ConfigManager()
        orders = OrdersManager(database)
        lastLocationPermissionState = null
        // The steps run in sequence on the single worker thread. If the config request throws, the
        // ETA setup, broadcast and order fetch are all skipped and the exception is reported.
        execute {
            sdkConfig = api.get("config", SdkConfig::class.java)
            EtaCalculator.configure(directionsApiKey, null, directionsUrl)
            config.update(sdkConfig, null)
            orders.fetch()
        }
    }

    /** Hands a push message's FlyBuy data to the config listeners. */
    fun onPushDataReceived(data: FlybuyPushData) = config.update(sdkConfig, data)

    /**
     * Background location alone is not enough: ALWAYS needs fine and background, fine alone gives
     * WHEN_IN_USE, and anything else gives DENIED.
     */
    fun currentLocationPermissionState(): LocationPermissionState = when {
        applicationContext.hasFineAndBackgroundLocationPermissions() -> LocationPermissionState.ALWAYS
        applicationContext.hasFineLocationPermission() -> LocationPermissionState.WHEN_IN_USE
        else -> LocationPermissionState.DENIED
    }

    /**
     * Only Exception is caught; an Error thrown by work escapes to the executor's thread.
     */
    internal fun execute(work: () -> Unit) = executor.execute {
        try {
            work()
        } catch (e: Exception) {
            crashManager.reportCrash(e)
        }
    }

    class ConfigManager internal constructor() {
        /**
         * postValue from the worker thread keeps only the latest value. If two updates are posted
         * before the main looper runs, listeners see only the second.
         */
        private val updates = MutableLiveData<Pair<SdkConfig, FlybuyPushData?>>()

        /**
         * observeForever must be called on the main thread, and nothing here removes the listener.
         * A listener added after an update still receives that latest value.
         */
        fun addConfigChangeListener(listener: Observer<Pair<SdkConfig, FlybuyPushData?>>) =
            updates.observeForever(listener)

        internal fun update(config: SdkConfig, push: FlybuyPushData?) = updates.postValue(Pair(config, push))
    }

    /**
     * The open orders are those stored in the SDK database; each fetch replaces them.
     */
    class OrdersManager internal constructor(private val database: FlyBuyDatabase) {
        /**
         * Room re-runs this query whenever the tables it reads change.
         */
        private val withBeaconRegions: LiveData<List<OrderAndBeaconRegions>> =
            database.beaconRegionDao().getOrderAndBeaconRegions()
        /**
         * Entries without an order are dropped from open.
         */
        private val openOrders = withBeaconRegions.map { list -> list.mapNotNull { it.order } }

        /**
         * Before the query's first delivery on the main thread, value is null and this returns an
         * empty list.
         */
        val open: List<Order> get() = openOrders.value ?: emptyList()
        internal val openWithBeaconRegions: List<OrderAndBeaconRegions>
            get() = withBeaconRegions.value ?: emptyList()

        /**
         * observeForever needs the main thread, so OrdersManager must be created there, which
         * happens in configure.
         */
        init {
            // Keeps the query live, so that open answers without any listener.
            openOrders.observeForever { }
        }

        fun addOpenOrdersChangeListener(listener: Observer<List<Order>>) = openOrders.observeForever(listener)

        /**
         * Blocks on the HTTP call, so it runs only inside execute.
         */
        internal fun fetch() {
            val fetched: List<OrderAndBeaconRegions> =
                api.get("orders/open", object : TypeToken<List<OrderAndBeaconRegions>>() {}.type)
            // Running in one transaction means the live query sees the swap as a single change and
            // never the empty state in between.
            database.runInTransaction {
                database.orderDao().deleteAll()
                database.beaconRegionDao().deleteAll()
                database.orderDao().insertAll(fetched.mapNotNull { it.order })
                database.beaconRegionDao().insertAll(*fetched.flatMap { it.beaconRegions }.toTypedArray())
            }
        }

        /**
         * Queued behind any earlier server calls on the same worker thread.
         */
        fun event(info: OrderEventInfo) = execute { api.post("orders/${info.orderId}/events", info) }
    }

    class SitesManager internal constructor() {
        /** Calls back on a worker thread with the sites within the region. */
        fun fetch(region: CircularRegion, page: Int?, perPage: Int?, callback: (List<Site>?, SdkError?) -> Unit) {
            // Runs on its own thread, outside the ordering of FlyBuyCore's executor.
            thread {
                val sites = try {
                    // For example, CircularRegion(40.7128, -74.0060, 500f) with no paging gives
                    // "sites?latitude=40.7128&longitude=-74.006&radius=500.0".
                    api.get<List<Site>>(
                        "sites?latitude=${region.latitude}&longitude=${region.longitude}&radius=${region.radius}" +
                            (page?.let { "&page=$it" } ?: "") + (perPage?.let { "&per_page=$it" } ?: ""),
                        object : TypeToken<List<Site>>() {}.type
                    )
                } catch (e: Exception) {
                    // Returning after the error callback means the success callback below never
                    // runs on failure.
                    callback(null, e.toSdkError())
                    return@thread
                }
                callback(sites, null)
            }
        }
    }

    class CrashManager internal constructor() {
        /**
         * Logged with internal = false, so the message gets no internal prefix.
         */
        fun reportCrash(e: Throwable) = loge(false, e)
    }
}
