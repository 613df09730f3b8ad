/*
 * Turns BLE scan results into beacon identifiers, records each with its RSSI in the scan
 * aggregator, and regenerates order events from the last known location when the last event is at
 * least five seconds old. Each scan result ends in a call to dispatchEvents, which gets null when
 * no events were generated.
 */
package com.radiusnetworks.flybuy.sdk.pickup.service

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import com.radiusnetworks.flybuy.sdk.data.beacons.BeaconIdentifiers
import com.radiusnetworks.flybuy.sdk.data.order.OrderEventInfo
import java.nio.ByteBuffer
import java.util.UUID
import org.threeten.bp.Instant

/**
 * A basic Ble scanner callback
 */
internal class BeaconScanCallback(private val service: PickupService) : ScanCallback() {
    override fun onScanResult(callbackType: Int, result: ScanResult?) {
        super.onScanResult(callbackType, result)
        service.locationEventGenerator.let { generator ->
            var events: List<OrderEventInfo>? = null
            result?.also { scanResult ->
                // An advertisement without manufacturer data has an empty set, and no identifiers.
                val identifiers =
                    scanResult.scanRecord?.manufacturerSpecificData?.takeIf { it.size() > 0 }?.valueAt(0)
                        .asBeaconIdentifiers()
                identifiers?.let {
                    generator.scanAggregator.addScan(it, scanResult.rssi)
                    // With the last event 7 s ago, now minus 5 s is not before it, so this is
                    // true; with the last event 3 s ago it is false.
                    val isLocationDelayed =
                        !Instant.now(generator.clock).minusSeconds(5).isBefore(generator.lastEventInstant)
                    val location = generator.lastLocation
                    if (isLocationDelayed && location != null) {
                        events = generator.generateEvents(location)
                    }
                }
            }

            service.dispatchEvents(events)
        }
    }
}

/**
 * Reads a UUID from bytes 2-17, two big-endian unsigned 16-bit values from bytes 18-21
 * and a final byte from byte 22 of the manufacturer data.
 */
internal fun ByteArray?.asBeaconIdentifiers(): BeaconIdentifiers? {
    // The record must reach index 22, so 23 bytes is the minimum length.
    if (this == null || size < 23) return null
    val uuidBytes = ByteArray(16)
    // Bytes 0 and 1 are skipped and not read.
    System.arraycopy(this, 2, uuidBytes, 0, 16)
    val buffer = ByteBuffer.wrap(uuidBytes)
    val mostSignificantBits = buffer.long
    val leastSignificantBits = buffer.long
    val uuid = UUID(mostSignificantBits, leastSignificantBits)
    // Byte 18 is the high byte, so bytes 0x01 and 0x02 give 2 + 256 * 1 = 258.
    val major = this[19].toUByte().toUInt() + 256u * this[18].toUByte().toUInt()
    val minor = this[21].toUByte().toUInt() + 256u * this[20].toUByte().toUInt()
    return BeaconIdentifiers(uuid, major, minor, this[22])
}
