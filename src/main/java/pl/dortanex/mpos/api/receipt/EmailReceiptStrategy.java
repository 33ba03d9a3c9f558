/*
 * Sends email receipts for an MPOSTransaction only when a user is logged in: doSendReceipt waits
 * for assertUserLoggedInRx to emit and then delegates to the inherited send. The two id accessors
 * give the base class the transaction's local and host ids.
 */
package pl.dortanex.mpos.api.receipt;

import pl.dortanex.mpos.api.MPOSApi;
import pl.dortanex.mpos.mobile.payment.api.receipt.EmailReceiptStrategyBase;
import pl.dortanex.mpos.mobile.payment.interfaces.FullHostCommunication;
import pl.dortanex.mpos.model.MPOSTransaction;

import rx.Observable;
import rx.functions.Func1;

public class EmailReceiptStrategy extends EmailReceiptStrategyBase<MPOSTransaction> {

    private MPOSApi mposApi;

    public EmailReceiptStrategy(FullHostCommunication hostCommunication, MPOSApi mposApi) {
        super(hostCommunication);
        this.mposApi = mposApi;
    }

    @Override
    public String getLocalTransactionId(MPOSTransaction transactionData) {
        return transactionData.getLocalId();
    }

    @Override
    public String getHostTransactionId(MPOSTransaction transactionData) {
        return transactionData.getHostTransactionId();
    }

    @Override
    public Observable<Void> doSendReceipt(final MPOSTransaction transactionData, final String recipient) {
        // If the login check errors, that error passes through and no receipt is sent.
        return mposApi.assertUserLoggedInRx().flatMap(new Func1<Void, Observable<Void>>() {
            @Override
            public Observable<Void> call(Void aVoid) {
                // The qualified super call reaches the inherited implementation from inside the
                // anonymous class; a plain call would recurse into this override.
                return EmailReceiptStrategy.super.doSendReceipt(transactionData, recipient);
            }
        });

    }
}
