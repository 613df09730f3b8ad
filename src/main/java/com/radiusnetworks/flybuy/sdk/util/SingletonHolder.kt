package com.radiusnetworks.flybuy.sdk.util

/**
 * Base for a companion object that creates its class once, on the first getInstance call.
 */
open class SingletonHolder<out T, in A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T =
        instance ?: synchronized(this) {
            instance ?: creator(arg).also { instance = it }
        }

    /** For classes whose creator takes Unit. */
    @Suppress("UNCHECKED_CAST")
    fun getInstance(): T = getInstance(Unit as A)
}
