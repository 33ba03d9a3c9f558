/*
 * Holds one request failure, with its status codes, origin tier, message, request identity,
 * attached value and cause, and turns it into a FailureException or into text, JSON, CSV or bundle
 * output. All secondary constructors lead to the primary one: the Int forms map raw numbers
 * through createFailure, and the copy form flips the origin. The companion's from maps exceptions
 * and other reasons to failures with fixed codes, then stamps the request envelope and request
 * code on the result. Callback id, value, failure info, envelope and error stay mutable after
 * construction, so output reflects the latest setter calls. The FailureException is cached when
 * first built, and a stored error has its stack trace cleaned on first read.
 */
package io.renbeza.client.meta.dispatch

import android.os.PersistableBundle
import android.os.RemoteException
import io.renbeza.client.Failure
import io.renbeza.client.FailureException
import io.renbeza.client.Failures
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.Request
import io.renbeza.client.Tier
import io.renbeza.client.meta.message.Envelope
import io.renbeza.client.meta.message.InvalidDataException
import io.renbeza.client.meta.message.MessageException
import io.renbeza.client.meta.message.ProtocolMismatch
import io.renbeza.client.meta.message.RemoteException2
import io.renbeza.client.meta.message.TimeoutNotice
import io.renbeza.client.meta.message.idCodeOf
import io.renbeza.client.meta.util.formatNamed
import kotlin.LazyThreadSafetyMode
import java.util.Objects
import io.renbeza.client.delegate
import io.renbeza.client.notAvailable
import io.renbeza.client.rootCause

/**
 * Indicates the failure of or reason why a request failed.
 */
