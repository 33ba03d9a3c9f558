package unnamed

import android.os.Looper
import io.renbeza.client.meta.keys.c
import io.renbeza.client.meta.keys.d
import io.renbeza.client.meta.keys.o
import io.renbeza.client.meta.message.n
import io.renbeza.client.meta.message.q
import io.renbeza.client.meta.message.r
import io.renbeza.client.meta.message.s

/**
 * Helper object for [r] — provides its default values.
 */
object PaymentRequestDefaults {
    /** Returns no Looper by default. */
    @JvmStatic
    fun getLooper(handler: r): Looper? = null

    /** Returns timeout in milliseconds for the request. */
    @JvmStatic
    fun getTimeoutMillis(handler: r): Long = 60_000L

    /** Returns no [s] by default. */
    @JvmStatic
    fun getRetryPolicy(handler: r): s? = null

    /** Whether secure mode is enabled; off by default. */
    @JvmStatic
    fun isSecureMode(handler: r): Boolean = false

    /** Whether offline mode is allowed; off by default. */
    @JvmStatic
    fun isOfflineAllowed(handler: r): Boolean = false

    /** Builds the [q] for the given [n], or null when none applies. */
    @JvmStatic
    fun buildRequestOptions(handler: r, moduleId: n): q? =
        when (moduleId) {
            // Only this branch takes its last argument from the handler; the other four-argument
            // branches fix it at false.
            d.a.j() ->
                q(
                    "__2f956a1fc17ee5de44e2ce612faeffad__", false, true, handler.f()
                )

            d.a.i() ->
                q("__02187f060a826b93f53b30aa0b624fde__", false, true, false)

            // This uses the same string as the branch below, but through the four-argument form
            // with the third argument false.
            c.a.s() ->
                q("__dedc340817b1cb17fd78dc4a34ed84af__", false, false, false)

            // Both keys give the same result, built with the two-argument form of q.
            c.a.j(),
            o.a.k() ->
                q("__dedc340817b1cb17fd78dc4a34ed84af__", false)

            // matched by the c() value, not by equality
            else ->
                if (moduleId.c() == d.a.o().c() || moduleId.c() == d.a.n().c()) {
                    // Either of the two keys gives the same options.
                    q("__1f65cd2bb92e5811210bb1a6916c2e2a__", false, true, false)
                } else {
                    // Any module id not matched above gets no options, and callers must handle the
                    // null.
                    null
                }
        }
}
