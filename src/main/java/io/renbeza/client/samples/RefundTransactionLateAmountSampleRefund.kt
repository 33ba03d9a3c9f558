/*
 * Refund callbacks where the amount is not given at construction. It is a mutable property left
 * null until something assigns it, and success and failure are only logged.
 */
package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.RefundTransaction

class RefundTransactionLateAmountSampleRefund(
   override val scheme: Scheme?,
   private val logger: Logger
) : RefundTransaction {

   /**
    * Starts as null. As a var, the amount can be set later through the RefundTransaction property.
    */
   override var amount: Amount? = null

   override fun onSuccess(request: Request, result: Transaction) {
      logger("Processed refund: %s -> %s: %s -> %s", request, result.store, result.amount, result)
   }

   override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
      logger(failure.asFailureException(request), if (request == null) "Could not get request id for refund: %s" else "Could not process refund: $request -> %s", failure)
   }

}
