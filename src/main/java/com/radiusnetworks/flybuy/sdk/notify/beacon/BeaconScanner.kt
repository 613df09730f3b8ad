/*
 * Runs Bluetooth LE beacon scanning for notification campaigns that have not yet been triggered.
 * On API 26 and later, startScanning schedules a periodic WorkManager job and cancelScanWork
 * cancels it, both by one shared tag. On older versions, both send a start or stop extra to
 * BeaconService instead. startBeaconing turns the untriggered beacon campaigns into scan filters,
 * stores the caller's callback in pendingProcessedCallback and starts a low-power scan with the
 * shared scanCallback. stopBeaconing clears that callback and stops the scan.
 */
package com.radiusnetworks.flybuy.sdk.notify.beacon

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.radiusnetworks.flybuy.api.model.NotifyCampaignTargetingType
import com.radiusnetworks.flybuy.sdk.logging.logd
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.notify.model.NotifyBeaconRegion
import com.radiusnetworks.flybuy.sdk.util.hasBluetoothScanPermission
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking

/**
 * A singleton, so scanCallback and pendingProcessedCallback are shared by every caller, and only
 * the most recently stored processed callback is kept.
 */
internal object BeaconScanner {

    /**
     * Bluetooth scan callback. Campaigns which are not yet triggered which
     * have a matching beacon will have their notification published.
     */
    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            result?.let {
                this@BeaconScanner.logd(true, "Beacon scan result: $result")
                // Results that do not map to beacon identifiers end the let block here, but the
                // processed callback below still runs.
                val beaconIdentifiers = it.mapScanResult() ?: return@let
                val notifyOperation = NotifyManager.getInstance().notifyOperation

                // filter out campaigns that can't be triggered
                val notTriggeredCampaigns = notifyOperation.getUntriggeredBeaconCampaigns()
                    .mapNotNull { campaign ->
                        when (campaign.targetingType) {
                            // Site campaigns match any beacon seen, whatever its major or minor.
                            NotifyCampaignTargetingType.beacon_site -> campaign
                            NotifyCampaignTargetingType.beacon_area_of_interest -> {
                                // Area-of-interest campaigns without an id are dropped. The area
                                // lookup blocks the scan callback thread until it returns.
                                val aoiId = campaign.areaOfInterestId?.toInt() ?: return@mapNotNull null
                                // get the aoi and check to see if the major matches
                                val aoi = runBlocking { notifyOperation.getAreaOfInterestById(aoiId) }
                                // For example, an area with major 12 keeps its campaign only for a
                                // beacon whose major is 12.
                                return@mapNotNull if (aoi.major == beaconIdentifiers.major) campaign else null
                            }
                            else -> null
                        }
                    }

                // See if there is a site that we can display on the notification
                val site =
                    runBlocking { notifyOperation.getSiteByMinor(beaconIdentifiers.minor) }
                // Null when no site has this minor, and the notification is then shown without a
                // site id.
                val siteId = site?.id

                // publish notifications if the campaign has not been triggered before
                notTriggeredCampaigns.forEach { campaign ->
                    if (!notifyOperation.isCampaignTriggered(campaign.id)) {
                        // The campaign operation finishes before the notification is shown,
                        // because runBlocking waits for the coroutine.
                        runBlocking {
                            notifyOperation.campaignOperationCoroutine(campaign.id)
                        }
                        NotifyManager
                            .getInstance()
                            .showCampaignNotificationIfNotDeferred(
                                campaign.id,
                                siteId,
                                beaconIdentifiers.major,
                                beaconIdentifiers.minor
                            )
                    }
                }
            }

