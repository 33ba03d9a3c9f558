/*
 * Refund callbacks for a refund tied to a POS reference number. On success the log says whether
 * the returned transaction carries a reference number and adds the request's compatibility option
 * and the transaction as JSON. On failure it gives the compatibility, or default.
 */
package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Transaction
import io.renbeza.client.toJson
import io.renbeza.client.transaction.RefundTransaction

class RefundTransactionWithPosReferenceNumberSampleRefund(
   override val amount: Amount,
   override val posReferenceNumber: String,
   private val logger: Logger
) : RefundTransaction {

   override fun onSuccess(request: Request, result: Transaction) {

      // Read from the result rather than the constructor's posReferenceNumber, so the log shows
      // what the transaction came back with.
      val posReferenceNumber = result.posReferenceNumber
      val compatibility = request.options.compatibility

      when (posReferenceNumber) {
         null -> logger(
            "Processed refund with %s compatibility without pos reference number: %s -> %s",
            compatibility,
            request,
            result.toJson()
         )
         else -> logger(
            "Processed refund with %s compatibility with pos reference number: %s -> %s = %s",
            compatibility,
            request,
            posReferenceNumber,
            result.toJson()
         )
      }

   }

   override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
      // The null-request template does not use compatibility, so the default text only appears
      // when a request has no compatibility set.
      val compatibility = request?.options?.compatibility ?: "default"
      val message = when (request) {
         null -> "Could not get request id for refund: %s"
         else -> "Could not process refund with $compatibility compatibility: $request -> %s"
      }
      logger(failure.asFailureException(request), message, failure)
   }

}
