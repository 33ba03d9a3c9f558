/*
 * Persists the current state of a payment as carried by its PaymentData.
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

import pl.dortanex.mpos.payment.model.PaymentData;

public interface PaymentTransactionDB {

    void updatePaymentState(PaymentData paymentData);

}
