/*
 * Holds a single shared PickupTuning instance built from four fixed arguments.
 */
package com.radiusnetworks.flybuy.sdk.pickup.data

internal object PickupDefaults {
    val DEFAULTS =
        PickupTuning(
            250, 1.0f, 100, 3.0f
        )
}
