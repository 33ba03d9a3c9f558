/*
 * Shared helpers and constants for config requests. The helpers pick a store reference out of a
 * GetStore action, narrow a request view to config actions, and send config actions through the
 * manager's dispatcher. The numeric codes are plain constants used when building failures.
 */
package io.renbeza.client.meta.bundle

import io.renbeza.client.Action
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequestOptions
import io.renbeza.client.config.ConfigAction
import io.renbeza.client.config.ConfigManager
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.StoreReference
import io.renbeza.client.meta.dispatch.RequestView
import io.renbeza.client.meta.dispatch.SignalingAction
import io.renbeza.client.meta.dispatch.dispatcherOf
import io.renbeza.client.config.acquirerStoreIdReferenceOf
import io.renbeza.client.config.storeIdReferenceOf

const val DEFAULT_ERROR_CODE = 320
const val CODE_10000 = 10000
const val CODE_10100 = 10100
const val CODE_10110 = 10110
const val CODE_10501 = 10501
const val CODE_10200 = 10200
const val CODE_10300 = 10300
const val CODE_10500 = 10500
const val CODE_11400 = 11400
const val CODE_11450 = 11450
const val CODE_230 = 230

/**
 * Narrows the general request view to ConfigAction entries under the name "cfg"; the cast to a
 * ConfigAction view is unchecked.
 */
internal fun configManagerOf(requests: RequestView<Action<*>>): ConfigManager =
  ConfigActionManager(requests.withTypeAndName(ConfigAction::class.java, "cfg") as RequestView<ConfigAction<*>>)

/**
 * Picks the first non-null source: an explicit storeReference, then acquirerStoreId, then storeId
 * converted with toLong; for example, with only storeId set to 42 the result is
 * storeIdReferenceOf(42L), and with none set it is null.
 */
fun GetStore.storeReferenceOf(): StoreReference<*>? =
  storeReference
    ?: acquirerStoreId?.let { acquirerStoreIdReferenceOf(it) }
    ?: storeId?.let { storeIdReferenceOf(it.toLong()) }

/**
 * Sends a signaling config action through this manager's dispatcher and returns its Request, or
 * null; the default timeout works out to 2 × 15,000 = 30,000.
 */
fun <A, R> ConfigManager.sendRequest(
  requestCode: Long?, process: Boolean?, action: A,
  timeout: Long = 2 * 15_000L, options: RequestHandlerOnRequestOptions? = null
): Request? where A : SignalingAction<R>, A : ConfigAction<R> =
  dispatcherOf(this).requestAction(action, requestCode, process, timeout, options)

/**
 * Sends any config action with optional options and returns the dispatcher's Boolean answer rather
 * than a Request handle.
 */
fun <A: ConfigAction<*>> ConfigManager.sendActionRequest(
  requestCode: Long?, action: A, options: RequestHandlerOnRequestOptions? = null): Boolean =
  dispatcherOf(this).requestWithOptions(action, requestCode, options)
