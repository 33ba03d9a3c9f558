package io.renbeza.client

import io.renbeza.client.meta.InternalRenbezaApi
import io.renbeza.client.meta.dispatch.CallbackDispatcher

/**
 * Callback where invocations on methods cause client failures and callbacks failures.
 */
@InternalRenbezaApi
public open class CallbackDelegate {
    
    /**
     * Reports [exception] as a failure.
     */
  public fun onErr(exception: Exception) {
    // A plain exception is always reported with ctor set to false.
    onErr(exception, false)
  }

  /**
   * Reports [reason] as a failure.
   */
  public fun onErr(reason: Any, ctor: Boolean) {
    // Any object is accepted as the reason; the dispatcher is handed this delegate as the
    // failure's source.
    CallbackDispatcher.reportFailure(this, reason, ctor)
  }

}
