package com.radiusnetworks.flybuy.sdk.data.room.domain

import android.location.Location
import androidx.room.Embedded
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.pickup_config.PickupConfig

/**
 * A pickup site, as the server serves it and as it is embedded in an order.
 */
data class Site(
    val id: Int,
    val name: String?,
    val phone: String?,
    val streetAddress: String?,
    val fullAddress: String?,
    val locality: String?,
    val region: String?,
    val country: String?,
    val postalCode: String?,
    val latitude: String?,
    val longitude: String?,
    val coverPhotoUrl: String?,
    val iconUrl: String?,
    val instructions: String?,
    val description: String?,
    val partnerIdentifier: String?,
    @Embedded(prefix = "geofence_") val geofence: CircularRegion?,
    val wrongSiteArrivalRadius: Double,
    val operationalStatus: String?,
    val prearrivalSeconds: Int,
    val pickupConfig: PickupConfig?
) {
    /** The site's position, or null when its coordinates are missing. */
    val location: Location?
        get() {
            val lat = latitude?.toDoubleOrNull() ?: return null
            val lng = longitude?.toDoubleOrNull() ?: return null
            return Location("site").apply { latitude = lat; longitude = lng }
        }
}
