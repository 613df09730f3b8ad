package com.radiusnetworks.flybuy.sdk.data.common

/**
 * An error reported to a callback of the SDK.
 */
open class SdkError(val description: String?, val cause: Throwable? = null) {
    override fun toString(): String = "${javaClass.simpleName}($description)"
}

fun Exception.toSdkError(): SdkError = SdkError(message ?: javaClass.simpleName, this)
