package com.radiusnetworks.flybuy.sdk.pickup.service

import android.location.Location
import com.radiusnetworks.flybuy.sdk.FlyBuyCore

/**
 * Generates and dispatches the events for a location update.
 */
internal class LocationEventJob(private val service: PickupService, private val location: Location) {
    fun execute() {
        try {
            service.dispatchEvents(service.locationEventGenerator.generateEvents(location))
            // Scheduling happens only after dispatch succeeds, so any failure skips it and is
            // reported before being rethrown.
            service.scheduleNextLocationEvent()
        } catch (exception: Exception) {
            // Report any failure before rethrowing it
            FlyBuyCore.crashManager.reportCrash(exception)
            throw exception
        }
    }
}
