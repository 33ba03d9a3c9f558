/*
 * Base class for chunked list actions. It requires a ListActionDelegate and turns each success
 * into an (items, chunk) pair before handing it to the delegate.
 */
package io.renbeza.client.meta.dispatch

import androidx.annotation.CallSuper
import io.renbeza.client.ActionDelegate
import io.renbeza.client.ChunkedList
import io.renbeza.client.Failure
import io.renbeza.client.ListActionDelegate
import io.renbeza.client.Manager
import io.renbeza.client.Request

/** Variant of [DelegatingAction] for typical chunked list actions. */
open class ChunkedListAction2<R>(delegate: ActionDelegate)
  : DelegatingAction<List<R>>(delegate as ListActionDelegate) {
  // The actual result type may be ChunkedRequestList.
  @CallSuper override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) =
    delegate.callOnFailure(manager, request, failure)
  /**
   * A ChunkedRequestList gives its items and chunk; any other list is passed whole with a null
   * chunk.
   */
  final override fun onSuccess(request: Request, result: List<R>) {
    val list = if (result is ChunkedRequestList) result else null
    delegate.callOnSuccess(request, Pair(list?.items ?: result, list?.chunk))
  }
}
