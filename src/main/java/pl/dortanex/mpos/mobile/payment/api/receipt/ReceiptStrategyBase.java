/*
 * Fixes the order of a receipt send: check the transaction data, then the recipient, and only if
 * both pass call the subclass's doSendReceipt. Validation runs lazily inside an Observable, so
 * nothing is checked or sent until subscription. A failed check reaches the subscriber as an error
 * rather than being thrown to the caller.
 */
package pl.dortanex.mpos.mobile.payment.api.receipt;

import java.util.concurrent.Callable;

import pl.dortanex.mpos.mobile.payment.api.InvalidReceiptDataException;
import pl.dortanex.mpos.mobile.payment.api.InvalidRecipientException;
import pl.dortanex.mpos.mobile.payment.api.ReceiptStrategy;

import rx.Observable;
import rx.functions.Func1;

public abstract class ReceiptStrategyBase<TransactionResultData> implements ReceiptStrategy<TransactionResultData> {
    @Override
    public Observable<Void> sendReceipt(final TransactionResultData transactionData, final String recipient) {
        // flatMap starts the real send only after the validation Observable emits its single null
        // value. An error during validation skips doSendReceipt entirely.
        return validateData(transactionData, recipient).flatMap(new Func1<Void, Observable<Void>>() {
            @Override
            public Observable<Void> call(Void aVoid) {
                return doSendReceipt(transactionData, recipient);
            }
        });
    }

    private Observable<Void> validateData(final TransactionResultData transactionData, final String recipient) {
        return Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                checkIfDataValid(transactionData, recipient);
                return null;
            }
        });
    }

    /**
     * Data is checked before the recipient, so bad data reports InvalidReceiptDataException even
     * when the recipient is also invalid.
     */
    private void checkIfDataValid(TransactionResultData transactionData, String recipient) throws InvalidReceiptDataException, InvalidRecipientException {
        if (!canSendReceipt(transactionData)) {
            throw new InvalidReceiptDataException("Transaction data is not valid");
        }
        if (!validateRecipient(recipient)) {
            throw new InvalidRecipientException("Recipient is not valid");
        }
    }

    public abstract Observable<Void> doSendReceipt(TransactionResultData transactionData, String recipient);
}
