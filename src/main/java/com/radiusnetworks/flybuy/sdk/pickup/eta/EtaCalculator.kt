/*
 * Estimates driving time in seconds from a device location to an order's site with the Google Maps
 * Directions API, and keeps a per-order cache entry that decides when a new request is worth
 * making. configure must run first; until then calculateEta returns null. Each call either skips
 * because the cached ETA is still fresh and accuracy has not clearly improved, or requests
 * directions, stores the result and derives the entry's cache window from the ETA, the site's
 * prearrival seconds and the config. A request that throws marks the order's entry as failed, so
 * later calls for that order return null without another request.
 */
package com.radiusnetworks.flybuy.sdk.pickup.eta

import android.location.Location
import com.google.maps.DirectionsApi
import com.google.maps.GeoApiContext
import com.google.maps.model.LatLng
import com.google.maps.model.TravelMode
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.logging.logd
import com.radiusnetworks.flybuy.sdk.logging.loge
import org.threeten.bp.Clock
import org.threeten.bp.Duration
import org.threeten.bp.Instant

internal object EtaCalculator {
    private var configured: Boolean = false
    private var geoApiContext: GeoApiContext? = null
    /**
     * Entries are created on demand by getCacheEntry; nothing here removes them.
     */
    private val entriesByOrderId = mutableMapOf<Int, EtaCacheEntry>()
    private var clock: Clock = Clock.systemDefaultZone()
    /**
     * Shared by all orders and updated only after a successful ETA; starting at Float.MAX_VALUE
     * makes the first accuracy check fail, so the first call always requests.
     */
    private var lastAccuracy: Float = Float.MAX_VALUE
    private var minimumCacheSeconds: Int = 120
    private var cacheFilterMultiplier: Double = 0.5
    
    /**
     * @param baseUrl the Directions API's address; the library's own when null
     */
    fun configure(apiKey: String?, clock: Clock?, baseUrl: String? = null) {
        if (apiKey != null) {
            geoApiContext = GeoApiContext.Builder().apiKey(apiKey).apply { baseUrl?.let { baseUrlOverride(it) } }.build()
        }
        if (clock != null) {
            this.clock = clock
        }
        // Config values are read only here; when etaConfig is null the field defaults stay.
        FlyBuyCore.sdkConfig.etaConfig?.let { minimumCacheSeconds = it.minimumETACacheInterval }
        FlyBuyCore.sdkConfig.etaConfig?.let { cacheFilterMultiplier = it.cacheFilterETASecondsMultiplier }
        configured = true
    }
    
    fun calculateEta(location: Location, order: Order): Int? {
        if (!configured) return null
        // Even when configured, no ETA is given without an etaConfig.
        FlyBuyCore.sdkConfig.etaConfig ?: return null

        // Unless the accuracy has clearly improved, reuse the cached ETA while it is still fresh
        val skipEta =
            if ((lastAccuracy <= 5.0f) || (location.accuracy >= lastAccuracy * 0.8f)) {
                // Example: lastAccuracy 20 m and a new accuracy of 15 m gives 15 < 16, a clear
                // improvement, so the cache is bypassed; 17 m would fall through to the freshness
                // check.
                val cachedEntry = getCacheEntry(order.id)
                // calculatedAt stays null until a success, which makes the check false and forces
                // a request.
                val currentTimeSecondsSinceCache = cachedEntry.calculatedAt?.let { calculatedAt ->
                    Duration.between(calculatedAt, Instant.now(clock)).seconds
                }
                currentTimeSecondsSinceCache?.let {
                    logd(true, "Time since last ETA calculated = $it")
                    // Example: cacheSeconds 120 and 90 seconds elapsed means the cached ETA is
                    // reused.
                    it <= cachedEntry.cacheSeconds
                } ?: false
            } else {
                false
            }

        if (skipEta) {
            // A fresh cache gives the same null as a failure.
            return null
        }

        val entry = getCacheEntry(order.id)
        // A failed entry is never reset here, so that order gets no further requests.
        if (entry.failed) return null

        val context = geoApiContext ?: return null
        // A site without a location returns null without marking the entry failed.
        val destination = order.site.location ?: return null
        val request = DirectionsApi.newRequest(context)
            .origin(LatLng(location.latitude, location.longitude))
            .destination(LatLng(destination.latitude, destination.longitude))
            .mode(TravelMode.DRIVING)
        return try {
            val result = request.await()
            // Only the first route's first leg is used; if any part is missing the entry is left
            // unchanged and null is returned.
            val route = result.routes.firstOrNull()
            val leg = route?.legs?.firstOrNull()
            val etaSeconds = leg?.duration?.inSeconds?.toInt()
            etaSeconds?.let {
                entry.etaSeconds = it
                entry.calculatedAt = Instant.now(clock)
                lastAccuracy = location.accuracy

                // Determine how long the ETA value should be cached:
                // the ETA times the cache filter multiplier, capped at the ETA minus twice the
                // prearrival duration when that is positive, or 0 when only the ETA minus the
                // prearrival duration is positive, but never less than the minimum cache interval
                // from the app config.
                var cacheTime = (it * cacheFilterMultiplier).toInt()

                // Example with multiplier 0.5 and prearrival 300: ETA 1000 gives cacheTime 500,
                // capped at 400; ETA 500 gives 250, then 0 since 500 - 300 > 0; ETA 200 keeps 100.
                val etaLessTwicePrearrival = it - (2 * order.site.prearrivalSeconds)
                val flybuyFrictionless = etaLessTwicePrearrival > 0

                if (flybuyFrictionless) {
                    cacheTime = minOf(cacheTime, etaLessTwicePrearrival)
                } else {
                    val flybuyNonFrictionless = (it - order.site.prearrivalSeconds) > 0
                    if(flybuyNonFrictionless)
                        cacheTime = 0
                }
                
                // With a minimum of 120, those three cases give 400, 120 and 120.
                entry.cacheSeconds = maxOf(cacheTime, minimumCacheSeconds)
                it
            }
        } catch (ex: Exception) {
            loge(true, ex)
            // Any exception, such as a network or API error, lands here.
            entry.failed = true
            null
        }
    }
    
    /**
     * Always returns a stored entry, inserting a blank one on first use.
     */
    private fun getCacheEntry(orderId: Int): EtaCacheEntry {
        if (!entriesByOrderId.containsKey(orderId)) {
            entriesByOrderId[orderId] = EtaCacheEntry()
        }
        return entriesByOrderId.getValue(orderId)
    }
}
