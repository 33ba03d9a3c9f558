/*
 * Payment callbacks for a payment with an optional Tipping, named in logs by paymentName. On
 * success they log the request's compatibility option and the transaction's amount breakdown, with
 * the tip lines only when the transaction has a tip. On failure the log names the payment, the
 * compatibility and the failure's code and message.
 */
package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Tipping
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.amountAdded
import io.renbeza.client.domain.amountSubtotal
import io.renbeza.client.domain.amountTip
import io.renbeza.client.domain.amountWithoutTip
import io.renbeza.client.domain.component1
import io.renbeza.client.domain.component2
import io.renbeza.client.transaction.PaymentTransaction

class PaymentTransactionWithTippingSamplePayment(
   override val amount: Amount,
   override val tipping: Tipping?,
   private val logger: Logger,
   private val paymentName: String
) : PaymentTransaction {

   override fun onSuccess(request: Request, result: Transaction) {

      logger(
         "Processed payment %s tipping and %s compatibility: %s -> (%s, %s) = %s",
         paymentName,
         request.options.compatibility,
         request,
         result.amountTip,
         result.amountWithoutTip,
         result
      )

      // Destructures the tip through the imported component1 and component2, binding the first as
      // the tip amount and the second as the employee. The block is skipped when tip is null.
      result.tip?.let { (amount, employee) ->
         logger("- Tip:                %s", amount)
         logger("- Employee:           %s", employee)
      }

      logger("- Amount tip:         %s", result.amountTip)
      logger("- Amount without tip: %s", result.amountWithoutTip)
      logger("- Amount added:       %s", result.amountAdded)
      logger("- Amount subtotal:    %s", result.amountSubtotal)
      logger("- Amount final:       %s", result.amount)

   }

   override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
      // Falls back to the text default when there is no request or its options carry no
      // compatibility.
      val compatibility = request?.options?.compatibility ?: "default"
      val message = when (request) {
         null -> "Could not get request id for payment %s tipping: %s"
         else -> "Could not process payment %s tipping with and $compatibility compatibility, failure: ${failure.code} -> ${failure.message}; $request -> %s"
      }
      // Both templates take two placeholders, filled by paymentName and then failure. The non-null
      // template already has the failure code, message and request built in.
      logger(failure.asFailureException(request), message, paymentName, failure)
   }

}
