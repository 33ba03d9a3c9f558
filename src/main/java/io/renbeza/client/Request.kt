package io.renbeza.client

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.os.PersistableBundle
import androidx.annotation.AnyThread
import androidx.annotation.CheckResult
import io.renbeza.client.meta.DelicateRenbezaApi
import io.renbeza.client.meta.keys.BundleExtras
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * Defines an initiated client request, ie. an issued [Action].
 *
 * @see Manager
 * @see Action
 */
interface Request : Chunkable, LogProvider, Output {

    /**
     * Identifies the request.
     */
    val id: String

    /**
     * A log instance bound to the current request.
     *
     * @see [Logger]
     */
    override val log: Logger

    /**
     * The associated action that created this request.
     *
     * @see [Action]
     */
    val action: Action<*>

    /**
     * The associated action, typed as required by the caller.
     */
    fun <R, T : Action<R>> action(): T

    /**
     * The associated request options.
     *
     * @see [RequestOptions]
     */
    val options: RequestOptions

    /**
     * The associated request options, typed as required by the caller.
     */
    fun <T : RequestOptions> options(): T

    /**
     * The state of this request.
     */
    val state: RequestState

    /** The request code assigned to this request, if any. */
    val requestCode: Long?

    /** The transaction request ID, if any. */
    val transactionRequestId: String?

    /**
     * Whether the action of this request must remain in background.
     */
    val mustRemainInBackground: Boolean

    /**
     * The timestamp of creation.
     */
    val created: Long

    /**
     * The timestamp of last update.
     */
    val updated: Long

    /**
     * The timestamp of processing, if processed.
     */
    val processed: Long?

    /**
     * The duration of the request, if known.
     */
    val duration: Long?

    /**
     * The timestamp of the abort attempt, if any.
     */
    val abortAttempted: Long?

    /**
     * The callback currently being dispatched, if any.
     */
    val dispatchingCallback: Int?

    /**
     * The associated manager implementation.
     */
    val manager: Manager<out Action<*>>

    /**
     * Whether this request is read-only.
     */
    val readOnly: Boolean

    /**
     * The capabilities associated with the action.
     *
     * See [Capabilities] for further details.
     */
    val capabilities: Capabilities

    /**
     * Whether the request is immutable.
     */
    override fun immutable(): Boolean

    /**
     * Process the request.
     *
     * @return `true` if processing was initiated, and `false` otherwise.
     */
    @AnyThread
    fun process(): Boolean

    @AnyThread
    override fun processChunk(current: ChunkedList.Chunk): Boolean

    /**
     * Aborts the request.
     *
     * @param detailedCode The detailed code describing the abort.
     * @param reason The optional reason for the abort.
     * @return `true` if abortion was attempted.
     */
    @AnyThread
    @CheckResult
    @DelicateRenbezaApi
    fun abort(detailedCode: Int, reason: String?): Boolean

    /**
     * Aborts the request.
     *
     * @param detailedCode The detailed code describing the abort.
     * @param reason The optional reason for the abort.
     * @param onAbort The callback to be invoked upon abortion completion.
     * @return `true` if abortion was attempted.
     */
    @AnyThread
    @CheckResult
    @DelicateRenbezaApi
    fun abort(detailedCode: Int, reason: String?, onAbort: RequestHandlerOnAbort?): Boolean

    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T?