            // Invoked after every callback, including null or unmapped results, so the caller
            // learns that each result was handled.
            pendingProcessedCallback?.invoke()
        }
    }

    /**
     * Returns null without scan permission, so callers never touch the Bluetooth service in that
     * case.
     */
    fun getAdapter(context: Context): BluetoothAdapter? =
        if (context.hasBluetoothScanPermission()) {
            (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        } else {
            null
        }

    fun cancelScanWork(context: Context) {
        // API 26 (O) is the split between WorkManager scheduling and the older service path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // get() blocks until WorkManager returns the work list, and cancelling happens only
            // when some work carries the tag.
            if (WorkManager.getInstance(context)
                    .getWorkInfosByTag("FLYBUY_NOTIFY_BEACON_SCAN_WORK")
                    .get().isNotEmpty()
            ) {
                logd(true, "Stopping beacon scan worker...")
                WorkManager.getInstance(context).cancelAllWorkByTag("FLYBUY_NOTIFY_BEACON_SCAN_WORK")
            }
        } else {
            // ask the beacon service to stop scanning on older versions
            try {
                val intent = Intent(context, BeaconService::class.java)
                intent.putExtra(BeaconService.EXTRA_STOP_SCANNING, true)
                // The stop extra reaches the service through startService. Failures, such as
                // background start limits, are logged rather than thrown.
                context.startService(intent)
            } catch (e: Exception) {
                BeaconService.loge(true, e)
            }
        }
    }

    fun startScanning(context: Context) {
        // exit early since bluetooth scan permission is needed and beacon
        // campaigns need to be available for a scan to occur
        if (!context.hasBluetoothScanPermission()) return
        val notifyOperation = NotifyManager.getInstance().notifyOperation
        // Nothing is scheduled without permission or without campaigns left to trigger.
        if (notifyOperation.getUntriggeredBeaconCampaigns().isEmpty()) return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // only enqueue if there are not triggered beacon campaigns available
            if (notifyOperation.getUntriggeredBeaconCampaigns().isNotEmpty()) {
                logd(true, "Enqueuing beacon scan worker...")
                // REPLACE swaps any existing schedule for a new one. 900000 ms repeats every 15
                // minutes within a 5 minute (300000 ms) flex window, and an initial delay of 0
                // lets the first run start at once.
                WorkManager.getInstance(context)
                    .enqueueUniquePeriodicWork(
                        "FLYBUY_NOTIFY_BEACON_SCAN_WORK",
                        ExistingPeriodicWorkPolicy.REPLACE,
                        PeriodicWorkRequestBuilder<BeaconScanWorker>(
                            900000L, TimeUnit.MILLISECONDS,
                            300000L, TimeUnit.MILLISECONDS
                        )
                            .setInitialDelay(0, TimeUnit.MILLISECONDS)
                            .addTag("FLYBUY_NOTIFY_BEACON_SCAN_WORK")
                            .build()
                    )
            } else {
                logd(
                    true,
                    "No untriggered beacon campaigns. Skipping starting beacon scan worker."
                )
            }
        } else {
            // ask the beacon service to start scanning on older versions
            try {
                val intent = Intent(context, BeaconService::class.java)
                intent.putExtra(BeaconService.EXTRA_START_SCANNING, true)
                context.startService(intent)
            } catch (e: Exception) {
                BeaconService.loge(true, e)
            }
        }
    }

    /**
     * Set only when startBeaconing actually starts a scan, and cleared by stopBeaconing. It is
     * read after each scan result.
     */
    var pendingProcessedCallback: (() -> Unit)? = null

    /**
     * Starts beacon scan with filters based on the current beacon campaigns available.
     * @param processedCallback the callback that will be triggered after each scan result
     * has been processed.
     */
    fun startBeaconing(
        context: Context,
        processedCallback: () -> Unit
    ): Boolean {
        logd(true, "Starting beaconing...")
        val notifyOperation = NotifyManager.getInstance().notifyOperation
        val config = NotifyManager.getInstance().config
        // With no config or no beacon UUID, there are no regions and therefore no filters, so
        // startBeaconing returns false.
        val beaconUuid = config?.beaconUUID
        // gather beacon regions based on the current beacon campaigns
        val beaconRegions = if (config != null && beaconUuid != null) {
            notifyOperation.getUntriggeredBeaconCampaigns()
                .mapNotNull { campaign ->
                    when (campaign.targetingType) {
                        // Site campaigns get a region with a null major, while area campaigns
                        // below use their area's major.
                        NotifyCampaignTargetingType.beacon_site -> NotifyBeaconRegion(campaign.id, beaconUuid, null)
                        NotifyCampaignTargetingType.beacon_area_of_interest -> {
                            val areaOfInterestId =
                                campaign.areaOfInterestId?.toInt() ?: return@mapNotNull null
                            val major =
                                runBlocking { notifyOperation.getAreaOfInterestById(
                                    areaOfInterestId
                                ) }.major
                            NotifyBeaconRegion(campaign.id, beaconUuid, major)
                        }
                        else -> null
                    }
                }
        } else {
            listOf()
        }
        val scanFilters =
            beaconRegions.mapTo(ArrayList(beaconRegions.size), NotifyBeaconRegion::toScanFilter)
        val bluetoothAdapter = getAdapter(context)
        // Any failed condition returns false without storing the callback or starting a scan.
        return if (!context.hasBluetoothScanPermission() || scanFilters.isEmpty() || bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
            logd(true, "No permissions, beacon filters, or adapter disabled.")
            false
        } else {
            // Stored before startScan so that the very first result can invoke it.
            pendingProcessedCallback = processedCallback
            val scanSettings =
                ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build()
            bluetoothAdapter.bluetoothLeScanner.startScan(scanFilters, scanSettings, scanCallback)
            true
        }
    }

    fun stopBeaconing(context: Context) {
        logd(true, "Stopping beaconing...")
        pendingProcessedCallback = null
        // Stopping happens only when permission allows an adapter and that adapter is enabled;
        // otherwise it is silently skipped.
        getAdapter(context)?.takeIf { it.isEnabled }?.bluetoothLeScanner?.stopScan(scanCallback)
    }

}
