package com.radiusnetworks.flybuy.api.model

/**
 * How often a Notify campaign may be shown.
 */
enum class NotifyRepeatability {
    daily,
    once
}
