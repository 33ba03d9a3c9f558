/*
 * Answers a ConfigureRenbeza store callback by turning whatever it is given (an acquirer store ID,
 * a store reference or a Store) into an ExtendedStore response. Every invoke overload ends up in
 * the general invoke that takes Any?, which checks the request's manager, resolves a reference and
 * either responds at once or looks the store up with GetStore. A looked-up store is fed back
 * through the Store overload, so only an ExtendedStore is ever sent as a response. The handler
 * expects ExtendedStore results and has a 90,000 timeout.
 */
package io.renbeza.client.meta.bundle

import android.util.Log
import io.renbeza.client.ChunkedList
import io.renbeza.client.Request
import io.renbeza.client.Tier
import io.renbeza.client.config.ConfigureRenbezaOnStoreCallback
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.StoreReference
import io.renbeza.client.config.StoreReferenceType
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.dispatch.ChunkedRequestList
import io.renbeza.client.meta.dispatch.FailureImpl
import io.renbeza.client.meta.dispatch.RequestImpl
import io.renbeza.client.meta.dispatch.ResponseHandler
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.message.Envelope
import io.renbeza.client.meta.message.Kind
import io.renbeza.client.meta.message.Packet
import io.renbeza.client.meta.terminal.DefaultStore
import io.renbeza.client.meta.terminal.ExtendedStore
import io.renbeza.client.meta.terminal.withPartnerTerminal
import io.renbeza.client.config.acquirerStoreIdReferenceOf
import io.renbeza.client.config.nonNullable
import io.renbeza.client.config.nullable
import io.renbeza.client.config.partnerStoreIdReferenceOf
import io.renbeza.client.config.storeIdReferenceOf

internal class ConfigureRenbezaStoreAction(
  request: RequestImpl, chunk: ChunkedList.Chunk?, callback: (ResponseHandler<Store>, Request, Packet?, Store?, Envelope?, Any?, Boolean) -> Int
) : ResponseHandler<Store>(ExtendedStore::class.java, 220, timeoutMillis = 90000L, request = request, chunk = chunk, callback = callback), ConfigureRenbezaOnStoreCallback {

  /**
   * Requests for chunks 0 through 5 are marked LARGE and later chunks NORMAL; for example, chunk 5
   * gives LARGE and chunk 6 gives NORMAL.
   */
  override fun fetchChunk(requestId: Envelope, current: ChunkedRequestList.ChunkSpan): Envelope {
    val kind = if (current.chunk in 0..5) Kind.LARGE else Kind.NORMAL
    return advanceChunk(requestId.withChunk(current.withKind(kind)))
  }

  /**
   * Converts the reference with nullable() and passes it on as a plain object, so it takes the
   * general resolution path.
   */
  override fun invoke(request: Request, storeReference: StoreReference<*>, partnerTerminalId: String?): Boolean {
    return invoke(request, (storeReference as StoreReference<Any>).nullable(), partnerTerminalId)
  }

  override fun invoke(request: Request, storeReference: StoreReference<*>): Boolean {
    return invoke(request, storeReference, null)
  }

  override fun invoke(request: Request, value: Store): Boolean {
    return invoke(request, value, null)
  }

  /**
   * A Store that is not an ExtendedStore goes through reference resolution and lookup.
   */
  override fun invoke(request: Request, store: Store, partnerTerminalId: String?): Boolean {
    return when {
      // A full store object is answered directly, without resolving a reference.
      store is ExtendedStore -> respond(request, store.withPartnerTerminal(partnerTerminalId), null)
      else -> invoke(request, store as Any, partnerTerminalId)
    }
  }

  /**
   * Wraps the raw acquirer store ID in a reference before resolving it.
   */
  override fun invoke(request: Request, acquirerStoreId: String): Boolean {
    return invoke(request, acquirerStoreIdReferenceOf(acquirerStoreId))
  }

  /**
   * Tries partnerId, then acquirerStoreId, then id, and the first reference built wins; an
   * exception in any step only moves on to the next. A target that is not a Store yields null. A
   * warning with the reference, toString and describeStore output is logged even when a reference
   * is found.
   */
  private fun resolveStoreReference(target: Any?, log: Log2): StoreReference<*>? {
    val store = target as? Store
    // Best-effort, each lookup may fail on its own.
    val reference: StoreReference<*>? = store?.let {
      try {
        it.partnerId?.let { partnerId -> partnerStoreIdReferenceOf(partnerId) }
      } catch (e: Throwable) {
        null
      }
    } ?: store?.let {
      try {
        acquirerStoreIdReferenceOf(it.acquirerStoreId)
      } catch (e: Throwable) {
        null
      }
    } ?: store?.let {
      try {
        storeIdReferenceOf(it.id)
      } catch (e: Throwable) {
        null
      }
    }
    val describe = reference?.toString(true)
    val toString = try {
      // Best-effort.
      store?.toString()
    } catch (e: Throwable) {
      null
    }
    // A failure of describeStore is logged with its exception and leaves the format null.
    val format = try {
      // Best-effort.
      store?.let(DefaultStore.Companion::describeStore)
    } catch (e: Throwable) {
      log.log(Log.WARN, e, "__01e91ecbe8c6ac8981b3570350a10b8a4c1159d0d8a0892cd7e8b0f452d800ee__%s", e.toString())
      null
    }
    log.log(Log.WARN, "Unexpected store type to be resolved by reference: '%s' -> %s: %s", *arrayOf<Any?>(describe, toString, format))
    return reference
  }

  /**
   * Central path for all overloads. It returns the Boolean from respond, fail or the lookup call.
   */
  fun invoke(request: Request, storeOrReference: Any?, partnerTerminalId: String?): Boolean {
    val impl = request as? RequestImpl
    val manager = impl?.manager as? ConfigActionManager
    return when {
      // Fails when the request is not a RequestImpl or its manager is not a ConfigActionManager,
      // because the lookup below needs that manager and its log.
      manager == null -> respondWith(request, FailureImpl(code = 310, detailedCode = 120, severity = 180, message = "!$request"))
      storeOrReference == null -> fail(request, DEFAULT_ERROR_CODE, reason = "missing store or reference", origin = Tier.LOCAL)
      else -> {
        // A ready StoreReference is used as is; anything else is resolved from its store fields.
        val reference = (storeOrReference as? StoreReference<*>) ?: resolveStoreReference(storeOrReference, manager.log)
        when {
          reference == null -> fail(request, DEFAULT_ERROR_CODE, 108, "invalid store type: '${runCatching { storeOrReference.toString() }.getOrNull()}'", Tier.LOCAL)
          // A STORE reference that already holds an ExtendedStore is answered directly; any other
          // reference is looked up with GetStore under the request's code.
          reference.type == StoreReferenceType.STORE && reference.reference is ExtendedStore -> invoke(request, reference.reference as Store, partnerTerminalId)
          else -> GetStore.Caller.call(manager, reference, request.requestCode) { result, failure ->
            if (!(request as RequestImpl).state.final) {
              // The lookup answer is ignored once the request has reached a final state; otherwise
              // a null result and null failure end in a "no such store" failure.
              when {
                // Goes back through the Store overload, which responds with the partner terminal
                // ID attached if the result is an ExtendedStore.
                result != null -> invoke(request, result, partnerTerminalId)
                failure != null -> respondWith(request, failure)
                else -> fail(request, 2400, 1070, "no such store: '${(reference as StoreReference<Any>).nonNullable()?.toString(true)}'", Tier.LOCAL)
              }
            }
          }
        }
      }
    }
  }
}
