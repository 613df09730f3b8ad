/*
 * Wraps a BeaconService as a no-argument function that stops its scanning.
 */
package com.radiusnetworks.flybuy.sdk.notify.beacon

internal class BeaconServiceStopAction(val service: BeaconService) : () -> Unit {
    override fun invoke() {
        service.stopScanning()
    }
}
