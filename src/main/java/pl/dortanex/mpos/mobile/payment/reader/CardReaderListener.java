/*
 * Receives the events of an EMV card flow, one callback per step outcome. CardReaderAdapter calls
 * emvInitialized, emvCardValidationFinished, emvNextCVMReceived, emvTransactionDecisionMade,
 * emvAuthorizationDataReceived, emvTransactionApproved, emvTransactionDeclined, cancelled and
 * emvError. The card-entry, PIN, manual-entry, DCC and amount callbacks are not called by that
 * adapter.
 */
package pl.dortanex.mpos.mobile.payment.reader;

import pl.dortanex.mpos.mobile.payment.interfaces.ValidationResult;
import pl.dortanex.mpos.payment.model.CardEarlyData;
import pl.dortanex.mpos.payment.model.CardEntryMode;
import pl.dortanex.mpos.payment.model.CardholderVerificationMethod;
import pl.dortanex.mpos.payment.model.EMVAuthorizationData;
import pl.dortanex.mpos.payment.model.TransactionDecision;

public interface CardReaderListener {

    void emvInitialized();

    void cardInserted(CardEntryMode entryMode);

    void magstripeDragged(CardEntryMode entryMode);

    void emvCardValidationFinished(ValidationResult validationResult);

    void emvNextCVMReceived(CardholderVerificationMethod cvm);

    void pinEntered();

    void emvTransactionDecisionMade(TransactionDecision transactionDecision);

    void emvAuthorizationDataReceived(EMVAuthorizationData emvAuthorizationData);

    void emvTransactionApproved();

    void emvTransactionDeclined();

    void cardRemoved(CardEntryMode entryMode);

    void cancelled();

    void manualEntryFinished();

    void manualCardDataReceived(CardEarlyData cardEarlyData);

    void pinIncorrectEntered();

    /**
     * Every CardReaderError caught in CardReaderAdapter arrives here, after handleError has run.
     */
    void emvError(CardReaderError error);

    void dccAccepted();

    void dccRejected();

    void emvAmountChanged();

    void consumerDevicePresented();
}
