/*
 * Provides the client library's top-level helpers. They fall into three groups: destructuring
 * operators and lookups over the library's data types; conversions that turn code, exceptions and
 * callbacks into Outcome and Kotlin Result values; and factories that build Android Handlers. The
 * conversions chain: runForOutcome wraps a block's value or its thrown exception into an Outcome,
 * map and toResult transform that Outcome, and the for*Callback builders wrap a lambda, Predicate
 * or CompletableFuture in a CallerCallback that rebuilds an Outcome from each (result, failure)
 * pair. The file keeps no state of its own. Handlers created on new threads keep their thread
 * running until close() quits the looper.
 */
@file:JvmName("ClientUtil")
@file:JvmMultifileClass

package io.renbeza.client

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process
import androidx.annotation.AnyThread
import androidx.annotation.CheckResult
import androidx.annotation.RequiresApi
import io.renbeza.client.domain.CancellationPolicy
import io.renbeza.client.domain.CardData
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.meta.CallbackStat
import io.renbeza.client.meta.CallbackStats
import io.renbeza.client.meta.DelicateRenbezaApi
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.InternalRenbezaApi
import io.renbeza.client.meta.dispatch.OutcomeFactory
import io.renbeza.client.transaction.CardTransactionActionOnCardData
import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.function.Consumer
import java.util.function.Function
import java.util.function.Predicate

const val DEFAULT_THREAD_NAME = "renbeza-thread"

const val LOG_CAT_OFF = Int.MIN_VALUE

const val MINIMUM_SWITCH_BACK_TIMEOUT = 1000L

const val NOT_AVAILABLE = "N/A"

const val RENBEZA_KEY_ALGORITHM = "RSA"

const val RENBEZA_KEY_CHARSET = "UTF-8"

/**
 * Resolves to the JCA transformation string "RSA/ECB/PKCS1Padding".
 */
const val RENBEZA_KEY_TRANSFORMATION = "${RENBEZA_KEY_ALGORITHM}/ECB/PKCS1Padding"

const val RENBEZA_PACKAGE = "io.renbeza"

/**
 * The componentN operators let callers destructure a Processed in declaration order, for example
 * val (requestId, transactionRequestId) = processed.
 */
operator fun Processed.component1(): String = requestId

operator fun Processed.component2(): String? = transactionRequestId

operator fun Processed.component3(): Long? = requestCode

operator fun Processed.component4(): RequestState = state

operator fun Processed.component5(): Failure? = failure

operator fun Processed.component6(): Class<out Action<*>> = action

operator fun Processed.component7(): CallbackStats = waitStats

operator fun Processed.component8(): CallbackStats = execStats

operator fun Processed.component9(): CallbackStats = respStats

operator fun Processed.component10(): Boolean = cancellable

/**
 * Searches waitStats, execStats and respStats in that order and returns the first whose name
 * matches; first throws NoSuchElementException when none matches.
 */
operator fun Processed.get(name: String): CallbackStats =
    listOf(component7(), component8(), component9()).first { it.name == name }

/**
 * Takes the entry at index from each of the three stats lists and skips any list too short; with
 * list sizes 3, 1 and 5, index 2 gives two entries.
 */
operator fun Processed.get(index: Int): List<CallbackStat> =
    listOf(component7(), component8(), component9()).mapNotNull { it.elementAtOrNull(index) }

/**
 * Yields null when either the receiver or the policy is null; otherwise the policy computes the
 * deadline from completed.
 */
fun Processed?.deadlineAt(policy: CancellationPolicy?): Long? {
    if (this == null || policy == null) return null
    return policy.deadlineAt(completed)
}

operator fun Privilege.component1(): String = name

operator fun Privilege.component2(): Boolean = unknown

operator fun RenbezaTargetApp.component1(): String = packageName

operator fun RenbezaTargetApp.component2(): RenbezaTarget = target

operator fun RenbezaTargetApp.component3(): String? = variant

operator fun RenbezaTargetApp.component4(): String = name

operator fun RenbezaTargetApp.component5(): RenbezaApp = app

/**
 * Inverts a package-to-target map, so {a→X, b→X, c→Y} becomes {X→[a, b], Y→[c]}; package order
 * follows the map's iteration order.
 */
fun Map<String, RenbezaTarget>.byTargets(): Map<RenbezaTarget, List<String>> =
    entries.groupBy({ it.value }, { it.key })

fun Set<RenbezaTargetApp>.byTargets(): Map<RenbezaTarget, List<RenbezaTargetApp>> =
    groupBy { it.target }

/**
 * associate keeps the last app when two apps share a package name.
 */
