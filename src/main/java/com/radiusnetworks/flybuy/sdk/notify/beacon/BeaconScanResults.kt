package com.radiusnetworks.flybuy.sdk.notify.beacon

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import com.radiusnetworks.flybuy.sdk.notify.model.NotifyBeaconRegion
import com.radiusnetworks.flybuy.sdk.pickup.service.asBeaconIdentifiers
import java.nio.ByteBuffer

/** Apple's company id, under which iBeacon frames are advertised. */
private const val IBEACON_MANUFACTURER_ID = 0x004C

internal data class ScannedBeacon(val major: Int, val minor: Int)

/**
 * The major and minor of an iBeacon result; null for any other advertisement.
 */
internal fun ScanResult.mapScanResult(): ScannedBeacon? =
    scanRecord?.getManufacturerSpecificData(IBEACON_MANUFACTURER_ID).asBeaconIdentifiers()
        ?.let { ScannedBeacon(it.major.toInt(), it.minor.toInt()) }

/**
 * Matches iBeacon frames of the region's UUID, and of its major and minor where they are set.
 */
internal fun NotifyBeaconRegion.toScanFilter(): ScanFilter {
    val data = ByteBuffer.allocate(22).put(0x02).put(0x15)
        .putLong(uuid.mostSignificantBits).putLong(uuid.leastSignificantBits)
        .putShort((major ?: 0).toShort()).putShort((minor ?: 0).toShort())
    val mask = ByteArray(22) { index ->
        when (index) {
            18, 19 -> if (major != null) -1 else 0
            20, 21 -> if (minor != null) -1 else 0
            else -> -1
        }
    }
    return ScanFilter.Builder().setManufacturerData(IBEACON_MANUFACTURER_ID, data.array(), mask).build()
}
