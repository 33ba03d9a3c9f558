/*
 * Turns the blocking CardReader into the listener-driven CardReaderAsync. Each method calls the
 * reader on the current thread and, where the reader returns something, hands that value to a
 * listener callback. A CardReaderError from the reader goes first to handleError, a subclass hook,
 * and then to the listener's emvError, so callers see failures as events instead of exceptions.
 * Other exception types are caught only in emvDeinitialize. The listener is inherited from
 * HaveListener and read afresh on each callback.
 */
package pl.dortanex.mpos.mobile.payment.reader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dortanex.mpos.mobile.payment.interfaces.ValidationResult;
import pl.dortanex.mpos.payment.model.CardholderVerificationMethod;
import pl.dortanex.mpos.payment.model.EMVAuthorizationData;
import pl.dortanex.mpos.payment.model.OnlineAuthorizationResult;
import pl.dortanex.mpos.payment.model.PaymentParameters;
import pl.dortanex.mpos.payment.model.TransactionDecision;
import pl.dortanex.mpos.tms.api.DCCInfo;
import pl.dortanex.mpos.tms.api.POSCurrency;

/**
 * Adapter layer for {@link pl.dortanex.mpos.mobile.payment.reader.CardReader}
 * - encapsulate calls to EMV card reader and follow common contract for listeners/error handling
 */
public class CardReaderAdapter extends HaveListener<CardReaderListener> implements CardReaderAsync {

    private static final Logger LOG = LoggerFactory.getLogger(CardReaderAdapter.class);

    /**
     * Blocking reader that every call is forwarded to; fixed at construction.
     */
    private CardReader reader;

    public CardReaderAdapter(CardReader cardReader) {
        this.reader = cardReader;
    }

    /**
     * forceOnline and dccPossible are not forwarded, because the blocking reader takes only amount
     * and currency. emvInitialized fires only when the reader returns without throwing.
     */
    @Override
    public void emvInit(final long amount, final POSCurrency transactionCurrency, final boolean forceOnline, final boolean dccPossible) {
        try {
            LOG.debug("emvInit()");
            reader.emvInit(amount, transactionCurrency);

            getListener().emvInitialized();
        } catch (CardReaderError err) {
            propagateError(err);
        }
    }

    @Override
    public void emvManualEntry() {
        try {
            LOG.info("emvManualEntry()");
            // No callback is fired on success here; only a failure reaches the listener.
            reader.emvManualEntry();
        } catch (CardReaderError err) {
            propagateError(err);
        }
    }

    @Override
    public void emvRequestManualCardData() {
        try {
            LOG.info("emvRequestManualCardData()");
            reader.emvRequestManualCardData();
        } catch (CardReaderError err) {
            propagateError(err);
        }
    }

    @Override
    public void emvDccQuestion(DCCInfo dccInfo) {
        try {
            LOG.info("emvDccQuestion()");
            reader.emvDccQuestion(dccInfo);
        } catch (CardReaderError err) {
            propagateError(err);
        }

    }

    @Override
    public void emvChangeAmount(final long amount, final POSCurrency currency) {
        try {
            LOG.info("emvChangeAmount()");
            reader.emvChangeAmount(amount, currency);
        } catch (CardReaderError err) {
            propagateError(err);
        }
    }

    @Override
    public void emvInsertCard() {
        try {
            LOG.debug("emvInsertCard()");
            reader.emvInsertCard();
        } catch (CardReaderError err) {
            propagateError(err);
        }
    }

    @Override
    public void emvDragMagstripe() {
        try {
            LOG.debug("emvDragMagstripe()");
            reader.emvDragMagstripe();
        } catch (CardReaderError err) {
            propagateError(err);
        }
    }

    @Override
    public void emvGetNextCVM() {
        try {
            // The returned CVM is logged, then passed unchanged to emvNextCVMReceived.
            CardholderVerificationMethod cvm = reader.emvGetNextCVM();
            LOG.debug("CVM: {}", cvm);
            getListener().emvNextCVMReceived(cvm);
        } catch (CardReaderError err) {
            propagateError(err);
        }
    }

