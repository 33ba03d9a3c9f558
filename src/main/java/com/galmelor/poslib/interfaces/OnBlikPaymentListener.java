package com.galmelor.poslib.interfaces;

import pl.welrilin.p24lib.transfer.direct.TransactionParams;
import pl.welrilin.p24lib.transfer.register.TrnRegisterResult;

/**
 * Outcome of a BLIK payment.
 */
public interface OnBlikPaymentListener extends OnTerminalInfo {
    void onBlikTransactionCreated(TransactionParams transactionParams);

    void onBlikTransactionRetry();

    void onBlikTransactionFailure();

    void onBlikTransactionFailureMessage(String message);

    void onBlikTransactionNotSupported();

    /**
     * The payment may have gone through; the task is handed back so its status can be polled again.
     */
    void onBlikTransactionUnknown(OnBlikPaymentTask blikPaymentTask, TrnRegisterResult trnRegisterResult, TransactionParams transactionParams);
}
