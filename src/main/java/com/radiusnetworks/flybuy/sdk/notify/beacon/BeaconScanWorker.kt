package com.radiusnetworks.flybuy.sdk.notify.beacon

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The periodic beacon scan from API 26: scans until the first result is processed, or for
 * SCAN_SECONDS at most.
 */
class BeaconScanWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    companion object {
        private const val SCAN_SECONDS = 10L
    }

    override fun doWork(): Result {
        val processed = CountDownLatch(1)
        if (BeaconScanner.startBeaconing(applicationContext) { processed.countDown() }) {
            processed.await(SCAN_SECONDS, TimeUnit.SECONDS)
            BeaconScanner.stopBeaconing(applicationContext)
        }
        return Result.success()
    }
}
