/*
 * Handed to transactionStarted so the receiver can start, cancel or reactivate the payment.
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

public interface PaymentHandler {
    void reactivated();

    void cancel();

    void startPayment();
}
