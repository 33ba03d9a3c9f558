/*
 * Declares the synchronous steps a contactless reader performs across an EMV transaction. These
 * run from initialization with amount and currency, through card capture, cardholder verification
 * and PIN entry, to the decision, online approval or decline, card removal and deinitialization.
 * The interface also covers manual entry, the DCC question, amount changes and parameter setup.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless;

import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.parameterization.EmvParameterization;
import pl.dortanex.mpos.payment.model.EMVAuthorizationData;
import pl.dortanex.mpos.payment.model.OnlineAuthorizationResult;
import pl.dortanex.mpos.tms.api.DCCInfo;
import pl.dortanex.mpos.tms.api.POSCurrency;

interface CardReader {
    void emvInit(long amount, POSCurrency transactionCurrency, boolean dccCapable, boolean displayJustPinPadAmount);

    void emvInsertCard();
    void emvDragMagstripe();

    void emvGetNextCVM();
    void emvLeaveProcessCVM();
    void emvValidateCard();

    void emvStartEnterPIN();
    void emvEndEnterPIN();

    void emvCancel();

    void emvMakeTransactionDecision();

    /**
     * This is the only method that returns a value. The asynchronous adapter forwards the returned
     * data to its listener instead.
     */
    EMVAuthorizationData emvGetAuthorizationData();
    void emvApproveTransaction(OnlineAuthorizationResult onlineAuthorizationResult);
    void emvDeclineTransaction(OnlineAuthorizationResult onlineAuthorizationResult);
    void emvRemoveCard();
    void emvDeinitialize();

    void startManualEntry();

    void prepareManualCardData();

    void emvDccQuestion(DCCInfo dccInfo);

    void emvChangeAmount(long newAmount, POSCurrency newCurrency);

    void setParams(EmvParameterization emvParameterization);
}
