package com.radiusnetworks.flybuy.sdk.data.beacons

import java.util.UUID

/**
 * The identifiers of an iBeacon advertisement.
 */
data class BeaconIdentifiers(
    val uuid: UUID,
    val major: UInt,
    val minor: UInt,
    val txPower: Byte
)
