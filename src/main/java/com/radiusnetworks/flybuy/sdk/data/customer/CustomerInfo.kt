/*
 * Customer and vehicle details, all nullable; Order embeds them with prefix customer_.
 */
package com.radiusnetworks.flybuy.sdk.data.customer

data class CustomerInfo(
    val name: String?,
    val phone: String?,
    val carType: String?,
    val carColor: String?,
    val licensePlate: String?
)
