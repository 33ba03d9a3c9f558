/*
 * Applies the email receipt flow to PaymentData by supplying its local id and its host transaction
 * id. The base class refuses to send a receipt for a payment that has no host transaction id.
 */
package pl.dortanex.mpos.mobile.payment.api.receipt;

import pl.dortanex.mpos.mobile.payment.interfaces.FullHostCommunication;
import pl.dortanex.mpos.payment.model.PaymentData;

public class EmailReceiptStrategy extends EmailReceiptStrategyBase<PaymentData> {
    public EmailReceiptStrategy(FullHostCommunication fullHostCommunication) {
        super(fullHostCommunication);
    }

    @Override
    public String getLocalTransactionId(PaymentData paymentData) {
        return paymentData.getLocalId();
    }

    @Override
    public String getHostTransactionId(PaymentData paymentData) {
        return paymentData.getHostTransactionId();
    }
}
