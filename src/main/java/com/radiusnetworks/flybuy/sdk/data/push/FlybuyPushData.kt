package com.radiusnetworks.flybuy.sdk.data.push

/**
 * The FlyBuy part of a push message that the app received.
 */
data class FlybuyPushData(
    val messageType: String? = null,
    val forceSyncNotifyCampaigns: Boolean? = null
)
