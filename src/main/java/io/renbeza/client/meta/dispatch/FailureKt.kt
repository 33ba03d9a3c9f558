package io.renbeza.client.meta.dispatch

import io.renbeza.client.AbortException
import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.FailureException
import io.renbeza.client.Failures
import io.renbeza.client.Outcome
import io.renbeza.client.Request
import io.renbeza.client.Tier
import io.renbeza.client.meta.bundle2.toTier
import io.renbeza.client.meta.message.InvalidDataException
import io.renbeza.client.meta.message.MessageBase
import io.renbeza.client.meta.message.RemoteException2
import io.renbeza.client.meta.util.trimStackTrace
import kotlin.math.abs
import io.renbeza.client.failure
import io.renbeza.client.hasFailureCode
import io.renbeza.client.rootCause

const val DEBUG = false

const val LOW_THRESHOLD = 70

const val MEDIUM_THRESHOLD = 80

const val FLAG_OFFSET = 100

const val MAX_THRESHOLD = 200

const val DEFAULT_LIMIT = 32

const val FOUR_HOURS_MILLIS = 14400000L

@JvmField
internal val DEFAULT_FAILURE: ResultCode = createFailure(1)

/**
 * Package prefixes passed along when a client trace element is added to a throwable.
 */
@JvmField
val SYSTEM_PACKAGE_PREFIXES = arrayOf("androidx", "android.net", "android.os", "android.app", "android", "com.android", "kotlin.coroutines", "kotlinx.coroutines", "java.lang.reflect")

/** Returns the default failure instance. */
internal fun defaultFailure(): ResultCode = DEFAULT_FAILURE

/** Returns this failure exception, or a copy of it if its failure does not originate from [origin]. */
fun FailureException.withOrigin(origin: Tier): FailureException {
    // The copy is built only when the origin differs, and the cast assumes the failure is a
    // FailureImpl.
    return if (failure.origin == origin) this else FailureException(request, FailureImpl(failure as FailureImpl))
}

/**
 * Returns this [Throwable] instance or wraps the specified [FailureImpl] instance
 * in a [FailureException].
 */
val Any?.asThrowable: Throwable? get() = when(this) {
    is Throwable -> this
    is FailureImpl -> asFailureException(null)
    else -> null
}

/**
 * Returns a [FailureException] wrapping this [IllegalArgumentException] boxed into
 * a [Failure] with supplied [detailedCode] and [request].
 */
@Suppress("WeakerAccess")
public fun IllegalArgumentException.illegalArgumentFailure(detailedCode: Int, request: Request? = null): FailureException {
    val failure = FailureImpl(code = 320, detailedCode = detailedCode, message = message, error = this@illegalArgumentFailure)
    return FailureException(request, failure).withClientTrace()
}

/**
 * Similar to [checkNotNull] but throws [IllegalStateException] with a client trace element.
 *
 * @see illegalStateOf
 */
@Suppress("WeakerAccess")
fun throwIllegalStateOf(message: Any? = null, cause: Throwable? = null, client: Client? = ClientHolder.client): Nothing {
    throw IllegalStateException(message?.toString(), cause).withClientTrace(client)
}

/**
 * Returns a [FailureException] wrapping this [IllegalStateException] boxed into
 * a [Failure] with supplied [detailedCode] and [request].
 */
@Suppress("WeakerAccess")
public fun IllegalStateException.illegalStateFailure(detailedCode: Int = 151, request: Request? = null): FailureException {
    val failure = FailureImpl(code = 310, detailedCode = detailedCode, message = message, error = this)
    return FailureException(request, failure).withClientTrace()
}

/** Returns `true` if the detailed code of this failure originates locally. */
val Failure.hasLocalOrigin : Boolean get() {
    return (this as? FailureImpl)?.codes?.detailedCode?.origin?.local ?: false
}

/** Returns `true` if the code of this failure originates locally. */
val Failure.hasLocalCodeOrigin : Boolean get() {
    return (this as? FailureImpl)?.codes?.code?.origin?.local ?: false
}

/**
 * The given tier is only a fallback for values that carry no origin of their own.
 */
