/*
 * Declares the card reader operations in fire-and-report form: every emv method returns void. In
 * CardReaderAdapter and BlockingCardReaderWrapper, outcomes and errors arrive through the
 * CardReaderListener given to setListener.
 */
package pl.dortanex.mpos.mobile.payment.reader;

import pl.dortanex.mpos.payment.model.OnlineAuthorizationResult;
import pl.dortanex.mpos.payment.model.PaymentParameters;
import pl.dortanex.mpos.tms.api.DCCInfo;
import pl.dortanex.mpos.tms.api.POSCurrency;

/**
 * Aggregated asynchronous interface for all card reader operations.
 */
public interface CardReaderAsync {

    void setParams(PaymentParameters params);

    /**
     * Adds forceOnline and dccPossible to the blocking emvInit; CardReaderAdapter ignores both.
     */
    void emvInit(long amount, POSCurrency transactionCurrency, boolean forceOnline, boolean dccPossible);

    void emvInsertCard();

    void emvDragMagstripe();

    void emvValidateCard();

    void emvRemoveCard();

    void emvGetNextCVM();

    void emvLeaveProcessCVM();

    void emvStartEnterPIN();

    void emvEndEnterPIN();

    void emvCancel();

    void emvManualEntry();

    void emvRequestManualCardData();

    void emvMakeTransactionDecision();

    void emvGetAuthorizationData();

    void emvApproveTransaction(OnlineAuthorizationResult authResult);

    void emvDeclineTransaction(OnlineAuthorizationResult authResult);

    void emvDeinitialize();

    void emvDccQuestion(DCCInfo dccInfo);

    void emvChangeAmount(long amount, POSCurrency currency);

    CardReaderListener getListener();

    void setListener(CardReaderListener listener);
}