fun Set<RenbezaTargetApp>.toRenbezaTargets(): Map<String, RenbezaTarget> =
    associate { it.packageName to it.target }

operator fun RenbezaKeyType.component1(): String = name

operator fun RenbezaKeyType.component2(): Boolean = isUnknown

/**
 * True exactly when notAvailable() returns false.
 */
fun String?.available(): Boolean = !notAvailable()

/**
 * Returns null for a null or unavailable string, and also when block itself returns null.
 */
fun <T> String?.ifAvailable(block: (String) -> T): T? =
    if (this != null && available()) block(this) else null

operator fun <T> Outcome<T>.component1(): T? = result

operator fun Outcome<*>.component2(): Failure? = failure

private fun <T> outcome(result: T?, error: Failure?): Outcome<T> = Outcome(result, error)

@CheckResult
@JvmName("_outcomeOf")
fun <T> Throwable.outcomeOf(): Outcome<T> =
    OutcomeFactory.toOutcome(throwable = this)

@CheckResult
fun <T> Outcome<T>.toResult(): Result<T> {
    val failure = component2()
    @Suppress("UNCHECKED_CAST")
    return if (failure == null) Result.success(component1() as T) else Result.failure(failure.asFailureException())
}

/**
 * True only for a success that holds null; failures give false.
 */
@JvmName("isSuccessNull")
fun Result<*>.isSuccessNull(): Boolean = isSuccess && getOrNull() == null

@CheckResult
@Suppress("UNCHECKED_CAST")
fun <T, R> Outcome<T>.map(transform: (T) -> R): Outcome<R> {
    val failure = component2()
    if (failure != null) return outcome(null, failure)
    return runForOutcome(block = { transform(component1() as T) })
}

@CheckResult
@RequiresApi(Build.VERSION_CODES.N)
fun <T, R> Outcome<T>.map(function: Function<T, R>): Outcome<R> =
    map(transform = { function.apply(it) })

@AnyThread
fun <T> runForOutcome(block: () -> T): Outcome<T> {
    return try {
        outcome(block(), null)
    } catch (e: Exception) {
        OutcomeFactory.toOutcome(throwable = e)
    }
}

@AnyThread
fun <T> runForOutcome(callable: Callable<T>): Outcome<T> =
    runForOutcome(block = { callable.call() })

@AnyThread
@CheckResult
fun <T> forOutcomeCallback(callback: (Outcome<T>) -> Unit): CallerCallback<T> =
    CallerCallback { result, failure -> callback(outcome(result, failure)) }

@AnyThread
@CheckResult
@RequiresApi(Build.VERSION_CODES.N)
fun <T> forOutcomeCallback(predicate: Predicate<Outcome<T>>): CallerCallback<T> =
    forOutcomeCallback(callback = { predicate.test(it) })

@AnyThread
@CheckResult
fun <T> forResultCallback(callback: (Result<T>) -> Unit): CallerCallback<T> =
    forOutcomeCallback(callback = { callback(it.toResult()) })

@AnyThread
@CheckResult
@RequiresApi(Build.VERSION_CODES.N)
fun <T> forResultCallback(predicate: Predicate<Result<T>>): CallerCallback<T> =
    forResultCallback(callback = { predicate.test(it) })

@AnyThread
@CheckResult
@RequiresApi(Build.VERSION_CODES.N)
fun <T> forPromiseCallback(future: CompletableFuture<in T>): CallerCallback<T> =
    forResultCallback(callback = { result ->
        result.fold({ future.complete(it) }, { future.completeExceptionally(it) })
    })

@AnyThread
@CheckResult
fun <T, R> CallerCallback<T>.forCallerCallback(
    @HandledThread map: (R) -> T
): CallerCallback<R> {
    val callback = this
    // map runs only for a non-null result; a null result and the failure are forwarded unchanged.
    return CallerCallback { result, failure -> callback(result?.let(map), failure) }
}

@InternalRenbezaApi
fun CallerCallback<*>.onAbort(request: Request, aborted: Boolean, failure: Failure?) {
    (this as? RequestHandlerOnAbort)?.onAbort(request, aborted, failure)
}

@InternalRenbezaApi
fun CallerCallback<*>.onCardData(request: Request, type: TransactionType, data: CardData) {
    (this as? CardTransactionActionOnCardData)?.onCardData(request, type, data)
}

@InternalRenbezaApi
fun CallerCallback<*>.onRequest(request: Request) {
    (this as? RequestHandlerOnRequest)?.onRequest(request)
}