public fun Any?.originOf(tier: Tier = Tier.LOCAL, rootCause: Boolean = false): Tier {
    return when(this) {
        is Failure -> if (rootCause) this.rootCause()?.origin ?: origin else origin
        is FailureException -> failure.originOf(tier, rootCause)
        is MessageBase -> toTier()
        is RemoteException2 -> toTier()
        is InvalidDataException -> Tier.REMOTE
        else -> tier
    }
}

/**
 * Creates a failure instance with the specified [code] and optional [origin].
 */
internal fun createFailure(code: Int, origin: Tier = Tier.LOCAL): ResultCode {
    // The false flag marks a plain code, unlike the detailed codes built by createFailureFromCode.
    return ResultCode(code, origin, false)
}

/**
 * Returns a failure instance boxing the specified [detailedCode] using the given [origin],
 * or `null` if [detailedCode] is `null` or `0`.
 */
internal fun createFailureFromCode(detailedCode: Int?, origin: Tier = Tier.LOCAL): ResultCode? {
    // Zero is treated as no detailed code, so both null and 0 give null.
    return if (detailedCode != null && detailedCode != 0) ResultCode(detailedCode, origin, true) else null
}

fun FailureImpl?.withCallbackId(callbackId: Int?, allowOverride: Boolean = false): FailureImpl? {
    return if (this == null) null else withCallbackId(callbackId, allowOverride)
}

/**
 * Returns whether this failure is flagged, i.e. its severity is at least [FLAG_OFFSET].
 * A non-null [coerce] sets or clears the flag first.
 */
fun FailureImpl?.setFlagState(coerce: Boolean? = null): Boolean {
    // A null failure counts as unflagged and is never changed.
    if (this == null) return false
    var current = severity
    // The flag is encoded in the severity itself: 5 unflagged becomes 105 when flagged, and 105 reads
    // back as flagged.
    val flagged = current >= FLAG_OFFSET
    if (coerce == null) return flagged
    if (coerce == true) {
        // Adding the offset only when unflagged keeps repeated calls from pushing the value past
        // 200 or further.
        if (!flagged) severity = severity + FLAG_OFFSET
    } else {
        if (flagged) {
            // Clearing subtracts the offset once, so a value of at least 200 stays at or above the
            // offset and still reports true.
            current -= FLAG_OFFSET
            severity = current
        }
        if (current < FLAG_OFFSET) return false
    }
    return true
}

fun Throwable.toFailureException(): FailureException {
    return FailureImpl.from(this).asFailureException(null)
}

fun Any?.toDetailedFailure(rootCause: Boolean = false): FailureImpl? {
    return this.failure()?.let { if (rootCause) it.rootCause() else it }?.let { FailureImpl.from(it) }
}

/** Returns a short description of the failure [code]. */
fun Failures.describeFailure(code: Int, qualify: Boolean = false): String? {
    return StatusCodes.failureCodes.format(code, qualify)
}

/** Returns a short description of the failure [code]. */
internal fun Failures.describeFailure(code: ResultCode, qualify: Boolean = false): String? {
    return describeFailure(code.code, qualify)
}

/** [error] as an invalid-argument failure (320) traced to [client]. */
fun failure(error: IllegalArgumentException, client: Client?): FailureException =
    FailureException(null, FailureImpl(code = 320, message = error.message, error = error)).withClientTrace(client)

fun illegalStateOf(message: Any? = null, client: Client? = ClientHolder.client, cause: Throwable? = null): IllegalStateException {
    return IllegalStateException(message?.toString(), cause).withClientTrace(client)
}

fun throwIllegalArgumentOf(message: Any, cause: Throwable? = null, client: Client? = ClientHolder.client): Nothing {
    throw IllegalArgumentException(message.toString(), cause).withClientTrace(client)
}

/** Returns this value as a throwable, a failure exception or its string form. */
fun Any?.asSerializable(): Any? {
    return when (this) {
        // Null stays null, and any value that is not a throwable or failure becomes its string
        // form.
        null -> null
        is Throwable -> this
        is Failure -> asFailureException()
        else -> toString()
    }
}

