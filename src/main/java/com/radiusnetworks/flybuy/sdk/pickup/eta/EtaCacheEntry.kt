package com.radiusnetworks.flybuy.sdk.pickup.eta

import org.threeten.bp.Instant

/**
 * The last ETA of one order and how long it stays fresh.
 */
internal data class EtaCacheEntry(
    var etaSeconds: Int? = null,
    var calculatedAt: Instant? = null,
    var cacheSeconds: Int = 0,
    var failed: Boolean = false
)
