/*
 * Runs a location loop on the main looper. Each read checks that some open order is tracked, asks
 * the fused provider for its last location and hands a found location to a job on a single worker
 * thread; a missing location reschedules the read after the interval. Start commands begin the
 * loop and the beacon scan at most once each. Destruction cancels pending reads, stops a scan it
 * started and shuts the worker down.
 */
package com.radiusnetworks.flybuy.sdk.pickup.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.google.android.gms.location.LocationServices
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.data.order.OrderEventInfo
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.data.room.domain.locationTrackingDeferred
import com.radiusnetworks.flybuy.sdk.notify.beacon.BeaconScanner
import com.radiusnetworks.flybuy.sdk.pickup.data.PickupDefaults
import java.util.concurrent.Executors

/** An order that the service tracks now: tracking is enabled and not deferred. */
internal val Order.isLocationTracked: Boolean
    get() = locationTrackingEnabled && !locationTrackingDeferred

/** The pickup helpers' name for the location service. */
internal typealias PickupService = LocationService

/**
 * Tracks the device while open orders ask for it: reads the location every
 * locationIntervalSeconds and, where the orders have beacon regions, scans for beacons.
 * Stops itself when no tracked order is left.
 */
class LocationService : Service() {
    internal val locationEventGenerator = LocationEventGenerator(this)
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One thread, so event jobs run one after another and never on the main looper.
     */
    private val worker = Executors.newSingleThreadExecutor()
    private val scanCallback = BeaconScanCallback(this)
    private var tracking = false
    private var scanning = false

    /**
     * Read again on each use; null when there is no adapter or Bluetooth is off.
     */
    private val leScanner get() = BeaconScanner.getAdapter(this)?.takeIf { it.isEnabled }?.bluetoothLeScanner

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!tracking) {
            tracking = true
            readLocation()
        }
        // If no scanner is available, scanning stays false, so a later start command tries again.
        if (!scanning && FlyBuyCore.orders.openWithBeaconRegions.any { it.beaconRegions.isNotEmpty() }) {
            leScanner?.let {
                it.startScan(scanCallback)
                scanning = true
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        if (scanning) leScanner?.stopScan(scanCallback)
        // Jobs already queued still run; new ones are refused.
        worker.shutdown()
        super.onDestroy()
    }

    internal fun dispatchEvents(events: List<OrderEventInfo>?) = OrderEventsDispatch(events).dispatch()

    internal fun scheduleNextLocationEvent() {
        // Posts on the same handler that onDestroy clears, so a destroyed service gets no further
        // reads.
        handler.postDelayed(::readLocation, (PickupDefaults.DEFAULTS.locationIntervalSeconds * 1000).toLong())
    }

    private fun readLocation() {
        // Checked before every read, so the service ends as soon as no open order is tracked.
        if (FlyBuyCore.orders.open.none { it.isLocationTracked }) {
            stopSelf()
            return
        }
        LocationServices.getFusedLocationProviderClient(this).lastLocation.addOnSuccessListener { location ->
            if (location == null) {
                scheduleNextLocationEvent()
            } else {
                worker.execute { LocationEventJob(this, location).execute() }
            }
        }
    }
}