/**
 * Adds a stack trace element describing [client] to this throwable, if the client
 * has an app id.
 */
fun <T : Throwable> T.withClientTrace(client: Client? = ClientHolder.client): T {
    if (client == null) return this
    val clientManager = client.clientManager ?: return this
    val descriptor = clientManager.descriptor
    // Whitespace in the app id becomes underscores; without an app id the throwable is returned
    // unchanged.
    val appId = descriptor.appId?.replace(Regex("\\s+"), "_") ?: return this
    val sdkVersion = descriptor.sdkVersion
    // The absolute value of the version hash, raised to at least 100, is negated below as the line
    // number, so it is always at most -100.
    val versionCode = abs(sdkVersion.hashCode()).coerceAtLeast(100)
    // locally originating failures put their support code in front of the class name
    val prefix = try {
        (this as? FailureException)?.let { failure ->
            if (failure.failure.origin.local) failure.supportCode(true) + ":" else ""
        }
    } catch (t: Throwable) {
        // A failing support code lookup only drops the prefix, so adding the trace element never
        // throws here.
        null
    }
    // The class name reads as prefix, "app-switch-", SDK version, a dot and the environment key.
    val className = (prefix ?: "") + "app-switch-" + sdkVersion + "." +
        client.clientOptions.integrator.environment.environmentType
    val fileName = clientManager.capabilities?.descriptor?.appId
    // The system package prefixes go along with the element, which is placed relative to frames
    // from those packages.
    return trimStackTrace(StackTraceElement(className, appId, fileName, -versionCode), SYSTEM_PACKAGE_PREFIXES)
}

fun Any?.hasDetailedCode(detailedCode: Int): Boolean {
    return when (this) {
        null -> false
        is FailureImpl -> this.detailedCode == detailedCode || (error.toDetailedFailure()?.let { it != this && it.hasDetailedCode(detailedCode) } ?: false)
        is FailureException -> failure.hasDetailedCode(detailedCode) || cause.hasDetailedCode(detailedCode)
        is Throwable -> cause?.let { it !== this && it.hasDetailedCode(detailedCode) } ?: false
        is Outcome<*> -> failure.hasFailureCode(detailedCode)
        is Result<*> -> exceptionOrNull()?.hasDetailedCode(detailedCode) ?: false
        else -> false
    }
}


fun Any?.hasAnyDetailedCode(detailedCode: Int, vararg detailedCodes: Int): Boolean {
    // True if any one of the given detailed codes matches.
    return hasDetailedCode(detailedCode) || detailedCodes.any { this.hasDetailedCode(it) }
}


fun Any?.hasCodeAndDetail(code: Int?, detailedCode: Int): Boolean {
    return when(this) {
        null -> false
        is FailureImpl -> (code == null || this.code == code) && this.detailedCode == detailedCode || (error.toDetailedFailure()?.let { it != this && it.hasCodeAndDetail(code, detailedCode) } ?: false)
        is FailureException -> this.failure.hasCodeAndDetail(code, detailedCode) || cause.hasCodeAndDetail(code, detailedCode)
        is AbortException -> (code == 800 && this.detailedCode == detailedCode) || cause.hasCodeAndDetail(code, detailedCode)
        is Throwable -> cause?.let { it != this && it.hasCodeAndDetail(code, detailedCode) } ?: false
        is Outcome<*> -> failure.hasCodeAndDetail(code, detailedCode)
        is Result<*> -> exceptionOrNull()?.hasCodeAndDetail(code, detailedCode) ?: false
        else -> false
    }
}

/**
 * Drops the leading stack frames of this library's internals (io.renbeza.client.meta), so that
 * the trace of a failure starts where the app called in; a trace of internal frames only is kept.
 */
fun <T : Throwable> T.cleanStackTrace(): T {
    val trace = stackTrace
    val first = trace.indexOfFirst { !it.className.startsWith("io.renbeza.client.meta.") }
    if (first > 0) stackTrace = trace.copyOfRange(first, trace.size)
    return this
}
