/*
 * Delivers a receipt for a transaction result; PaymentApi calls sendReceipt directly and calls
 * canSendReceipt inside an Observable.
 */
package pl.dortanex.mpos.mobile.payment.api;

import rx.Observable;

public interface ReceiptStrategy<TransactionResultData> {

    Observable<Void> sendReceipt(TransactionResultData transactionData, String data);
    boolean validateRecipient(String recipient);
    boolean canSendReceipt(TransactionResultData transactionData);
}
