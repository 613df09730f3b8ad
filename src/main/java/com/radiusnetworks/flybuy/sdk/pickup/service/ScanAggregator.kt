package com.radiusnetworks.flybuy.sdk.pickup.service

import com.radiusnetworks.flybuy.sdk.data.beacons.BeaconIdentifiers
import com.radiusnetworks.flybuy.sdk.data.room.domain.BeaconRegion
import java.util.concurrent.ConcurrentHashMap

/**
 * The strongest signal of each beacon seen since the last events.
 */
internal class ScanAggregator {
    private val scans = ConcurrentHashMap<BeaconIdentifiers, Int>()

    fun addScan(identifiers: BeaconIdentifiers, rssi: Int) {
        scans.merge(identifiers, rssi, ::maxOf)
    }

    /** The strongest beacon in one of the regions, with its signal. */
    fun strongest(regions: List<BeaconRegion>): Pair<BeaconIdentifiers, Int>? =
        scans.entries.filter { (beacon, _) -> regions.any { it.contains(beacon) } }
            .maxByOrNull { it.value }?.toPair()

    fun clear() = scans.clear()

    private fun BeaconRegion.contains(beacon: BeaconIdentifiers) =
        uuid == beacon.uuid && (major == null || major == beacon.major.toInt()) &&
            (minor == null || minor == beacon.minor.toInt())
}
