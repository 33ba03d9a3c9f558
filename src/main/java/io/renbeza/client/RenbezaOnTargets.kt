package io.renbeza.client

import android.content.Context
import androidx.annotation.AnyThread
import io.renbeza.client.meta.HandledThread

/**
 * Callback for custom Target handling, via [Renbeza.clientForTarget].
 */
public interface RenbezaOnTargets: RenbezaOnTargetApps {

    /**
     * Invoked with the found targets, the options to use are passed to [callback].
     *
     * @param targets map of found Renbeza targets
     */
    @HandledThread
    public fun onTargets(
            context: Context,
            targets: Map<String, RenbezaTarget>,
            @AnyThread
            callback: RenbezaOnTargetsCallback
    )

    /**
     * Invoked with the found target apps, the options to use are passed to [callback].
     *
     * @param targetApps set of found Renbeza target apps
     */
    @HandledThread
    override fun onTargets(
        context: Context,
        targetApps: Set<RenbezaTargetApp>,
        @AnyThread
        callback: RenbezaOnTargetsCallback
    )

}
