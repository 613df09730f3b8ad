package com.radiusnetworks.flybuy.sdk.data.app

import com.radiusnetworks.flybuy.sdk.data.notify.NotifyConfig

/**
 * The SDK configuration served by the FlyBuy server.
 */
data class SdkConfig(
    val notifyMaxSites: Int? = null,
    val notifyConfig: NotifyConfig? = null,
    val etaConfig: EtaConfig? = null
)

/**
 * How long a calculated ETA is cached.
 */
data class EtaConfig(
    val minimumETACacheInterval: Int,
    val cacheFilterETASecondsMultiplier: Double
)
