package io.renbeza.client.meta.dispatch

import io.renbeza.client.meta.CallbackIds

/**
 * Helper class that translates a callback id to a [String] and checks if it is a final.
 */
object CallbackNameLookup {

    /**
     * This marks the absence of a callback id; it is not a real callback.
     */
    const val NO_CALLBACK_ID = -1

    /**
     * This is an internal id counted as final next to the public final ids.
     */
    const val INTERNAL_FINAL_ID = -221

    /**
     * Lookup of callback ID names.
     */
    private val NAMES = ConstantLookup<Int>(Int::class.javaObjectType, CallbackIds, CallbackNameLookup)

    /**
     * Converts a callback ID to a [String] name.
     */
    fun nameOf(callbackId: Int?, qualify: Boolean = false) = NAMES.format(callbackId, qualify)

    /**
     * Returns true if a callback ID is a final, marking the end of a request flow.
     */
    fun isFinal(callbackId: Int?) = callbackId == CallbackIds.CALLBACK_ON_AMOUNT || callbackId == CallbackIds.CALLBACK_ON_STORE || callbackId == INTERNAL_FINAL_ID || callbackId == CallbackIds.CALLBACK_ON_CREDENTIALS

}
