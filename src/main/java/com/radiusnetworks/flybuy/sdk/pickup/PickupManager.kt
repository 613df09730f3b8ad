package com.radiusnetworks.flybuy.sdk.pickup

import android.content.Context
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.util.SingletonHolder

/**
 * Location tracking for the customer's open orders. configure runs after FlyBuyCore.configure,
 * on the main thread.
 */
class PickupManager private constructor(unit: Unit) {
    companion object : SingletonHolder<PickupManager, Unit>(::PickupManager)

    internal lateinit var applicationContext: Context

    fun configure(context: Context) {
        applicationContext = context.applicationContext
        FlyBuyCore.orders.addOpenOrdersChangeListener { updateLocationTracking() }
        updateLocationTracking()
    }

    /** The app calls this when the user changed the location permission. */
    fun onPermissionChanged() = updateLocationTracking()
}
