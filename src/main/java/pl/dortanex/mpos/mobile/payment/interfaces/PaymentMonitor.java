/*
 * Observer of one payment's life, generic in the result type passed to most callbacks. Some
 * callbacks also hand over a handler through which the receiver answers: confirm or cancel, accept
 * or decline a signature, or supply manual entry details.
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

public interface PaymentMonitor<TransactionResultData> {

    void transactionStarted(PaymentHandler paymentHandler);

    void transactionCompleted(TransactionResultData transactionResult);

    void confirmationRequested(TransactionResultData transactionResult, ConfirmationHandler confirmationHandler, boolean isAutomaticReversal);

    void signatureRequested(TransactionResultData transactionResult, SignatureConfirmationHandler confirmationHandler);

    void transactionProgress(TransactionResultData transactionResult, PaymentEvent event);

    void manualInfoRequested(TransactionResultData transactionResult, ManualEntryHandler manualEntryHandler);
}