    /**
     * Extra keys and helpers for reading them from intents and bundles, honouring a maximum age.
     */
    companion object Extras {
        // Keys of the extras carried on intents and bundles; the helpers below read values stored
        // under these names.
        const val EXTRA_APP_ID = "RENBEZA_APP_ID"
        const val EXTRA_LOCALE = "RENBEZA_LOCALE"
        const val EXTRA_POS_DATA = "RENBEZA_POS_DATA"
        const val EXTRA_REQUEST_ID = "RENBEZA_REQUEST_ID"
        const val EXTRA_REQUEST_STATE = "RENBEZA_REQUEST_STATE"
        const val EXTRA_SUPPORT_CODE = "RENBEZA_CODE"
        const val EXTRA_TIME = "RENBEZA_TIME"
        const val EXTRA_TOKEN = "RENBEZA_TOKEN"

        // Age of the extras in the given unit, or null when the intent or its extras are null.
        // Delegates to the bundle overload.
        @JvmStatic
        @JvmOverloads
        fun Intent?.age(unit: TimeUnit = TimeUnit.MINUTES): Long? =
            this?.extras.age(unit)

        // Age of the bundle in the given unit, computed by BundleExtras.elapsedSince; null for a null bundle.
        @JvmStatic
        @JvmOverloads
        fun Bundle?.age(unit: TimeUnit = TimeUnit.MINUTES): Long? =
            with(BundleExtras) { this@age.elapsedSince(unit) }

        // Reads a nested PersistableBundle from the intent extras, honouring the same maximum age
        // as the bundle overload; a null intent yields null.
        @JvmStatic
        @JvmOverloads
        fun Intent?.getBundle(name: String, maxAge: Long = 2, unit: TimeUnit = TimeUnit.MINUTES): PersistableBundle? =
            this?.extras.getBundle(name, maxAge, unit)

        // Returns null when the value is absent or is a Parcelable of another type, since the cast
        // is safe. The lambda only runs when BundleExtras accepts the bundle within maxAge, which
        // defaults to 2 minutes.
        @JvmStatic
        @JvmOverloads
        fun Bundle?.getBundle(name: String, maxAge: Long = 2, unit: TimeUnit = TimeUnit.MINUTES): PersistableBundle? =
            with(BundleExtras) { this@getBundle.readIfWithin(maxAge, unit) { getParcelable<Parcelable>(name) as? PersistableBundle } }

        // Intent variant of the Long reader; a null intent or null extras yields null.
        @JvmStatic
        @JvmOverloads
        fun Intent?.getLong(name: String, maxAge: Long = 2, unit: TimeUnit = TimeUnit.MINUTES): Long? =
            this?.extras.getLong(name, maxAge, unit)

        // Any stored Number is widened or narrowed to Long, so an Int or Double extra is accepted;
        // for example 42 stored as Int reads as 42L and 2.9 reads as 2L. A non-numeric value gives
        // null.
        @JvmStatic
        @JvmOverloads
        fun Bundle?.getLong(name: String, maxAge: Long = 2, unit: TimeUnit = TimeUnit.MINUTES): Long? =
            with(BundleExtras) { this@getLong.readIfWithin(maxAge, unit) { (get(name) as? Number)?.toLong() } }

        // Intent variant of the String reader, subject to the same age check.
        @JvmStatic
        @JvmOverloads
        fun Intent?.getString(name: String, maxAge: Long = 2, unit: TimeUnit = TimeUnit.MINUTES): String? =
            this?.extras.getString(name, maxAge, unit)

        // Returns null for a missing key or a bundle older than maxAge in unit, for example older
        // than 2 minutes by default.
        @JvmStatic
        @JvmOverloads
        fun Bundle?.getString(name: String, maxAge: Long = 2, unit: TimeUnit = TimeUnit.MINUTES): String? =
            with(BundleExtras) { this@getString.readIfWithin(maxAge, unit) { getString(name) } }

        // Describes the intent extras within the age limit; set includePosData to false to leave
        // POS data out of the text.
        @JvmStatic
        @JvmOverloads
        fun Intent?.toString(maxAge: Long = 2, unit: TimeUnit = TimeUnit.MINUTES, includePosData: Boolean = true): String? =
            this?.extras.toString(maxAge, unit, includePosData)

        // Text built by BundleExtras.formatRequest; null for a null bundle.
        @JvmStatic
        @JvmOverloads
        fun Bundle?.toString(maxAge: Long = 2, unit: TimeUnit = TimeUnit.MINUTES, includePosData: Boolean = true): String? =
            with(BundleExtras) { this@toString.formatRequest(maxAge, unit, includePosData) }
    }

}
