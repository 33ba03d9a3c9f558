package io.renbeza.client

import androidx.annotation.AnyThread

/**
 * Passing `null` hands back no options to use for the discovered targets.
 */
public fun interface RenbezaOnTargetsCallback {

    /**
     * Options to be used, or `null`.
     */
    @AnyThread
    public operator fun invoke(options: ClientOptions?)

}
