/*
 * Lets subclasses send a receipt with a plain blocking method by deferring the call into an
 * Observable. The Observable completes after the method returns and emits an error if the method
 * throws. The call runs on whichever thread subscribes, because no scheduler is set here.
 */
package pl.dortanex.mpos.mobile.payment.api.receipt;

import java.util.concurrent.Callable;

import rx.Observable;

public abstract class SynchronousReceiptStrategyBase<TransactionResultData> extends ReceiptStrategyBase<TransactionResultData> {
    @Override
    public Observable<Void> doSendReceipt(final TransactionResultData transactionResultData, final String recipient) {
        return Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                doSendReceiptSynchronously(transactionResultData, recipient);
                return null;
            }
        });
    }

    public abstract void doSendReceiptSynchronously(TransactionResultData transactionData, String recipient);
}
