/*
 * Payment callbacks that log a finished payment and an early result, and log a formatted receipt
 * when that early result carries one.
 */
package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.PaymentTransaction
import unnamed.formatReceipt

class PaymentTransactionWithSwitchBackTimeoutAndEarlyResultSamplePayment(
   override val amount: Amount,
   private val logger: Logger
) : PaymentTransaction {

   /**
    * Set to true to match the onResult override below, which handles the early result.
    */
   override val earlyResult = true

   override fun onSuccess(request: Request, result: Transaction) {
      logger("Processed payment: %s -> %s: %s -> %s", request, result.store, result.amount, result)
   }

   override fun onResult(request: Request, result: Transaction?, failure: Failure?) {
      // Either result or failure may be null, so each missing one shows as fixed text in the log.
      logger("Payment processing early result: %s -> (%s, %s)", request, result ?: "no result", failure ?: "no failure")
      // only an early result carrying a receipt gets printed
      printReceipt(result?.receipt ?: return)
   }

   fun printReceipt(receipt: Receipt) {
      logger("PRINT RECEIPT IN BACKGROUND")
      logger(receipt.formatReceipt())
   }

   override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
      // With no request, the template has only the failure placeholder. Otherwise the request is
      // put into the string first, so failure still fills the single %s.
      logger(failure.asFailureException(request), if (request == null) "Could not get request id for payment: %s" else "Could not process payment: $request -> %s", failure)
   }

}
