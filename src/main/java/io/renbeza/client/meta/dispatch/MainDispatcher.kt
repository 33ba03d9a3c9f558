/*
 * Schedules and cancels work on the main looper through one lazily created TrackedHandler shared
 * by all callers. postDelayed skips scheduling for absent or negative delays and otherwise returns
 * the posted Runnable, which cancel can later remove.
 */
package io.renbeza.client.meta.dispatch

import android.os.Looper
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.util.Named
import io.renbeza.client.meta.util.postDelayed
import kotlin.LazyThreadSafetyMode.PUBLICATION

internal object MainDispatcher : Named {

    override val name: String = NAME

    private val mainThreadIdLazy = lazy(PUBLICATION) {
        Looper.getMainLooper().thread.id
    }

    val mainThreadId: Long
        get() = mainThreadIdLazy.value

    private val handlerLazy = lazy { TrackedHandler(name, Looper.getMainLooper(), false, false) }

    val handler: TrackedHandler
        get() = handlerLazy.value

    @AnyThread
    fun postDelayed(delay: Long?, log: Log2? = null, name: String? = null, @MainThread block: () -> Unit): Runnable? {
        // A null return means nothing was scheduled; a delay of zero still posts.
        return if (delay == null || delay < 0)
            null
        else
            handler.postDelayed(delay, log, name, block = block)
    }

    @AnyThread
    fun cancel(runnable: Runnable) {
        handler.removeCallbacksAndMessages(runnable)
    }

    @AnyThread
    fun cancelAll() {
        // Removes only entries whose token is the NAME string, not every pending message on the
        // main looper.
        handler.removeCallbacksAndMessages(NAME)
    }

    const val NAME = "main"

    override fun toString(): String {
        return NAME
    }
}
