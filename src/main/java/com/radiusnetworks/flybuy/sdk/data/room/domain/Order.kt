package com.radiusnetworks.flybuy.sdk.data.room.domain

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.radiusnetworks.flybuy.sdk.data.common.InputType
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo
import org.threeten.bp.Instant

/**
 * An open order of the customer, stored in the `orders` table.
 */
@Entity(tableName = "orders")
data class Order(
    @PrimaryKey val id: Int,
    val type: String?,
    val createdAt: Instant?,
    val arrivedAt: Instant?,
    val updatedAt: Instant?,
    val redeemedAt: Instant?,
    val customerState: String?,
    val state: String?,
    val etaAt: Instant?,
    val displayName: String?,
    val displayDetail: String?,
    val partnerIdentifier: String?,
    val partnerIdentifierForCustomer: String?,
    val partnerIdentifierForCrew: String?,
    val redemptionCode: String?,
    val customerId: String?,
    @Embedded(prefix = "pickup_window_") val pickupWindow: PickupWindow?,
    val pickupType: String?,
    @Embedded(prefix = "site_") val site: Site,
    @Embedded(prefix = "customer_") val customer: CustomerInfo?,
    val customerRatingValue: Int?,
    val customerRatingComments: String?,
    val pushToken: String?,
    val alwaysShowVehicleInfoFields: Boolean,
    val customerNameEditingEnabled: Boolean,
    val pickupTypeSelectionEnabled: Boolean,
    val requireVehicleInfoIfVisible: Boolean,
    val curbsideLocalizedString: String?,
    val pickupLocalizedString: String?,
    val locationTrackingEnabled: Boolean,
    val projectAccentColor: String?,
    val projectAccentTextColor: String?,
    val spotIdentifier: String?,
    val spotIdentifierEntryEnabled: Boolean,
    val spotIdentifierInputType: InputType?,
    val wrongSiteDetectionEnabled: Boolean,
    val distanceFilteringDisabled: Boolean,
    val wrongSiteSearchRadius: Double,
    val wrongSiteId: Int?,
    val handoffVehicleLocation: String?
)

/**
 * Tracking waits until the customer has to leave: the pickup window's start less the site's
 * prearrival time.
 */
val Order.locationTrackingDeferred: Boolean
    get() = pickupWindow?.start?.minusSeconds(site.prearrivalSeconds.toLong())
        ?.isAfter(Instant.now()) == true
