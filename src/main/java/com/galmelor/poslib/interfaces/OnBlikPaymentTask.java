package com.galmelor.poslib.interfaces;

import pl.welrilin.p24lib.transfer.direct.TransactionParams;
import pl.welrilin.p24lib.transfer.register.TrnRegisterResult;

/**
 * A registered BLIK transaction whose status can be polled (again).
 */
public interface OnBlikPaymentTask {
    void doRequests(TrnRegisterResult result, TransactionParams transactionParams);
}
