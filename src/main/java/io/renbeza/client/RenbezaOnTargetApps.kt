package io.renbeza.client

import android.content.Context
import androidx.annotation.AnyThread
import io.renbeza.client.meta.HandledThread

/**
 * Callback for custom Target handling, via [Renbeza.clientForTarget].
 */
public fun interface RenbezaOnTargetApps: CallbackMethod {

    /**
     * Invoked with the found target apps, the options to use are passed to [callback].
     *
     * @param targetApps set of found Renbeza target apps
     */
    @HandledThread
    public fun onTargets(
            context: Context,
            targetApps: Set<RenbezaTargetApp>,
            @AnyThread
            callback: RenbezaOnTargetsCallback
    )

}