class FailureImpl internal constructor(
    val id: String? = null,
    requestId: Envelope? = null,
    requestCode: Long? = null,
    callbackId: Int? = null,
    code: ResultCode = defaultFailure(),
    detailedCode: ResultCode? = null,
    var severity: Int = 0,
    origin: Tier = Tier.LOCAL,
    version: String = describeClient(),
    message: String? = null,
    error: Throwable? = null,
    val unmarshalled: Boolean = false,
    failureMessage: ErrorInfo? = null
) : Failure {

    /**
     * Copies [failure], moving a local origin to remote and any other origin to local.
     */
    internal constructor(
        failure: FailureImpl
    ) : this(
        id = failure.id,
        requestId = failure.envelope,
        requestCode = failure.requestCode,
        callbackId = failure.callbackId,
        code = failure.codes.code,
        detailedCode = failure.codes.detailedCode,
        severity = failure.severity,
        origin = if (failure.origin == Tier.LOCAL) Tier.REMOTE else Tier.LOCAL,
        version = failure.version,
        message = failure.message,
        error = failure.asFailureException(),
        unmarshalled = false,
        failureMessage = failure.failureInfo
    ) {
        // The primary constructor takes no value, so the copy carries the value over after
        // construction.
        setValue(failure.value)
    }

    /**
     * Takes raw Int codes, mapping code through createFailure and detailedCode through
     * createFailureFromCode; unmarshalled is always false here.
     */
    internal constructor(
        id: String? = null,
        requestId: Envelope? = null,
        requestCode: Long? = null,
        callbackId: Int? = null,
        code: Int,
        detailedCode: Int? = null,
        severity: Int = 0,
        origin: Tier = Tier.LOCAL,
        version: String = describeClient(),
        message: String? = null,
        error: Throwable? = null,
        failureMessage: ErrorInfo? = null
    ) : this(
        id = id,
        requestId = requestId,
        requestCode = requestCode,
        callbackId = callbackId,
        code = createFailure(code),
        detailedCode = createFailureFromCode(detailedCode),
        severity = severity,
        origin = origin,
        version = version,
        message = message,
        error = error,
        unmarshalled = false,
        failureMessage = failureMessage
    )

    /** The form that names the error its [cause]; [cause] is required so that it is told apart from the one above. */
    internal constructor(code: Int, detailedCode: Int?, message: String?, cause: Throwable?) :
        this(code = code, detailedCode = detailedCode, message = message, error = cause)

    override val origin: Tier = origin

    override val version: String = version

    /**
     * Pairs code and detailed code; the code and detailedCode getters read their numbers from it.
     */
    internal val codes: StatusCode = StatusCode(code, detailedCode)

    /**
     * Written only through markBusy.
     */
    internal var busy: Boolean = false

    /**
     * A null or blank message falls back to summarize; for example envelope E with request code 42
     * gives "<tier>:<codes> E:42".
     */
    override val message: String = if (message != null && !message.isBlank()) message else summarize(
        requestId,
        requestCode,
        id,
        codes,
        origin,
        callbackId
    )

    /**
     * Mutable backing for callbackId; withCallbackId decides when it may be replaced.
     */
    private var callbackIdValue: Int? = callbackId

    private var failureInfo: ErrorInfo? = failureMessage

    /**
     * Replaced by from, which can clear it by passing null; requestId exposes only its name.
     */
    internal var envelope: Envelope? = requestId

    private var requestCodeValue: Long? = requestCode

    /**
     * Stays true until error is first read, and causedBy sets it again, so cleanStackTrace runs
     * once for each newly assigned error.
     */
    @Volatile
    private var errorPending = true

    private var errorValue: Throwable? = error

    private var valueField: Any? = null

    private var failureException: FailureException? = null

    /**
     * With PUBLICATION, concurrent first reads may each compute the string, but only one result is
     * kept.
     */
    private val lazyFullVersion = lazy(LazyThreadSafetyMode.PUBLICATION) {
        // If the root cause carries a different, available version, both are shown; root "2.1" and
        // own "3.0" give "2.1 | 3.0".
        val root = this.rootCause()
        // If available, prepend the root cause version
        if (root != this && root != null && !root.version.notAvailable() && root.version != version) {
            "${root.version} | $version"
        } else {
            // Used when the root is this failure, is missing, has no available version or has the
            // same version.
            version
        }
    }

    /**
     * Rebuilt by describe on every read; toString and the plain STRING output return it.
     */
    val details: String get() = describe(this)

    val json: String get() = toJson(this, false)

    override fun asFailureException(): FailureException = asFailureException(null)

    override fun asFailureException(request: Request?): FailureException {
        // If this failure's request id differs from the given request's id, an illegal-argument
        // failure exception with detail 1090 is returned instead, and it is not cached.
        if (requestId != null && request != null && requestId != request.id) {
            return IllegalArgumentException(request.id).illegalArgumentFailure(1090)
        }

        // Return the cached failure exception, if any
        failureException?.let { return it }

        // Reuse the error if it already is the failure exception of this failure
        val error = error
        // Reading error goes through its getter, which cleans the stack trace on first read; a new
        // exception is built only when the error is not already this failure's own exception.
        val e = if (error !is FailureException || error.failure !== this) FailureException(request, this).cleanStackTrace()
        else error

        // Cache the failure exception for any next invocation
        return e.also { failureException = it }
    }

    /**
     * Compares envelope, request code, both codes, origin and version; id, message, severity,
     * callback id, value and error are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is FailureImpl) {
            return false
        }
        if (other === this) {
            return true
        }
        return envelope == other.envelope
                && requestCode == other.requestCode
                && code == other.code
                && detailedCode == other.detailedCode
                && origin == other.origin
                && version == other.version
    }

    /**
     * Hashes request code, the request id string, both codes, origin and version.
     */
    override fun hashCode() = Objects.hash(
        requestCode,
        requestId, code, detailedCode, origin, version
    )

    /**
     * Returns the value only if it is an instance of type; a null value always gives null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <R> get(type: Class<R>): R? = if (type.isInstance(value)) value as R else null

    override val code: Int get() = codes.code.code

    override val detailedCode: Int? get() = codes.detailedCode?.code

    override fun supportCode(): String = supportCode(false)

    /** A failure takes a callback id, a value and a cause after it is made. */
    override fun immutable(): Boolean = false

    /**
     * For code 470, detail 5020 and callback 7 with the flag set, this gives "470.5020#7"; with no
     * detailed code the middle part is 0.
     */
    override fun supportCode(includeCallbackId: Boolean): String {
        val callbackSuffix = if (includeCallbackId && callbackId != null) "#$callbackId" else ""
        return "${code}.${detailedCode ?: 0}$callbackSuffix"
    }

    fun setValue(value: Any?) {
        this.valueField = value
    }

    /**
     * Sets the error of the root cause of this failure to [failure], unless the root cause already has an error.
     */
    fun causedBy(failure: FailureImpl): FailureImpl {
        // Only a root cause that is itself a FailureImpl can take the new error.
        val root = this.rootCause() as? FailureImpl
        // Skipped when the root is the given failure or already has an error, so the first cause
        // set is kept.
        if (root != null && root !== failure && root.errorValue == null) {
            // Re-arms the one-time stack trace cleaning for the newly stored error.
            root.errorPending = true
            root.errorValue = failure.asFailureException(null)
        }
        return this
    }

    /**
     * By default it reads the root cause's info; a root that is not a FailureImpl gives null.
     */
    fun findFailureMessage(rootCause: Boolean = true): ErrorInfo? {
        val failure = if (rootCause) this.rootCause() as? FailureImpl else this
        return failure?.failureInfo
    }

    fun setFailureMessage(failureMessage: ErrorInfo?) {
        this.failureInfo = failureMessage
    }

    /**
     * True for an equal failure, or for a FailureException whose failure matches; any other
     * reason, including null, gives false.
     */
    fun matches(reason: Any?): Boolean {
        if (reason != null) {
            if (reason == this) {
                return true
            }
            if (reason !is FailureImpl && reason is FailureException) {
                return matches(reason.failure)
            }
        }
        return false
    }

    /**
     * An existing callback id is kept unless allowOverride is set; with override, null can also
     * replace it.
     */
    fun withCallbackId(callbackId: Int?, allowOverride: Boolean): FailureImpl {
        if (this.callbackId != null && !allowOverride) {
            return this
        }
        this.callbackIdValue = callbackId
        return this
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> toOutput(
        type: OutputType<T>,
        alternate: Boolean,
        index: Int?,
        logLevel: Int?,
        tag: String?
    ): T? = when (type.delegate()) {
        // Plain STRING gives the full details, alternate STRING gives the short summary, and
        // SHORT_STRING always gives the summary.
        OutputTypes.STRING -> (if (!alternate) details else summary(this)) as T
        OutputTypes.SHORT_STRING -> summary(this) as T
        // The non-alternate JSON is read from json, and the alternate JSON is built directly; both
        // are rebuilt on every call.
        OutputTypes.JSON -> (if (alternate) toJson(this, true) else json) as T
        // Builds the JSON text by recursing with the JSON type localised from the requested type,
        // then parses it into an object.
        OutputTypes.JSON_OBJECT -> parseJson(
            toOutput(
                localise(OutputTypes.JSON, type),
                alternate,
                index, logLevel, tag
            )
        ) as T
        // CSV rows can carry an index, which is passed to both the builder and writeFields.
        OutputTypes.CSV -> toCsv(this, alternate, index) as T
        OutputTypes.BUNDLE -> toBundle(this, alternate) as T
        else -> type.resolveOutput(
            this,
            alternate,
            index,
            logLevel,
            tag
        ) as T?
    }

    override val callbackId: Int? get() = callbackIdValue

    /**
     * The first read cleans the stored error's stack trace; later reads return it unchanged until
     * causedBy stores a new one.
     */
    override val error: Throwable? get() {
        if (errorPending) {
            errorPending = false
            errorValue?.cleanStackTrace()
        }
        return errorValue
    }

    /**
     * Taken from the root cause's failure info, not necessarily this failure's own.
     */
    override val failureMessage: String? get() = findFailureMessage()?.toString()

    override val fullVersion: String get() = lazyFullVersion.value

    override val requestCode: Long? get() = requestCodeValue

    /**
     * Null whenever no envelope is set.
     */
    override val requestId: String? get() = envelope?.name

    override val value: Any? get() = valueField

    /**
     * Always throws, including the mismatched-request exception from asFailureException.
     */
    override fun raiseFailureException(request: Request?): Nothing {
        throw asFailureException(request)
    }

    override fun toString(): String = details

    companion object FailureFactory {
        fun toBundle(failure: Failure, alternate: Boolean): PersistableBundle =
            BundleOutput().writeFields(failure, alternate).build()

        fun toJson(failure: Failure, alternate: Boolean): String =
            JsonOutput().writeFields(failure, alternate).build()

        fun toCsv(failure: Failure, alternate: Boolean, index: Int?): String =
            CsvOutput(index = index).writeFields(failure, alternate, index).build()

        /**
         * The id is left out when it equals the request id ignoring case, and severity is left out
         * unless it is positive.
         */
        fun describe(failure: FailureImpl): String {
            // Only include the id when it differs from the request id
            val id = if (failure.id != null
                && !failure.requestId.equals(failure.id, ignoreCase = true)
            ) failure.id else null
            return formatNamed(
                failure, "Failure",
                arrayOf<Any?>(
                    failure.requestCode, failure.requestId, id, failure.codes,
                    if (failure.severity > 0) failure.severity else null, failure.message, failure.origin,
                    failure.callbackId, failure.fullVersion, failure.value
                ),
                true
            )
        }

        /**
         * FailureImpl and FailureException reasons reuse the existing instance, so its envelope
         * and request code are overwritten below. The first matching branch wins, so a subtype
         * listed after its supertype would never be reached.
         */
        internal fun from(reason: Any, requestId: Envelope? = null, requestCode: Long? = null): FailureImpl {
            val failure = when (reason) {
                is FailureImpl -> reason
                is FailureException -> reason.failure as FailureImpl
                is RemoteException2 -> reason.rootCause() as? FailureImpl ?: FailureImpl(
                    code = 490,
                    message = reason.message,
                    origin = reason.originOf(),
                    error = reason
                )
                is TimeoutNotice -> FailureImpl(
                    code = 600,
                    detailedCode = -idCodeOf(reason.id),
                    message = reason.message,
                    origin = reason.originOf(),
                    error = reason
                )
                is ProtocolMismatch -> FailureImpl(
                    code = 470,
                    detailedCode = 5020,
                    message = reason.message,
                    origin = reason.originOf(),
                    error = reason
                )
                is InvalidDataException -> FailureImpl(
                    code = 470,
                    detailedCode = 5030,
                    message = reason.message,
                    origin = Tier.REMOTE,
                    error = reason
                )
                is MessageException -> FailureImpl(
                    code = 470,
                    detailedCode = -idCodeOf(reason.id),
                    message = reason.message,
                    origin = reason.originOf(),
                    error = reason
                )
                is RemoteException -> FailureImpl(
                    code = 480,
                    message = reason.message,
                    origin = Tier.REMOTE,
                    error = reason
                )
                is IllegalArgumentException -> FailureImpl(
                    code = 320,
                    detailedCode = 950,
                    message = reason.message,
                    origin = Tier.LOCAL,
                    error = reason
                )
                is IllegalStateException -> FailureImpl(
                    code = 310,
                    detailedCode = 950,
                    message = reason.message,
                    origin = Tier.LOCAL,
                    error = reason
                )
                is ClassCastException -> FailureImpl(
                    code = 310,
                    detailedCode = 950,
                    message = reason.message,
                    origin = Tier.LOCAL,
                    error = reason
                )
                is NullPointerException -> FailureImpl(
                    code = 310,
                    detailedCode = 950,
                    origin = Tier.LOCAL,
                    error = reason
                )
                is Throwable -> FailureImpl(
                    code = 1,
                    detailedCode = 950,
                    message = reason.message,
                    error = reason
                )
                else -> FailureImpl(
                    code = 1,
                    message = reason.toString()
                )
            }
            // Assigned even when null, which clears any envelope a reused failure had.
            failure.envelope = requestId
            failure.requestCodeValue = requestCode
            return failure
        }

        /**
         * Only a RequestImpl supplies an envelope; other requests still pass their request code.
         */
        fun from(reason: Any, request: Request?): FailureImpl =
            from(reason, (request as? RequestImpl)?.envelope, request?.requestCode)

        /**
         * Codes and message only, for example "<codes> - timed out".
         */
        fun summary(failure: FailureImpl): String = "${failure.codes} - ${failure.message}"

        internal fun summarize(
            requestId: Envelope?,
            requestCode: Long?,
            id: String?,
            codes: StatusCode,
            tier: Tier,
            callbackId: Int?
        ): String {
            // Starts from tier and codes; the request, an id that differs from it and a callback
            // name are appended in that order.
            var text = "$tier:$codes"
            if (requestId != null) {
                text += if (requestCode == null) " $requestId" else " $requestId:$requestCode"
            }
            // The id is added only when it differs, ignoring case, from the envelope name.
            if (id != null && !id.equals(requestId?.name, ignoreCase = true)) {
                text += " $id"
            }
            if (callbackId != null) {
                // A callback id adds its looked-up name in parentheses and ends the text.
                return "$text (${CallbackNameLookup.nameOf(callbackId, true)})"
            }
            return text
        }

        /**
         * Writes fields in a fixed order. Name fields are kept only when they differ from the
         * plain number, fullVersion only when it differs from version, and unmarshalled only when
         * true. A FailureException error is written as its failure under "failure", and any other
         * error under "error".
         */
        fun <T> OutputBuilder<T>.writeFields(
            failure: Failure,
            alternate: Boolean,
            index: Int? = null
        ): OutputBuilder<T> {
            // Fields that need the implementation, such as failureMessage and unmarshalled, are
            // null for other Failure types.
            val impl = failure as? FailureImpl
            return field("requestId", failure.requestId)
                .field("requestCode", failure.requestCode, false)
                .field("callbackId", failure.callbackId, false)
                .field(
                    "callbackIdName", CallbackNameLookup.nameOf(failure.callbackId),
                    include = { it != null && it != failure.callbackId?.toString() }
                )
                .field("version", failure.version)
                .field("fullVersion", failure.fullVersion, false, include = { it != failure.version })
                .field("code", failure.code)
                .field(
                    "codeName", StatusCodes.failureCodes.format(failure.code, false),
                    include = { StatusCodes.failureCodes.contains(failure.code) && it != failure.code.toString() }
                )
                .field("detailedCode", failure.detailedCode)
                .field(
                    "detailedCodeName",
                    StatusCodes.describeDetailed(if (StatusCodes.failureCodes.contains(failure.code)) failure.code else null, failure.detailedCode),
                    include = { StatusCodes.detailCodes.contains(failure.detailedCode) && it != failure.detailedCode.toString() }
                )
                .field("supportCode", failure.supportCode())
                .field("message", failure.message)
                .field("failureMessage", impl?.failureMessage, false)
                .field("origin", failure.origin)
                .field("value", failure.value, false, alternate)
                .field("unmarshalled", impl?.unmarshalled, include = { it == true })
                .field("error", if (failure.error !is FailureException) failure.error else null, false, alternate)
                .field("failure", (failure.error as? FailureException)?.failure, false, alternate)
        }
    }
}

/** Marks a remote failure that is passed on while the connection is busy. */
internal fun FailureImpl.markBusy(busy: Boolean) {
    // Only sets the flag and does not change codes, message or output.
    this.busy = busy
}
