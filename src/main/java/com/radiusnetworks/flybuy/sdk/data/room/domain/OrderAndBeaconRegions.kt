package com.radiusnetworks.flybuy.sdk.data.room.domain

/**
 * An order with its beacon regions, as BeaconRegionDao reads them.
 */
class OrderAndBeaconRegions {
    @JvmField
    var order: Order? = null

    var beaconRegions: List<BeaconRegion> = emptyList()
}