/**
 * Handler.createAsync exists only from API 28, so below that the async flag is ignored and a plain
 * Handler is returned.
 */
private fun handlerOf(looper: Looper, async: Boolean): Handler =
    if (async && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Handler.createAsync(looper) else Handler(looper)

@JvmOverloads
fun newHandler(
    name: String = DEFAULT_THREAD_NAME,
    async: Boolean = false,
    priority: Int = Process.THREAD_PRIORITY_DEFAULT
): Handler {
    // Every call starts a new HandlerThread; reading thread.looper blocks until that thread has
    // prepared its looper.
    val thread = HandlerThread(name, priority).apply { start() }
    return handlerOf(thread.looper, async)
}

@DelicateRenbezaApi
@JvmOverloads
fun newHandler(
    looper: Looper?,
    name: String = DEFAULT_THREAD_NAME,
    async: Boolean = false,
    newThread: Boolean = true
): Handler {
    // An explicit looper takes precedence, then a new thread (with default priority), and
    // otherwise the main looper.
    return when {
        looper != null -> handlerOf(looper, async)
        newThread -> newHandler(name, async)
        else -> handlerOf(Looper.getMainLooper(), async)
    }
}

@DelicateRenbezaApi
@JvmOverloads
fun newHandler(
    handler: Handler?,
    name: String = DEFAULT_THREAD_NAME,
    async: Boolean = false,
    newThread: Boolean = true
): Handler {
    return newHandler(handler?.looper, name, async, newThread)
}

// Messages are handed over to the executor instead of being handled on the looper thread.
@DelicateRenbezaApi
@JvmOverloads
fun newHandler(
    executor: Executor,
    name: String = DEFAULT_THREAD_NAME,
    async: Boolean = false,
    newThread: Boolean = true
): Handler {
    // The cast picks the Looper overload, which supplies either a new thread's looper or the main
    // looper.
    val looper = newHandler(null as Looper?, name, async, newThread).looper
    return object : Handler(looper) {
        override fun dispatchMessage(msg: Message) {
            // Looper recycles msg once dispatchMessage returns, while the executor may run later,
            // so a copy is handed over instead.
            val message = Message.obtain(msg)
            executor.execute { super.dispatchMessage(message) }
        }
    }
}

/**
 * Returns null without a handler and false for the main looper, which is never quit; otherwise
 * quitSafely still delivers messages already due, drops later ones, and true is returned.
 */
fun Handler?.close(): Boolean? {
    val looper = this?.looper ?: return null
    if (looper == Looper.getMainLooper()) return false
    looper.quitSafely()
    return true
}

val Handler?.alive: Boolean
    get() = this?.looper?.thread?.isAlive == true

@AnyThread
fun Client.ping(@HandledThread callback: CallerCallback<Capabilities>) {
    // A ping is a connect through clientManager, with the capabilities delivered to callback.
    clientManager.connect(callback)
}

fun clientHandlerOf(
    @HandledThread handler: (Client?, Capabilities?, Failure?) -> Unit,
    @HandledThread capabilitiesHandler: (Client, Capabilities) -> Unit
): ClientHandler = ClientHandler.of(handler, capabilitiesHandler)

/**
 * At ERROR level this no longer compiles from Kotlin; it only forwards to clientHandlerOf.
 */
@Deprecated("As of 1.4.4, use clientHandlerOf", ReplaceWith("clientHandlerOf"), DeprecationLevel.ERROR)
fun connectionHandlerOf(
    @HandledThread handler: (Client?, Capabilities?, Failure?) -> Unit
): ClientHandler = clientHandlerOf(handler)

@Deprecated("As of 1.4.4, use ClientOptions.clientHandler", ReplaceWith("clientHandler"), DeprecationLevel.ERROR)
fun ClientOptions.connectionHandler(): ClientHandler? = clientHandler()

fun ClientOptions.failureHandler(): FailureHandler? = failureHandlerFor()


// When clear is set, the source array is wiped once it has been converted.

// Every two hex digits become one value.
@InternalRenbezaApi
fun fromHexArray(chars: CharArray, clear: Boolean = true): IntArray {
    // Each value packs two digits, high digit first: '1','f' gives (1 shl 4) or 15 = 31. An odd
    // trailing character is dropped, and a non-hex character makes Character.digit return -1,
    // which yields a negative value.
    val ints = IntArray(chars.size / 2) {
        (Character.digit(chars[it * 2], 16) shl 4) or Character.digit(chars[it * 2 + 1], 16)
    }
    // The characters are overwritten with NUL only after all values have been read.
    if (clear) chars.fill('\u0000')
    return ints
}
