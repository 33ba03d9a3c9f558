/*
 * Refund callbacks that log the result and the card identifiers read during the refund. Failures
 * are logged with any extra failure message appended.
 */
package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.CardData
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.transaction.RefundTransaction

class RefundTransactionSampleRefund(
   override val amount: Amount,
   override val scheme: Scheme?,
   private val logger: Logger
) : RefundTransaction {

   override fun onSuccess(request: Request, result: Transaction) {
      logger("Processed refund: %s -> %s: %s", request, result.store, result)
   }

   override fun onCardData(request: Request, type: TransactionType, cardData: CardData) {
      logger("Card data read in Renbeza app: %s -> %s", cardData.aid, cardData.acquirerAid)
   }

   override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
      // Text appended below goes after the %s, so failure still fills the single placeholder, for
      // example: Could not process refund: R -> %s - failure message: M.
      var message = if (request == null) "Could not get request id for refund: %s" else "Could not process refund: $request -> %s"
      // Nothing is appended when failureMessage is null.
      failure.failureMessage?.also {
         message += " - failure message: $it"
      }
      logger(failure.asFailureException(request), message, failure)
   }

}
