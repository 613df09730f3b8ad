/*
 * An order's pickup start and end; Order embeds it with prefix pickup_window_.
 */
package com.radiusnetworks.flybuy.sdk.data.room.domain

import org.threeten.bp.Instant

data class PickupWindow(
    val start: Instant?,
    val end: Instant?
)
