/*
 * Exposes a ContactlessCardReader through the asynchronous CardReaderAsync interface. Each call
 * runs synchronously on the wrapped reader. Outcomes go to the listener rather than back to the
 * caller: success callbacks where the interface has them, and emvError after an exception is
 * converted by ErrorUtil.adaptException. The listener is shared with the reader, and setListener
 * must run before any call that reports through getListener(). Deinitialization failures are only
 * logged, and setParams lets its exceptions reach the caller.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dortanex.mpos.mobile.payment.reader.CardReaderAsync;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderError;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderListener;
import pl.dortanex.mpos.mobile.payment.reader.ErrorUtil;
import pl.dortanex.mpos.mobile.payment.reader.HaveListener;
import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.parameterization.EmvParameterization;
import pl.dortanex.mpos.payment.model.EMVAuthorizationData;
import pl.dortanex.mpos.payment.model.OnlineAuthorizationResult;
import pl.dortanex.mpos.payment.model.PaymentParameters;
import pl.dortanex.mpos.tms.api.DCCInfo;
import pl.dortanex.mpos.tms.api.POSCurrency;

public class ContactlessCardReaderAdapter extends HaveListener<CardReaderListener>
        implements CardReaderAsync {
    private static final Logger log = LoggerFactory
            .getLogger(ContactlessCardReaderAdapter.class);

    /**
     * Does the actual work for every call. getReader hands it out typed as CardReader.
     */
    private ContactlessCardReader reader;

    public ContactlessCardReaderAdapter(ContactlessCardReader reader) {
        this.reader = reader;
    }

    public void handleError(CardReaderError error) {
        log.debug("showTransactionError!");
    }

    @Override
    public void setListener(CardReaderListener listener) {
        // The same listener goes to both this adapter and the wrapped reader, so callbacks raised
        // inside the reader and those raised here arrive at one place.
        super.setListener(listener);
        reader.setListener(listener);
    }

    @Override
    public void emvInit(long amount, POSCurrency transactionCurrency,
                        boolean displayJustPinPadAmount, boolean dccCapable) {
        try {
            log.debug("emvInit()");
            reader.emvInit(amount, transactionCurrency, displayJustPinPadAmount, dccCapable);
            // emvInitialized fires only if reader.emvInit returned normally. Any exception skips
            // it and is reported as emvError instead.
            getListener().emvInitialized();
        } catch (Exception e) {
            propagateError(e);
        }
    }

    @Override
    public void emvInsertCard() {
        try {
            log.debug("emvInsertCard()");
            reader.emvInsertCard();
        } catch (Exception e) {
            propagateError(e);
        }
    }

    @Override
    public void emvDragMagstripe() {
        try {
            log.debug("emvDragMagstripe()");
            reader.emvDragMagstripe();
        } catch (Exception e) {
            propagateError(e);
        }
    }

    @Override
    public void emvGetNextCVM() {
        try {
            reader.emvGetNextCVM();
        } catch (Exception e) {
            propagateError(e);
        }
    }

    @Override
    public void emvLeaveProcessCVM() {
        // not implemented for mirivo
        log.debug("emvLeaveProcessCVM()");
    }

    @Override
    public void emvValidateCard() {
        try {
            reader.emvValidateCard();
        } catch (Exception e) {
            propagateError(e);
        }
    }

    @Override
    public void emvStartEnterPIN() {
        try {
            reader.emvStartEnterPIN();
        } catch (Exception e) {
            propagateError(e);
        }
    }

    @Override
    public void emvEndEnterPIN() {
        try {
            reader.emvEndEnterPIN();
        } catch (Exception e) {
            propagateError(e);
        }
    }

    @Override
    public void emvCancel() {
        try {
            reader.emvCancel();
            // cancelled is reported only after the reader's cancel succeeds. A failing cancel
            // yields emvError and no cancelled callback.
            getListener().cancelled();
        } catch (Exception e) {
            propagateError(e);
        }
    }

    @Override
    public void emvMakeTransactionDecision() {
        try {
            reader.emvMakeTransactionDecision();
        } catch (Exception e) {
            propagateError(e);
        }
    }

    @Override
    public void emvGetAuthorizationData() {
        try {
            // The reader returns the data synchronously. Because the async method returns void,
            // the result is delivered through emvAuthorizationDataReceived.
            EMVAuthorizationData data = reader.emvGetAuthorizationData();
            getListener().emvAuthorizationDataReceived(data);
        } catch (Exception e) {
            propagateError(e);
        }
    }

    @Override
    public void emvApproveTransaction(
            OnlineAuthorizationResult onlineAuthorizationResult) {
        try {
            reader.emvApproveTransaction(onlineAuthorizationResult);
        } catch (Exception e) {
            propagateError(e);
        }
    }

    @Override
    public void emvDeclineTransaction(
            OnlineAuthorizationResult onlineAuthorizationResult) {
        try {
            reader.emvDeclineTransaction(onlineAuthorizationResult);
        } catch (Exception e) {
            propagateError(e);
        }
    }

    @Override
    public void emvRemoveCard() {
        try {
            reader.emvRemoveCard();
        } catch (Exception e) {
            propagateError(e);
        }
    }

    @Override
    public void emvDeinitialize() {
        try {
            reader.emvDeinitialize();
        } catch (Exception e) {
            // Teardown failures are logged but never sent to the listener, so deinitializing
            // cannot trigger emvError.
            log.error("Deinitialization error", e);
        }
    }

    @Override
    public void emvManualEntry() {
        try {
            // The async name emvManualEntry maps to the reader's startManualEntry.
            reader.startManualEntry();
        } catch (Exception e) {
            propagateError(e);
        }
    }

    @Override
    public void emvRequestManualCardData() {
        try {
            // emvRequestManualCardData maps to prepareManualCardData on the reader.
            reader.prepareManualCardData();
        } catch (Exception e) {
            propagateError(e);
        }
    }

    @Override
    public void emvDccQuestion(DCCInfo dccInfo) {
        try {
            reader.emvDccQuestion(dccInfo);
        } catch (Exception e) {
            propagateError(e);
        }
    }

    @Override
    public void emvChangeAmount(long newAmount, POSCurrency newCurrency) {
        try {
            reader.emvChangeAmount(newAmount, newCurrency);
        } catch (Exception e) {
            propagateError(e);
        }
    }

    public CardReader getReader() {
        return reader;
    }

    /**
     * Any Exception, checked or unchecked, is turned into a CardReaderError and handed to the
     * listener, so none of the wrapping methods throws to its caller.
     */
    private void propagateError(Exception e) {
        CardReaderError adaptException = ErrorUtil.adaptException(e);
        getListener().emvError(adaptException);
    }

    @Override
    public void setParams(PaymentParameters params) {
        // Unlike the other calls, this one has no try block. A failure in EmvParameterization.of
        // or in the reader propagates to the caller instead of going to the listener.
        reader.setParams(EmvParameterization.of(params));
    }
}
