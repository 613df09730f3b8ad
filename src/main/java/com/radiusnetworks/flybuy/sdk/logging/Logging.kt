package com.radiusnetworks.flybuy.sdk.logging

import android.util.Log

/**
 * Logging helpers usable on any receiver; the tag is the receiver's class name. [internal] marks
 * messages about the SDK's own workings.
 */
fun Any.logv(internal: Boolean, message: String) = log(Log.VERBOSE, internal, message)

fun Any.logd(internal: Boolean, message: String) = log(Log.DEBUG, internal, message)

fun Any.loge(internal: Boolean, message: String) = log(Log.ERROR, internal, message)

fun Any.loge(internal: Boolean, throwable: Throwable) =
    log(Log.ERROR, internal, Log.getStackTraceString(throwable))

private fun Any.log(priority: Int, internal: Boolean, message: String) {
    val tag = javaClass.name.substringAfterLast('.')
    Log.println(priority, tag, if (internal) "[internal] $message" else message)
}
