/*
 * Base for chaining payment monitors. Each callback forwards its arguments unchanged to
 * nextPaymentMonitor. A subclass overrides only the callbacks it needs and calls super to keep the
 * chain going. Without that super call the event stops at that link and later monitors never see
 * it. The constructor does not check its argument, so a null next monitor surfaces as a
 * NullPointerException on the first forwarded callback.
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

public abstract class PaymentMonitorDecorator<TransactionResultData> implements PaymentMonitor<TransactionResultData> {

    /**
     * Public and not final, so the next link can be read or replaced after construction.
     */
    public PaymentMonitor<TransactionResultData> nextPaymentMonitor ;

    public PaymentMonitorDecorator(PaymentMonitor<TransactionResultData> nextPaymentMonitor) {
        this.nextPaymentMonitor = nextPaymentMonitor;
    }

    @Override
    public void transactionStarted(PaymentHandler paymentHandler) {
       nextPaymentMonitor.transactionStarted(paymentHandler);
    }

    @Override
    public void transactionCompleted(TransactionResultData transactionResult) {
     nextPaymentMonitor.transactionCompleted(transactionResult);
    }

    @Override
    public void confirmationRequested(TransactionResultData transactionResult, ConfirmationHandler confirmationHandler, boolean isAutomaticReversal) {
        nextPaymentMonitor.confirmationRequested(transactionResult,  confirmationHandler, isAutomaticReversal);
    }

    @Override
    public void signatureRequested(TransactionResultData transactionResult, SignatureConfirmationHandler confirmationHandler) {
       nextPaymentMonitor.signatureRequested(transactionResult, confirmationHandler);
    }

    @Override
    public void transactionProgress(TransactionResultData transactionResult, PaymentEvent event) {
        nextPaymentMonitor.transactionProgress(transactionResult,event);
    }

    @Override
    public void manualInfoRequested(TransactionResultData transactionResult, ManualEntryHandler manualEntryHandler) {
        nextPaymentMonitor.manualInfoRequested(transactionResult,manualEntryHandler);
    }
}
