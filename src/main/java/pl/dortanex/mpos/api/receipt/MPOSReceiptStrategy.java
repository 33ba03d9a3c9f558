/*
 * Base for receipt strategies that may not send unless a user is logged in: the final
 * doSendReceipt waits for assertUserLoggedInRx and then calls the subclass's doSendMPOSReceipt.
 */
package pl.dortanex.mpos.api.receipt;

import pl.dortanex.mpos.api.MPOSApi;
import pl.dortanex.mpos.mobile.payment.api.receipt.ReceiptStrategyBase;
import pl.dortanex.mpos.model.MPOSTransaction;

import rx.Observable;
import rx.functions.Func1;

public abstract class MPOSReceiptStrategy extends ReceiptStrategyBase<MPOSTransaction> {

    private MPOSApi mposApi;

    public MPOSReceiptStrategy(MPOSApi mposApi) {
        this.mposApi = mposApi;
    }

    /**
     * Final, so subclasses cannot skip the login check; they implement doSendMPOSReceipt instead.
     */
    @Override
    public final Observable<Void> doSendReceipt(final MPOSTransaction transactionData, final String recipient) {
        return mposApi.assertUserLoggedInRx().flatMap(new Func1<Void, Observable<Void>>() {
            @Override
            public Observable<Void> call(Void aVoid) {
                return doSendMPOSReceipt(transactionData, recipient);
            }
        });

    }

    /**
     * Called only after the login check has emitted.
     */
    public abstract Observable<Void> doSendMPOSReceipt(final MPOSTransaction transactionData, final String recipient);
}