    @Override
    public void emvLeaveProcessCVM() {
        // Only logs; this method never calls the reader's emvLeaveProcessCVM.
        LOG.debug("emvLeaveProcessCVM()");
    }

    @Override
    public void emvValidateCard() {
        try {
            // The result is logged by its card validation outcome, then passed whole to the
            // listener, early card data included.
            ValidationResult result = reader.emvValidateCard();
            LOG.debug("Card validation result: {}", result.getCardValidationResult());
            getListener().emvCardValidationFinished(result);
        } catch (CardReaderError err) {
            propagateError(err);
        }
    }

    @Override
    public void emvStartEnterPIN() {
        try {
            reader.emvStartEnterPIN();
        } catch (CardReaderError err) {
            propagateError(err);
        }
    }

    @Override
    public void emvEndEnterPIN() {
        // Only logs; the reader's emvEndEnterPIN is not called and no pinEntered callback is
        // fired.
        LOG.debug("Emv end enter PIN");
    }

    @Override
    public void emvCancel() {
        try {
            // cancelled() is sent only after the reader's cancel returns normally; a failed cancel
            // produces emvError instead.
            reader.emvCancel();
            getListener().cancelled();
        } catch (CardReaderError err) {
            propagateError(err);
        }
    }

    @Override
    public void emvMakeTransactionDecision() {
        try {
            TransactionDecision decision = reader.emvMakeTransactionDecision();
            getListener().emvTransactionDecisionMade(decision);
        } catch (CardReaderError err) {
            propagateError(err);
        }
    }

    @Override
    public void emvGetAuthorizationData() {
        try {
            EMVAuthorizationData authData = reader.emvGetAuthorizationData();
            getListener().emvAuthorizationDataReceived(authData);
        } catch (CardReaderError err) {
            propagateError(err);
        }
    }

    @Override
    public void emvApproveTransaction(OnlineAuthorizationResult authResult) {
        try {
            // A single reader call chooses between two callbacks: true gives
            // emvTransactionApproved, false gives emvTransactionDeclined.
            boolean isSuccessful = reader.emvApproveTransaction(authResult);
            if (isSuccessful) {
                getListener().emvTransactionApproved();
            } else {
                getListener().emvTransactionDeclined();
            }
        } catch (CardReaderError err) {
            propagateError(err);
        }
    }

    @Override
    public void emvDeclineTransaction(OnlineAuthorizationResult authResult) {
        try {
            reader.emvDeclineTransaction(authResult);
            getListener().emvTransactionDeclined();
        } catch (CardReaderError err) {
            propagateError(err);
        }
    }

    @Override
    public void emvRemoveCard() {
        try {
            reader.emvRemoveCard();
        } catch (CardReaderError err) {
            propagateError(err);
        }
    }

    @Override
    public void emvDeinitialize() {
        // Catches any Exception, not just CardReaderError, and only logs it. Neither handleError
        // nor the listener is involved, so teardown never throws an Exception to the caller.
        try {
            reader.emvDeinitialize();
        } catch (Exception e) {
            LOG.error("Deinitialization error", e);
        }
    }

    /**
     * @return card reader object
     */
    public CardReader getReader() {
        return reader;
    }

    /**
     * The subclass hook runs before the listener hears of the error, so any cleanup it does is
     * already in place when emvError is handled.
     */
    private void propagateError(CardReaderError cardReaderError) {
        handleError(cardReaderError);
        getListener().emvError(cardReaderError);
    }

    /**
     * Implemented by subclasses in order to perform additional actions after error occurrence.
     *
     * @param error card reader error
     */
    public void handleError(CardReaderError error) {
    }

    @Override
    public void setParams(final PaymentParameters params) {
        // Passed through with no try/catch, so a CardReaderError here reaches the caller rather
        // than the listener.
        reader.setParams(params);
    }

}
