/*
 * Declares the blocking EMV operations of a card reader, each returning its outcome directly
 * instead of through a listener: a validation result, the next CVM, a transaction decision,
 * authorization data or an approval flag. CardReaderAdapter calls these methods, turns the return
 * values into listener callbacks, and catches the CardReaderError that any of them may throw.
 */
package pl.dortanex.mpos.mobile.payment.reader;

import pl.dortanex.mpos.mobile.payment.interfaces.ValidationResult;
import pl.dortanex.mpos.payment.model.CardholderVerificationMethod;
import pl.dortanex.mpos.payment.model.EMVAuthorizationData;
import pl.dortanex.mpos.payment.model.OnlineAuthorizationResult;
import pl.dortanex.mpos.payment.model.PaymentParameters;
import pl.dortanex.mpos.payment.model.TransactionDecision;
import pl.dortanex.mpos.tms.api.DCCInfo;
import pl.dortanex.mpos.tms.api.POSCurrency;

/**
 * Aggregated synchronous interface for card reader EMV operations.
 */
public interface CardReader {

    void setParams(PaymentParameters params);

    /**
     * Takes no forceOnline or DCC flag, so the extra arguments of the asynchronous emvInit are
     * dropped before reaching here.
     */
    void emvInit(long amount, POSCurrency transactionCurrency);

    void emvInsertCard();

    void emvDragMagstripe();

    ValidationResult emvValidateCard();

    void emvRemoveCard();

    CardholderVerificationMethod emvGetNextCVM();

    void emvLeaveProcessCVM();

    void emvStartEnterPIN();

    void emvEndEnterPIN();

    void emvCancel();

    void emvManualEntry();

    void emvRequestManualCardData();

    TransactionDecision emvMakeTransactionDecision();

    EMVAuthorizationData emvGetAuthorizationData();

    /**
     * True means the card approved after the online result; CardReaderAdapter reports false as a
     * decline.
     */
    boolean emvApproveTransaction(OnlineAuthorizationResult authResult);

    void emvDeclineTransaction(OnlineAuthorizationResult authResult);

    void emvDeinitialize();

    void emvDccQuestion(DCCInfo dccInfo);

    void emvChangeAmount(long amount, POSCurrency currency);
}
