/*
 * Holds shared constants and small helpers for the dispatch package. The helpers pick a level for
 * request messages, cast a Manager to its RequestDispatcher, hold a ReentrantLock around a block,
 * and start a request that reports to a caller callback.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.meta.CallbackIds
import io.renbeza.client.meta.message.ModuleId
import io.renbeza.client.meta.message.Packet
import io.renbeza.client.meta.util.formatDescription
import java.util.concurrent.locks.ReentrantLock

const val STATUS_PENDING = 0x00
const val STATUS_SENT = 0x01
const val STATUS_ACKED = 0x02
const val STATUS_DONE = 0x03
const val STATUS_FAILED = 0x04

/**
 * Levels for isEnabledAt. resolveCode also returns the bare values 4 and 5, and 5 equals
 * LOG_DEBUG.
 */
const val LOG_DEBUG = 5
const val LOG_INFO = 6
const val LOG_WARN = 7

const val CODE_OK = 0x00
const val CODE_ERROR = 0x01
const val CODE_TIMEOUT = 0x02
const val CODE_CANCEL = 0x03

@PublishedApi internal const val MAX_QUEUE_SIZE = 64
@PublishedApi internal const val RETRY_COUNT = 3
/**
 * 300,000 plus 5,000 gives 305,000 ms, i.e. 305 seconds.
 */
@PublishedApi internal const val LOCK_TIMEOUT_MS = 300_000L + 5_000L

const val PRIORITY_LOW = 0x00
const val PRIORITY_NORMAL = 0x01
const val PRIORITY_HIGH = 0x02
const val PRIORITY_URGENT = 0x04

const val DEFAULT_SIZE = 12

internal fun dispatchCode(request: Request2?, messageId: ModuleId?, response: Boolean): Int {
	return resolveCode(request, messageId, response)
}

internal fun resolveCode(request: Request2?, message: Packet, response: Boolean): Int {
	return resolveCode(request, message.id, response)
}

/**
 * Picks a log level. Requests that are complete get 7 for a response and 6 otherwise; all others
 * get 5 for a response and 4 otherwise.
 */
internal fun resolveCode(request: Request2?, messageId: ModuleId?, response: Boolean): Int {
	val state = request?.state
	// A null request counts as not final. resolveCode(null, id, true) gives 5, while a final
	// request with response false gives 6.
	return if (state == null || !state.final) {
		if (response) 5 else 4
	} else {
		if (response) LOG_WARN else 6
	}
}

internal fun dispatchCode(request: Request2?, message: Packet, response: Boolean): Int {
	return resolveCode(request, message.id, response)
}

/**
 * The cast is unchecked, so if M does not match the Manager's runtime class, a ClassCastException
 * appears at the cast or where the result is used.
 */
@Suppress("UNCHECKED_CAST")
internal fun <A : Action<*>, M : RequestDispatcher<A>> Manager<A>.router(): M = this as M

@PublishedApi internal inline fun <T> ReentrantLock.withLock(block: () -> T): T {
	val lock = this
	// lock() runs before try, so a failing lock() never reaches the unlock in finally. Being
	// inline, block may return straight from the caller.
	lock.lock()
	try {
		return block()
	} finally {
		lock.unlock()
	}
}

/** Describes the call of this action, e.g. "PaymentTransaction.call[requestCode, payload]", with the platform prefix. */
fun Any.buildMessage(type: String, id: Long?, payload: String? = null): String {
	val prefixedName = CallbackDispatcher.instance.environment.withPlatformPrefix(type)
	// payload defaults to null and fills the second array slot after id.
	return formatDescription(this, prefixedName, null, arrayOf<Any?>(id, payload))
}

/** The dispatcher behind [manager]. */
@Suppress("UNCHECKED_CAST")
internal fun <A : Action<*>> dispatcherOf(manager: Manager<A>): RequestDispatcher<A> = manager as RequestDispatcher<A>

/**
 * Returns true when startRequest yields a non-null result. The callback gets the request and null
 * as its second argument. A Manager that is not a RequestDispatcher throws ClassCastException.
 */
@Suppress("UNCHECKED_CAST")
@PublishedApi internal fun <A : Action<*>> Manager<A>.sendWithCallback(
	action: A,
	requestCode: Long?,
	callback: CallerCallback<Request>,
): Boolean = (this as RequestDispatcher<A>).startRequest(action, CallbackIds.CALLBACK_ON_REQUEST, requestCode) { callback(it, null) } != null
