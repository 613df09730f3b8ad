/*
 * Turns each device location into one location update event per tracked open order, carrying the
 * ETA, any other site whose geofence holds the location, and the strongest beacon collected in the
 * order's beacon regions. An order gets an event only when the device has moved far enough from
 * the last event's location, the last event is old enough, or the order turns distance filtering
 * off. Producing any event resets that place and time and clears the collected beacons.
 */
package com.radiusnetworks.flybuy.sdk.pickup.service

import android.location.Location
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.order.OrderEventInfo
import com.radiusnetworks.flybuy.sdk.data.order.OrderEventType
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.pickup.data.PickupDefaults
import com.radiusnetworks.flybuy.sdk.pickup.eta.EtaCalculator
import kotlinx.coroutines.runBlocking
import org.threeten.bp.Clock
import org.threeten.bp.Duration
import org.threeten.bp.Instant

/**
 * Turns device locations, with the beacons seen since, into location events of the tracked
 * open orders.
 */
internal class LocationEventGenerator(private val service: PickupService, val clock: Clock = Clock.systemUTC()) {
    val scanAggregator = ScanAggregator()
    /**
     * Starting at the epoch makes the first call stale, so the first location always yields events
     * for the tracked orders.
     */
    var lastEventInstant: Instant = Instant.EPOCH
        private set
    var lastLocation: Location? = null
        private set
    /**
     * Set only when events are produced; while it is null, every location counts as moved.
     */
    private var lastEventLocation: Location? = null

    fun generateEvents(location: Location): List<OrderEventInfo> {
        lastLocation = location
        val tuning = PickupDefaults.DEFAULTS
        val moved = lastEventLocation?.let { it.distanceTo(location) >= tuning.minimumEventDistanceMeters } ?: true
        // For example, with a 300 s maximum interval, a call 299 999 ms after the last event is
        // not stale and one 300 000 ms after is.
        val stale = Duration.between(lastEventInstant, Instant.now(clock)).toMillis() >=
            tuning.maximumEventIntervalSeconds * 1000
        val events = FlyBuyCore.orders.openWithBeaconRegions
            .filter { it.order?.isLocationTracked == true }
            .filter { moved || stale || it.order!!.distanceFilteringDisabled }
            .map { orderAndRegions ->
                val order = orderAndRegions.order!!
                // Null when no collected beacon falls in the order's regions, which leaves all
                // three beacon fields of the event null.
                val beacon = scanAggregator.strongest(orderAndRegions.beaconRegions)
                OrderEventInfo(
                    orderId = order.id,
                    eventType = OrderEventType.LOCATION_UPDATE,
                    permissionState = FlyBuyCore.currentLocationPermissionState(),
                    latitude = location.latitude,
                    longitude = location.longitude,
                    accuracy = location.accuracy,
                    etaSeconds = EtaCalculator.calculateEta(location, order),
                    wrongSiteId = wrongSiteId(order, location),
                    beaconMajor = beacon?.first?.major?.toInt(),
                    beaconMinor = beacon?.first?.minor?.toInt(),
                    beaconRssi = beacon?.second
                )
            }
        // When nothing is sent, the old reference place and time stay, so small moves add up until
        // they pass the minimum distance, and beacons keep collecting.
        if (events.isNotEmpty()) {
            lastEventInstant = Instant.now(clock)
            lastEventLocation = location
            scanAggregator.clear()
        }
        return events
    }

    /** Another site whose geofence holds the location, when the order asks for the check. */
    private fun wrongSiteId(order: Order, location: Location): Int? {
        if (!order.wrongSiteDetectionEnabled) return null
        // A radius of zero or less on the order falls back to the default search radius.
        val radius = order.wrongSiteSearchRadius.takeIf { it > 0 }?.toFloat()
            ?: PickupDefaults.DEFAULTS.siteSearchRadiusMeters.toFloat()
        val region = CircularRegion(location.latitude, location.longitude, radius)
        // Blocks the calling thread until the fetch resumes; a null result means no wrong site.
        val sites = runBlocking { AsyncSitesFetch(service, region, null).fetch() } ?: return null
        return sites.firstOrNull { site ->
            site.id != order.site.id && site.geofence?.let { fence ->
                val meters = FloatArray(1)
                Location.distanceBetween(location.latitude, location.longitude, fence.latitude, fence.longitude, meters)
                // Inclusive, so a location exactly at the fence radius counts as inside. Sites
                // without a geofence or with the order's own site id never match, and when several
                // match, the first in the fetched list wins.
                meters[0] <= fence.radius
            } == true
        }?.id
    }
}
