package com.radiusnetworks.flybuy.sdk.data.common

/**
 * The kind of keyboard offered for an order's spot identifier.
 */
enum class InputType {
    TEXT,
    NUMERIC
}
