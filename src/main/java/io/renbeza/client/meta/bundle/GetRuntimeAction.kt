/*
 * Typed GetRuntime action that returns a chunked list of strings; ChunkedListAction2 handles chunk
 * unpacking, and failures go back to the delegate.
 */
package io.renbeza.client.meta.bundle

import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.config.GetRuntime
import io.renbeza.client.meta.dispatch.ChunkedListAction2

class GetRuntimeAction(
  delegate: ActionDelegate
) : ChunkedListAction2<String>(delegate), GetRuntime {
  override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) =
    delegate.callOnFailure(manager, request, failure)
}
