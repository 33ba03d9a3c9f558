/*
 * Gathers the numeric callback ids as constants and exposes them as a set that can be iterated and
 * tested with the in operator.
 */
package io.renbeza.client.meta

import io.renbeza.client.domain.unmodifiableSetOf

object CallbackIds : Iterable<Int> {

    const val CALLBACK_ON_SUCCESS = 100

    const val CALLBACK_ON_FAILURE = 110

    const val CALLBACK_ON_DISPOSE = 30

    const val CALLBACK_REQUEST_FOR = 10

    const val CALLBACK_ON_TARGETS = 5

    const val CALLBACK_ON_CAPABILITIES = 25

    const val CALLBACK_ON_CREDENTIALS = 210

    const val CALLBACK_ON_STORE = 220

    const val CALLBACK_ON_CONNECT = 20

    const val CALLBACK_ON_AMOUNT = 200

    const val CALLBACK_ON_REQUEST_OPTIONS = 310

    const val CALLBACK_ON_REQUEST = 300

    const val CALLBACK_ON_ABORT = 320

    const val CALLBACK_ON_PROCESSING = 330

    const val CALLBACK_ON_FINAL = 350

    const val CALLBACK_ON_COMPLETE = 340

    const val CALLBACK_ON_CARD_DATA = 335

    const val CALLBACK_ON_RESULT = 345

    /**
     * Built on first access. PUBLICATION lets racing threads each run the initializer, but only
     * one result is kept. A new constant above stays out of this set, and so fails contains, until
     * it is also listed here.
     */
    @JvmStatic
    val ids: Set<Int> by lazy(LazyThreadSafetyMode.PUBLICATION) {
        unmodifiableSetOf(
            CALLBACK_ON_TARGETS,
            CALLBACK_REQUEST_FOR,
            CALLBACK_ON_CONNECT,
            CALLBACK_ON_CAPABILITIES,
            CALLBACK_ON_DISPOSE,
            CALLBACK_ON_SUCCESS,
            CALLBACK_ON_FAILURE,
            CALLBACK_ON_AMOUNT,
            CALLBACK_ON_CREDENTIALS,
            CALLBACK_ON_STORE,
            CALLBACK_ON_REQUEST,
            CALLBACK_ON_REQUEST_OPTIONS,
            CALLBACK_ON_ABORT,
            CALLBACK_ON_PROCESSING,
            CALLBACK_ON_CARD_DATA,
            CALLBACK_ON_COMPLETE,
            CALLBACK_ON_RESULT,
            CALLBACK_ON_FINAL,
        )
    }

    /**
     * For example, 100 in CallbackIds is true, while 15 in CallbackIds is false because 15 is not
     * a listed id.
     */
    @JvmStatic
    operator fun contains(id: Int) : Boolean {
        return id in ids
    }

    override fun iterator(): Iterator<Int> {
        return ids.iterator()
    }

}
