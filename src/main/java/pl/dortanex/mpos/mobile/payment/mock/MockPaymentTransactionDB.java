/*
 * Implements PaymentTransactionDB with an updatePaymentState that does nothing with the
 * PaymentData it receives, so no payment state is recorded.
 */
package pl.dortanex.mpos.mobile.payment.mock;

import pl.dortanex.mpos.mobile.payment.interfaces.PaymentTransactionDB;
import pl.dortanex.mpos.payment.model.PaymentData;

public class MockPaymentTransactionDB implements PaymentTransactionDB {
    @Override
    public void updatePaymentState(PaymentData paymentData) {
    }
}
