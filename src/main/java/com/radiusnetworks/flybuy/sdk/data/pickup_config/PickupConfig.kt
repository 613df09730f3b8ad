package com.radiusnetworks.flybuy.sdk.data.pickup_config

/**
 * A site's pickup settings, stored as JSON with the site.
 */
class PickupConfig
