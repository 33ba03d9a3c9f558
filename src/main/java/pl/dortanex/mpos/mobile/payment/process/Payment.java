/*
 * Runs one card payment, either a sale or a pre-authorization, by connecting a card reader, a host
 * link, a transaction store and a UI to the state machine held in _fsm. Callbacks from the reader,
 * the host and the UI handlers are forwarded to the FSM as events. The FSM in turn calls the
 * public action methods here to show screens, command the reader, choose an offline or online
 * authorization strategy and send host requests. All results go into one MutablePaymentData, which
 * is persisted by updateStatus and terminalState and reported to a PaymentMonitor. After
 * construction, startPayment must be called to enter the start state.
 */
package pl.dortanex.mpos.mobile.payment.process;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

import org.apache.commons.codec.binary.Hex;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dortanex.mpos.mobile.payment.dcc.DccOfferRequestHandler;
import pl.dortanex.mpos.mobile.payment.dcc.DccPossibilityStrategy;
import pl.dortanex.mpos.mobile.payment.dcc.EMVDccPossibilityStrategy;
import pl.dortanex.mpos.mobile.payment.dcc.EligibleDccPossibilityStrategy;
import pl.dortanex.mpos.mobile.payment.dcc.TransactionDccNotEligibleStrategy;
import pl.dortanex.mpos.mobile.payment.interfaces.ConfirmationHandler;
import pl.dortanex.mpos.mobile.payment.interfaces.HostCommunication;
import pl.dortanex.mpos.mobile.payment.interfaces.HostCommunicationError;
import pl.dortanex.mpos.mobile.payment.interfaces.HostCommunicationListener;
import pl.dortanex.mpos.mobile.payment.interfaces.ManualEntryHandler;
import pl.dortanex.mpos.mobile.payment.interfaces.PaymentEvent;
import pl.dortanex.mpos.mobile.payment.interfaces.PaymentHandler;
import pl.dortanex.mpos.mobile.payment.interfaces.PaymentMonitor;
import pl.dortanex.mpos.mobile.payment.interfaces.PaymentTransactionDB;
import pl.dortanex.mpos.mobile.payment.interfaces.PaymentUI;
import pl.dortanex.mpos.mobile.payment.interfaces.SignatureConfirmationHandler;
import pl.dortanex.mpos.mobile.payment.interfaces.TransactionParameters;
import pl.dortanex.mpos.mobile.payment.interfaces.ValidationResult;
import pl.dortanex.mpos.mobile.payment.mock.MockPaymentUI;
import pl.dortanex.mpos.mobile.payment.process.authorization.OfflineTransactionAuthorizationStrategy;
import pl.dortanex.mpos.mobile.payment.process.authorization.OnlineTransactionAuthorizationStrategy;
import pl.dortanex.mpos.mobile.payment.process.authorization.TransactionAuthorizationStrategy;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderAsync;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderError;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderListener;
import pl.dortanex.mpos.mobile.payment.reader.EMVCancelledError;
import pl.dortanex.mpos.mobile.payment.reader.EMVProcessingError;
import pl.dortanex.mpos.payment.model.CancelReason;
import pl.dortanex.mpos.payment.model.CardEarlyData;
import pl.dortanex.mpos.payment.model.CardEntryMode;
import pl.dortanex.mpos.payment.model.CardholderVerificationMethod;
import pl.dortanex.mpos.payment.model.DeclineAbortReason;
import pl.dortanex.mpos.payment.model.EMVAuthorizationData;
import pl.dortanex.mpos.payment.model.MutablePaymentData;
import pl.dortanex.mpos.payment.model.OnlineAuthorizationResult;
import pl.dortanex.mpos.payment.model.PaymentData;
import pl.dortanex.mpos.payment.model.PaymentParameters;
import pl.dortanex.mpos.payment.model.PaymentUserStatus;
import pl.dortanex.mpos.payment.model.TransactionAdvanceState;
import pl.dortanex.mpos.payment.model.TransactionDecision;
import pl.dortanex.mpos.payment.model.TransactionMode;
import pl.dortanex.mpos.tms.api.AuthorizationMode;
import pl.dortanex.mpos.tms.api.CardholderIdMethod;
import pl.dortanex.mpos.tms.api.CardholderVerificationResult;
import pl.dortanex.mpos.tms.api.Cvv2AbsenceReason;
import pl.dortanex.mpos.tms.api.DCCInfo;
import pl.dortanex.mpos.tms.api.DCCStatus;
import pl.dortanex.mpos.tms.api.EMVTags;
import pl.dortanex.mpos.tms.api.ManualEntryMode;
import pl.dortanex.mpos.tms.api.POSAuthorizationResponse;
import pl.dortanex.mpos.tms.api.POSCancellationRequest;
import pl.dortanex.mpos.tms.api.POSCancellationResponse;
import pl.dortanex.mpos.tms.api.POSConfirmationResponse;
import pl.dortanex.mpos.tms.api.POSCurrency;
import pl.dortanex.mpos.tms.api.POSDCCOfferResponse;
import pl.dortanex.mpos.tms.api.POSRequest;
import pl.dortanex.mpos.tms.api.POSResponseCode;
import pl.dortanex.mpos.tms.api.POSTransactionResponse;
import pl.dortanex.mpos.tms.api.TransactionType;

/**
 * Plays three roles at once: it is the PaymentHandler the caller drives, the CardReaderListener
 * for reader results, and the HostCommunicationListener for host replies.
 */
public class Payment implements PaymentHandler, CardReaderListener, HostCommunicationListener {

    private static final Logger log = LoggerFactory.getLogger(Payment.class);

    /**
     * Host link used for cancellation and DCC offer requests. It is also handed to the
     * authorization strategies, which send the authorization, confirmation and transaction
     * requests; replies arrive through the HostCommunicationListener methods below.
     */
    private HostCommunication host;
    /**
     * Reader that the emv* action methods command. Outcomes come back through the
     * CardReaderListener callbacks, which are forwarded to the FSM.
     */
    private CardReaderAsync emv;
    /**
     * Written with the current paymentData on each updateStatus call and once more in
     * terminalState.
     */
    private PaymentTransactionDB transactionDB;

    // Payment parameters, followed by values copied from the transaction parameters for convenience.
    private PaymentParameters parameters;
    /**
     * Receives progress events from most show methods, the confirmation, signature and manual-info
     * requests together with their handlers, and the final transactionCompleted call.
     */
    private PaymentMonitor<PaymentData> paymentMonitor;
    private boolean electronicSignatureCaptureEnabled;
    private TransactionMode transactionMode;
    /**
     * Gates the DCC path: it is passed to the reader in emvInit and is required for
     * makeDccDecision to consider DCC at all.
     */
    private boolean dccPossible;

    //
    // values initialized by constructor
    //
    private PaymentUI gui;
    /**
     * The single record of this payment. The same instance is given to the UI, the monitor, the
     * authorization strategies and the DCC offer handler, so their writes all land here.
     */
    private MutablePaymentData paymentData;

    //
    // values initialized as we go
    //
    private TransactionAuthorizationStrategy transactionAuthorizationStrategy;
    /**
     * Built only from an authorization response with POSResponseCode.SUCCESS, and set to null
     * otherwise or on any host error. It is then handed to the reader's approve or decline
     * command.
     */
    private OnlineAuthorizationResult onlineResult;

    /**
     * Generated state machine; every external callback in this class becomes one of its events.
     */
    private PaymentContext _fsm;

    /**
     * Starts at CARD_RETRIES_ALLOWED (3). The FSM reads it through cardRetriesRemaining() and
     * changes it only through the reset, zero and decrement methods.
     */
    private int cardRetriesRemaining = CARD_RETRIES_ALLOWED;

    /**
     * Early card data, set by manualCardDataReceived or emvCardValidationFinished. While it is
     * null, makeDccDecision reports DCC_NOT_OFFERED and no entry-mode strategy is consulted.
     */
    private CardEarlyData cardEarlyData;

    /**
     * Runs only the field initializers, so host, emv, gui, paymentData and _fsm stay null until a
     * test sets them.
     */
    @VisibleForTesting
    public Payment() {
    }

    public Payment(@NonNull TransactionParameters<PaymentData> transactionParameters, @NonNull HostCommunication host, @NonNull CardReaderAsync emv,
                   @NonNull PaymentTransactionDB transactionDB, @NonNull PaymentParameters paymentParameters) {

        this.host = host;
        this.emv = emv;
        this.transactionDB = transactionDB;
        this.parameters = paymentParameters;

        paymentMonitor = transactionParameters.getPaymentMonitor();
        electronicSignatureCaptureEnabled = transactionParameters.isElectronicSignatureCaptureEnabled();
        transactionMode = transactionParameters.getTransactionMode();
        dccPossible = transactionParameters.isDccPossible();

        TransactionType transactionType = transactionParameters.getTransactionType();

        // Only SALE and PREAUTH pass; any other type throws IllegalArgumentException before any
        // payment state is created.
        Preconditions.checkArgument(transactionType == TransactionType.SALE || transactionType == TransactionType.PREAUTH, "Not supported transaction's type: " +
                transactionType);

        PaymentUI paymentUI = transactionParameters.getPaymentUI();
        // Falls back to MockPaymentUI so the show methods still have a UI to call when the
        // parameters supply none.
        gui = paymentUI != null ? paymentUI : new MockPaymentUI();

        paymentData = new MutablePaymentData();
        paymentData.setTransactionType(transactionParameters.getTransactionType());
        paymentData.setAmount(transactionParameters.getAmount());
        paymentData.setCurrency(transactionParameters.getCurrency());
        paymentData.setDescription(transactionParameters.getDescription());
        // A fresh random id for each payment; constructCancellationRequest later sends it as the
        // device transaction id.
        paymentData.setLocalId(UUID.randomUUID().toString());
        // The login is copied only when present, so a null never overwrites whatever
        // MutablePaymentData starts with.
        if (transactionParameters.getUserLogin() != null) {
            paymentData.setUserLogin(transactionParameters.getUserLogin());
        }

        // The FSM is created last, once paymentData is ready, because its actions call back into
        // this object. The listener registered on it is what turns state changes into updateStatus
        // calls.
        _fsm = new PaymentContext(this);
        _fsm.addStateChangeListener(new PaymentStateChangeListener(this));
    }

    public boolean isElectronicSignatureCaptureEnabled() {
        return electronicSignatureCaptureEnabled;
    }

    public TransactionMode getTransactionMode() {
        return transactionMode;
    }

//
// PaymentHandler interface
//

    public static PaymentBuilder builder() {
        return new PaymentBuilder();
    }

    /**
     * Seeds default cancel and decline reasons, so an early cancel or abort that sets no specific
     * reason still records USER or UNSPECIFIED_ERROR. It then stamps the start time and enters the
     * FSM's start state.
     */
    @Override
    public void startPayment() {

        setCancelReason(CancelReason.USER);
        setDeclineAbortReason(DeclineAbortReason.UNSPECIFIED_ERROR);

        setStartedAt(DateTime.now().toDate());

        _fsm.enterStartState();
    }

    /**
     * Public member functions should be called by the FSM
     */

    public void sleepForMillis(int milliseconds) {
        try {
            TimeUnit.MILLISECONDS.sleep(milliseconds);
        }
        catch (InterruptedException e) {
            emvError(new CardReaderError(e));
        }
    }

    /**
     * Like most show methods, pairs a UI screen with a monitor progress event carrying the same
     * paymentData.
     */
    public void showContactlessCardCannotBeUsed() {
        gui.showEMVContactlessCardCannotBeUsed(paymentData);
        paymentMonitor.transactionProgress(paymentData, PaymentEvent.EMV_CONTACTLESS_CARD_CANNOT_BE_USED);
    }

    /**
     * This method and the next eight show methods only update the UI; no progress event reaches
     * the monitor, and completion is reported separately by terminalState.
     */
    public void showInputSignature() {
        gui.showInputSignature(paymentData);
    }

    public void showAskSignatureConfirmation() {
        gui.showAskSignatureConfirmation(paymentData);
    }

    public void showAskConfirmation() {
        gui.showAskConfirmation(paymentData);
    }

    public void showCancelled() {
        gui.showCancelled(paymentData);
    }

    public void showInDoubtQuestion() {
        gui.showInDoubtQuestion(paymentData);
    }

    public void showTransactionInDoubt() {
        gui.showTransactionInDoubt(paymentData);
    }

    public void showTransactionConfirmed() {
        gui.showTransactionConfirmed(paymentData);
    }

    public void showTransactionReversed() {
        gui.showTransactionReversed(paymentData);
    }

    public void showTransactionDeclined() {
        gui.showTransactionDeclined(paymentData);
    }

    public void showEMVEnterPIN() {
        gui.showEMVEnterPIN(paymentData);
        paymentMonitor.transactionProgress(paymentData, PaymentEvent.EMV_ENTER_PIN);
    }

    public void showPinIncorectEntered() {
        gui.showEMVPinIncorrectEntered(paymentData);
        paymentMonitor.transactionProgress(paymentData, PaymentEvent.EMV_PIN_INCORRECT_ENTERED);
    }

    public void showEMVError() {
        gui.showEMVError(paymentData);
        paymentMonitor.transactionProgress(paymentData, PaymentEvent.EMV_ERROR);
    }

    public void showEMVInit() {
        gui.showEMVInit(paymentData);
        paymentMonitor.transactionProgress(paymentData, PaymentEvent.EMV_INIT);
    }

    // Manual entry
    public void showManualEntry() {
        gui.showManualEntry(paymentData);
        paymentMonitor.transactionProgress(paymentData, PaymentEvent.EMV_MANUAL_ENTRY);
    }

    public void showRequestManualInfo() {
        gui.showRequestManualInfo(paymentData);
    }

    public void emvManualEntry() {
        emv.emvManualEntry();
    }

    public void emvRequestManualCardData() {
        emv.emvRequestManualCardData();
    }

    public void showEMVInsertCard() {
        gui.showEMVInsertCard(paymentData);
        paymentMonitor.transactionProgress(paymentData, PaymentEvent.EMV_INSERT_CARD);
    }

    public void showDragMagstripe() {
        gui.showEMVDragMagstripe(paymentData);
        paymentMonitor.transactionProgress(paymentData, PaymentEvent.EMV_DRAG_MAGSTRIPE);
    }

    public void showUseEMVReader() {
        gui.showEMVUseEMVReader(paymentData);
        paymentMonitor.transactionProgress(paymentData, PaymentEvent.EMV_USE_EMV_READER);
    }

    public void showEMVProcessing() {
        gui.showEMVProcessing(paymentData);
        paymentMonitor.transactionProgress(paymentData, PaymentEvent.EMV_PROCESSING);
    }

    public void showConfirmationError() {
        gui.showConfirmationError(paymentData);
    }

    public void showHostCommunication() {
        gui.showHostCommunication(paymentData);
        paymentMonitor.transactionProgress(paymentData, PaymentEvent.HOST_COMMUNICATION);
    }

    /**
     * Reports the same EMV_ERROR progress event as showEMVError, so the monitor cannot tell a
     * validation error from another EMV error by the event alone.
     */
    public void showCardValidationError() {
        gui.showEMVCardValidationError(paymentData);
        paymentMonitor.transactionProgress(paymentData, PaymentEvent.EMV_ERROR);
    }

    /**
     * Records CARD_READ_ERROR before the UI and monitor see paymentData, so both observe the
     * reason already set.
     */
    public void showCardReadError() {
        setDeclineAbortReason(DeclineAbortReason.CARD_READ_ERROR);
        gui.showEMVCardError(paymentData);
        paymentMonitor.transactionProgress(paymentData, PaymentEvent.EMV_ERROR);
    }

    public void showRemoveCard() {
        gui.showEMVRemoveCard(paymentData);
        paymentMonitor.transactionProgress(paymentData, PaymentEvent.EMV_REMOVE_CARD);
    }

    public void showConsumerDevicePresented() {
        gui.showConsumerDevicePresented(paymentData);
        paymentMonitor.transactionProgress(paymentData, PaymentEvent.CONSUMER_DEVICE_PRESENTED);
    }

    /**
     * Delegates to whichever strategy chooseOffline… or chooseOnline… installed earlier; one of
     * them must have run first.
     */
    public void sendConfirmationRequest() {
        transactionAuthorizationStrategy.sendConfirmation();
    }

    public void sendAuthorizationRequest() {
        transactionAuthorizationStrategy.sendAuthorization();
    }

    /**
     * Cancels by the host's transaction id together with this payment's local UUID; see
     * constructCancellationRequest.
     */
    public void hostSendCancellation() {
        POSCancellationRequest request = constructCancellationRequest();
        host.sendCancellationRequest(request);
    }

    /**
     * Passes onlineResult as it stands, which is null when no successful authorization response
     * has been mapped.
     */
    public void emvApproveTransaction() {
        emv.emvApproveTransaction(onlineResult);
    }

    public void emvCancel() {
        emv.emvCancel();
    }

    /**
     * Before declining, translates the host's ISO response code into a reason. For example "55"
     * gives PIN_INCORRECT; "65", "60" or "1A" give CONTACT_INTERFACE_MUST_BE_USED; any other code,
     * such as "05", gives DECLINED_ONLINE. With no onlineResult, the reason set earlier is kept.
     */
    public void emvDeclineTransaction() {
        if (onlineResult != null) {
            String responseCode = onlineResult.getResponseCode();
            if (responseCode.equals(ISO_RESPONSE_CODE_PIN_INCORRECT)) {
                setDeclineAbortReason(DeclineAbortReason.PIN_INCORRECT);
            }
            else if (responseCode.equals(ISO_RESPONSE_CODE_MUST_USE_CHIP) || responseCode.equals(ISO_RESPONSE_CODE_SCA1) ||
                    responseCode.equals(ISO_RESPONSE_CODE_SCA2)) {
                setDeclineAbortReason(DeclineAbortReason.CONTACT_INTERFACE_MUST_BE_USED);
            }
            else {
                setDeclineAbortReason(DeclineAbortReason.DECLINED_ONLINE);
            }
        }
        emv.emvDeclineTransaction(onlineResult);
    }

    public void emvMakeTransactionDecision() {
        emv.emvMakeTransactionDecision();
    }

    public void emvValidateCard() {
        emv.emvValidateCard();
    }

    public void emvGetAuthorizationData() {
        emv.emvGetAuthorizationData();
    }

    /**
     * Online authorization is requested from the reader only for PREAUTH (see
     * onlineAuthorizationRequired); dccPossible lets the reader know DCC may follow.
     */
    public void emvInit() {
        emv.emvInit(paymentData.getAmount(), paymentData.getCurrency(), onlineAuthorizationRequired(paymentData), dccPossible);
    }

    /**
     * SALE returns false and PREAUTH returns true; the constructor admits no other type.
     */
    private boolean onlineAuthorizationRequired(PaymentData paymentData) {
        return paymentData.getTransactionType() == TransactionType.PREAUTH;
    }

    public void emvInsertCard() {
        emv.emvInsertCard();
    }

    public void emvDragMagstripe() {
        emv.emvDragMagstripe();
    }

    public void emvRemoveCard() {
        emv.emvRemoveCard();
    }

    public void emvStartEnterPIN() {
        emv.emvStartEnterPIN();
    }

    public void emvEndEnterPIN() {
        emv.emvEndEnterPIN();
    }

    public void emvLeaveProcessCVM() {
        emv.emvLeaveProcessCVM();
    }

    /**
     * Each PaymentHandler and listener callback from here on only forwards to the matching FSM
     * event, so whether it has any effect depends on the current state.
     */
    @Override
    public void reactivated() {
        _fsm.Reactivated();
    }

    /**
     * Caller-requested cancel; this is the FSM's Cancel event, distinct from the Cancelled event
     * fired by cancelled().
     */
    @Override
    public void cancel() {
        _fsm.Cancel();
    }

    @Override
    public void cardInserted(CardEntryMode type) {
        log.debug("cardInserted, type={}", type);
        _fsm.EMVCardInserted(type);
    }

    @Override
    public void magstripeDragged(CardEntryMode type) {
        log.debug("magstripeDragged, type={}", type);
        _fsm.EMVMagstripeDragged(type);
    }

    @Override
    public void cardRemoved(CardEntryMode type) {
        // Logs the retry counter because removal is where the FSM decides on another card attempt.
        log.debug("cardRemoved, type={}, retries left={}", type, cardRetriesRemaining);
        _fsm.EMVCardRemoved(type);
    }

    @Override
    public void manualEntryFinished() {
        log.debug("manualEntryFinished");
        _fsm.ManualEntryFinished();
    }

    @Override
    public void manualCardDataReceived(CardEarlyData data) {
        log.debug("manualCardDataReceived");
        // The data is stored before the event fires, so FSM actions such as makeDccDecision
        // already see it.
        cardEarlyData = data;
        _fsm.ManualCardDataReceived();
    }

    @Override
    public void pinEntered() {
        _fsm.EMVPINEntered();
    }

    @Override
    public void pinIncorrectEntered() {
        _fsm.EMVPINIncorectEntered();
    }

    /**
     * Maps the error class and status to a reason before firing an event. A cancellation sets a
     * CancelReason and fires Cancel; a processing error sets a DeclineAbortReason and fires
     * EMVError; any other error sets EMV_ERROR and fires EMVError.
     */
    @Override
    public void emvError(CardReaderError error) {
        log.error("EMV error: {}", error);

        if (error instanceof EMVCancelledError) {
            CancelReason cancelReason;

            EMVCancelledError cancelledError = (EMVCancelledError) error;
            switch (cancelledError.getStatus()) {
                case PIN_ENTRY_CANCELLED:
                    cancelReason = CancelReason.PIN_ENTRY;
                    break;
                case CANCELLED:
                    cancelReason = CancelReason.USER;
                    break;
                default:
                    // An unlisted cancel status throws here, leaving the FSM unchanged by this
                    // event.
                    throw new IllegalStateException("Received invalid cancel emv error status: " + cancelledError.getStatus());
            }
            setCancelReason(cancelReason);
            _fsm.Cancel();

        }
        else if (error instanceof EMVProcessingError) {
            DeclineAbortReason declineAbortReason;

            EMVProcessingError processingError = (EMVProcessingError) error;
            switch (processingError.getStatus()) {
                case UNSPECIFIED:
                    declineAbortReason = DeclineAbortReason.EMV_ERROR;
                    break;
                case CARD_READER_COMMUNICATION:
                    declineAbortReason = DeclineAbortReason.PINPAD_COMMUNICATION_ERROR;
                    break;
                case PIN_ENTRY_TIMEOUT:
                    declineAbortReason = DeclineAbortReason.PIN_ENTRY_TIMEOUT;
                    break;

                case DCC_DECISION_TIMEOUT:
                    declineAbortReason = DeclineAbortReason.DCC_DECISION_TIMEOUT;
                    break;
                case PIN_INVALID:
                    declineAbortReason = DeclineAbortReason.PIN_INVALID;
                    break;
                case ABORTED:
                    declineAbortReason = DeclineAbortReason.EMV_ABORTED;
                    break;
                case INTERNAL_APPLICATION_ERROR:
                    declineAbortReason = DeclineAbortReason.INTERNAL_APPLICATION_ERROR;
                    break;
                default:
                    // A processing status with no mapping throws instead of being reported as a
                    // generic EMV error.
                    throw new IllegalStateException("Received invalid emv error status " + processingError.getStatus());
            }

            // The reason is set before the event, so actions run by the EMVError transition see it
            // in paymentData.
            setDeclineAbortReason(declineAbortReason);
            _fsm.EMVError();

        }
        else {
            setDeclineAbortReason(DeclineAbortReason.EMV_ERROR);
            _fsm.EMVError();
        }
    }

    @Override
    public void dccResponseReceived(POSDCCOfferResponse response) {
        _fsm.DccResponseReceived(response);
    }

    /**
     * Host ISO response codes that emvDeclineTransaction compares against onlineResult's response
     * code.
     */
    public static final String ISO_RESPONSE_CODE_MUST_USE_CHIP = "65";
    public static final String ISO_RESPONSE_CODE_PIN_INCORRECT = "55";
    public static final String ISO_RESPONSE_CODE_SCA1 = "60";
    public static final String ISO_RESPONSE_CODE_SCA2 = "1A";

    /**
     * HostCommunicationListener interface
     */

//
// Host authorization - Actions
//
    private static final int TAG_AID = 0x84;
    private static final int TAG_APP_LABEL = 0x50;

    /**
     * Records OFFLINE in paymentData and installs the strategy that the send*Request and
     * set*Response methods delegate to.
     */
    public void chooseOfflineTransactionAuthorizationStrategy() {
        paymentData.setAuthorizationMode(AuthorizationMode.OFFLINE);
        transactionAuthorizationStrategy = new OfflineTransactionAuthorizationStrategy(host, parameters, paymentData);
    }

    /**
     * Same as the offline choice, but records ONLINE and installs the online strategy.
     */
    public void chooseOnlineTransactionAuthorizationStrategy() {
        paymentData.setAuthorizationMode(AuthorizationMode.ONLINE);
        transactionAuthorizationStrategy = new OnlineTransactionAuthorizationStrategy(host, parameters, paymentData);
    }

    /**
     * Stores the reader's authorization data and derives the cardholder-ID fields through mapCVM.
     * Only for ICC and contactless entries does it extract the application id and label from the
     * tags; for magstripe or manual entries those fields are left unset.
     */
    public void prepareAuthorizationData(EMVAuthorizationData emvAuthorizationData) {
        paymentData.setEmvAuthorizationData(emvAuthorizationData);

        mapCVM(emvAuthorizationData, paymentData);

        if (CardEntryMode.ICC == emvAuthorizationData.getCardEntryMode() || CardEntryMode.CONTACTLESS == emvAuthorizationData.getCardEntryMode()) {
            EMVTags tags = emvAuthorizationData.getTags();
            // The raw tag bytes become lowercase hex text; for example, bytes A0 00 become "a000".
            paymentData.setEmvAID(new String(Hex.encodeHex(tags.get(TAG_AID))));
            // The label bytes are decoded with the platform default charset.
            paymentData.setEmvApplicationLabel(new String(tags.get(TAG_APP_LABEL)));
        }
    }

    /**
     * Only forwards the response to the FSM; mapping it into payment data is done separately by
     * setAuthorizationResponse.
     */
    @Override
    public void authorizationResponseReceived(POSAuthorizationResponse response) {
        _fsm.AuthorizationResponseReceived(response);
    }

    /**
     * Builds onlineResult first, then lets the current strategy copy the response into
     * paymentData. A non-SUCCESS response leaves onlineResult null, so a later decline keeps the
     * earlier reason.
     */
    public void setAuthorizationResponse(POSAuthorizationResponse response) {
        constructOnlineResult(response);
        transactionAuthorizationStrategy.mapAuthorizationResponse(response);
    }

    @Override
    public void confirmationResponseReceived(POSConfirmationResponse response) {
        _fsm.ConfirmationResponseReceived(response);
    }

    /**
     * Delegates to the chosen strategy, which must already be set.
     */
    public void setConfirmationResponse(POSConfirmationResponse response) {
        transactionAuthorizationStrategy.mapConfirmationResponse(response);
    }

//
// Transaction capture
//

    @Override
    public void transactionResponseReceived(POSTransactionResponse response) {
        _fsm.TransactionResponseReceived(response);
    }

    /**
     * Delegates to the chosen strategy, which must already be set.
     */
    public void setTransactionResponse(POSTransactionResponse response) {
        transactionAuthorizationStrategy.mapTransactionResponse(response);
    }

//
// Host authorization - Transitions
//

    @Override
    public void reversalResponseReceived(POSCancellationResponse response) {
        // The host's response code is stored before the event, so the reversal transition can read
        // it from paymentData.
        paymentData.setHostResponseCodeCancellation(response.getResponseCode());
        _fsm.ReversalResponseReceived(response);
    }

    @Override
    public void errorReceived(POSRequest request, HostCommunicationError error) {
        // Clears onlineResult so that a later approve or decline cannot reuse a result from before
        // the failure.
        onlineResult = null;

        // one event for every kind of host request
        _fsm.HostCommunicationError();
    }

    /**
     * Helper functions.
     */

    public void mapCVM(EMVAuthorizationData data, MutablePaymentData paymentData) {
        CardholderVerificationMethod cvm = data.getLastCVM();
        if (cvm == null || cvm == CardholderVerificationMethod.NONE) {
            if (data.isCardholderSignatureRequired()) {
                paymentData.setCardholderIdMethod(CardholderIdMethod.SIGNATURE);
                paymentData.setCardholderSignatureRequired(false);

            }
            else {
                paymentData.setCardholderIdMethod(CardholderIdMethod.NONE);
                paymentData.setCardholderSignatureRequired(false);
            }
        }
        else if (cvm == CardholderVerificationMethod.PIN) {
            paymentData.setCardholderIdMethod(CardholderIdMethod.PIN);
            paymentData.setCardholderSignatureRequired(data.isCardholderSignatureRequired());
        }
        else if (cvm == CardholderVerificationMethod.INVALID) {
            paymentData.setCardholderIdMethod(CardholderIdMethod.UNKNOWN);
            paymentData.setCardholderSignatureRequired(false);
        }
        else {
            throw new IllegalStateException("Invalid last CVM");
        }
    }

    /**
     * Identifies the transaction by both the host id, if the host assigned one, and the local UUID
     * set in the constructor.
     */
    private POSCancellationRequest constructCancellationRequest() {
        POSCancellationRequest request = new POSCancellationRequest();
        request.setHostTransactionId(paymentData.getHostTransactionId());
        request.setDeviceTransactionId(paymentData.getLocalId());
        return request;
    }

    /**
     * Copies tags, ISO response code, MAC fields, terminal message and authorization code only
     * from a SUCCESS response; anything else yields null.
     */
    private void constructOnlineResult(POSAuthorizationResponse response) {
        if (response.getResponseCode() != POSResponseCode.SUCCESS) {
            onlineResult = null;
            return;
        }

        onlineResult = new OnlineAuthorizationResult();

        EMVTags tags = response.getEmvTags();
        // Missing tags are replaced by an empty EMVTags, so the reader always receives a tag set
        // with a successful result.
        if (tags == null) {
            tags = new EMVTags();
        }
        onlineResult.setEMVTags(tags);

        onlineResult.setResponseCode(response.getIsoResponseCode());
        onlineResult.setMAC(response.getMAC());
        onlineResult.setMacRandom(response.getMacRandomNumber());
        onlineResult.setMacTimestamp(response.getMacTimestamp());

        onlineResult.setMessageText(response.getTerminalMessageText());
        onlineResult.setAuthorizationCode(response.getAuthorizationCode());
    }

    /**
     * FSM callbacks.
     */
    public void updateStatus(PaymentUserStatus newStatus, TransactionAdvanceState transitionInfo) {

        log.debug(String.format("updateStatus to %s; %s ==%s==> %s", newStatus, transitionInfo.getPreviousState(), transitionInfo.getStateTransition(),
                transitionInfo.getNewState()));

        paymentData.setUserVisibleStatus(newStatus);
        paymentData.setTransactionState(transitionInfo);
        transactionDB.updatePaymentState(paymentData);
    }

    /**
     * Restores the full allowance of 3 attempts.
     */
    public void resetCardRetriesRemaining() {
        cardRetriesRemaining = CARD_RETRIES_ALLOWED;
    }

    /**
     * Leaves no further card attempts.
     */
    public void zeroCardRetriesRemaining() {
        cardRetriesRemaining = 0;
    }

    public int cardRetriesRemaining() {
        return cardRetriesRemaining;
    }

    /**
     * Only lowers the counter; the FSM compares cardRetriesRemaining() to decide on another
     * attempt.
     */
    public void decrementCardRetriesRemaining() {
        cardRetriesRemaining--;
    }

    /**
     * Asks the reader for the next CVM; the answer arrives in emvNextCVMReceived as a ProcessCVM
     * event.
     */
    public void getNextCVM() {
        emv.emvGetNextCVM();
    }

    public PaymentMonitor<PaymentData> getPaymentMonitor() {
        return paymentMonitor;
    }

    /**
     * Final step: releases the reader, stamps the completion time, persists the final state and
     * then notifies the monitor. The monitor is told last, so it is notified only after the
     * completed record has been stored.
     */
    public void terminalState() {
        emv.emvDeinitialize();
        setCompletedAt(DateTime.now().toDate());
        transactionDB.updatePaymentState(paymentData);
        paymentMonitor.transactionCompleted(paymentData);
    }

    @Override
    public void emvNextCVMReceived(CardholderVerificationMethod nextCVM) {
        _fsm.ProcessCVM(nextCVM);
    }

    @Override
    public void emvTransactionDecisionMade(TransactionDecision decision) {
        _fsm.EMVTransactionDecisionMade(decision);
    }

    @Override
    public void emvAuthorizationDataReceived(EMVAuthorizationData authorizationData) {
        _fsm.EMVAuthorizationDataReceived(authorizationData);
    }

    @Override
    public void emvTransactionApproved() {
        _fsm.EMVApproved();
    }

    @Override
    public void emvTransactionDeclined() {
        _fsm.EMVDeclined();
    }

    /**
     * Needs both a signature demand and electronic capture enabled. For example, a PIN CVM with
     * the signature flag set and capture enabled returns true; the same with capture disabled
     * returns false.
     */
    public boolean shouldInputSignature() {
        return (paymentData.isCardholderSignatureRequired() || paymentData.getCardholderIdMethod() == CardholderIdMethod.SIGNATURE) &&
                isElectronicSignatureCaptureEnabled();
    }

    @Override
    public void emvInitialized() {
        _fsm.EMVInitialized();
    }

    @Override
    public void emvCardValidationFinished(ValidationResult result) {
        // The validation result and the early card data are stored before the event, so the DCC
        // decision made later can use them.
        paymentData.setCardValidationResult(result.getCardValidationResult());
        cardEarlyData = result.getCardEarlyData();
        _fsm.CardValidationFinished(result);
    }

//
// Transaction confirmation via GUI
//

    public void confirmationRequested(boolean shouldInputSignature) {
        paymentMonitor.confirmationRequested(paymentData, confirmationHandler, shouldInputSignature);
    }

    /**
     * Initialized with the object but touches _fsm only when called, so it is safe to invoke only
     * after the constructor has created the FSM.
     */
    private ConfirmationHandler confirmationHandler = new ConfirmationHandler() {
        @Override
        public void confirmTransaction() {
            _fsm.Confirm();
        }

        @Override
        public void cancelTransaction() {
            _fsm.Cancel();
        }
    };

//
// Signature confirmation via GUI
//

    public void signatureRequested() {
        paymentMonitor.signatureRequested(paymentData, signatureConfirmationHandler);
    }

    /**
     * Confirm and decline reuse the same Confirm and Cancel events as transaction confirmation, so
     * the FSM's current state decides what they mean; signatureInputDone has its own event.
     */
    private SignatureConfirmationHandler signatureConfirmationHandler = new SignatureConfirmationHandler() {
        @Override
        public void signatureInputDone() {
            _fsm.SignatureInputDone();
        }

        @Override
        public void confirmSignature() {
            _fsm.Confirm();
        }

        @Override
        public void declineSignature() {
            _fsm.Cancel();
        }
    };

//
// Manual data entry via GUI
//

    public void manualInfoRequested() {
        paymentMonitor.manualInfoRequested(paymentData, manualHandler);
    }

    /**
     * Stores the manual entry mode and the CVV2 absence reason before firing ManualInfoReceived,
     * so the following actions see them.
     */
    private ManualEntryHandler manualHandler = new ManualEntryHandler() {
        @Override
        public void updateManualInfo(ManualEntryMode mode, Cvv2AbsenceReason cvv2AbsenceReason) {
            paymentData.setManualMode(mode);
            paymentData.setCvv2AbsenceReason(cvv2AbsenceReason);
            _fsm.ManualInfoReceived();
        }
    };

    //
// Cancel / Decline / Abort
//

    public void setCancelReason(CancelReason cancelReason) {
        paymentData.setCancelReason(cancelReason);
    }

    /**
     * Overwrites any earlier reason, so a later, more specific decline or abort reason replaces
     * the UNSPECIFIED_ERROR default set by startPayment.
     */
    public void setDeclineAbortReason(DeclineAbortReason declineAbortReason) {
        log.debug("set Decline/Abort reason to {}", declineAbortReason);
        paymentData.setDeclineAbortReason(declineAbortReason);
    }

//
// various
//

    @Override
    public void cancelled() {
        _fsm.Cancelled();
    }

    public PaymentData getPaymentData() {
        return paymentData;
    }

    private void setStartedAt(Date startedAt) {
        paymentData.setStartedAt(startedAt);
    }

    private void setCompletedAt(Date completedAt) {
        paymentData.setCompletedAt(completedAt);
    }

    public void setCardholderSignatureVerificationResult(CardholderVerificationResult result) {
        paymentData.setCardholderSignatureVerificationResult(result);
    }

    /**
     * Picks the DCC rule by entry mode: ICC uses the EMV strategy, contactless is never eligible,
     * and manual, magstripe or fallback entries are eligible. Any other mode throws
     * IllegalStateException.
     */
    private DccPossibilityStrategy getDccPossibilityStrategy(CardEarlyData cardEarlyData) {
        switch (cardEarlyData.getCardEntryMode()) {
            case ICC:
                return new EMVDccPossibilityStrategy();

            case CONTACTLESS:
                return new TransactionDccNotEligibleStrategy();

            case MANUAL:
            case MAGSTRIPE:
            case FALLBACK:
                return new EligibleDccPossibilityStrategy();

            default:
                throw new IllegalStateException("Bad card entry mode during DCC checking");
        }
    }

    /**
     * Decides the DCC status and reports it to the FSM. For example, with dccPossible true and a
     * chip card's early data, the EMV strategy gives the final status; with dccPossible false, or
     * no early data yet, the status is DCC_NOT_OFFERED and no strategy runs.
     */
    public void makeDccDecision() {
        DCCStatus offeredStatus = (cardEarlyData != null
                && dccPossible) ? DCCStatus.DCC_ELIGIBLE : DCCStatus.DCC_NOT_OFFERED;

        DCCStatus finalStatus = offeredStatus == DCCStatus.DCC_ELIGIBLE ? getDccPossibilityStrategy(cardEarlyData).getDccEarlyStatus(cardEarlyData,
                getPaymentData()) : offeredStatus;

        _fsm.DccDecisionMade(finalStatus);
    }

    /**
     * Builds a fresh request handler from the host, the parameters, paymentData and the current
     * early card data; the offer reply comes back through dccResponseReceived.
     */
    public void sendDccOfferRequest() {
        DccOfferRequestHandler handler = new DccOfferRequestHandler(host, parameters, paymentData, cardEarlyData);
        handler.sendDCCOfferRequest();
    }

    public void setDccStatus(DCCStatus status) {
        paymentData.setDccStatus(status);
    }

    /**
     * Sets the status through the single-argument overload, then stores the offer details.
     */
    public void setDccStatus(DCCStatus status, DCCInfo dccInfo) {
        setDccStatus(status);
        paymentData.setDccInfo(dccInfo);
    }

    public DCCInfo getDccInfo() {
        DCCInfo dccInfo = paymentData.getDccInfo();
        return dccInfo;
    }

    public void showDccQuestion() {
        gui.showDccQuestion(paymentData);
        paymentMonitor.transactionProgress(paymentData, PaymentEvent.EMV_DCC_QUESTION);
    }

    /**
     * Shows the stored DCC offer on the reader; the answer returns as dccAccepted or dccRejected.
     */
    public void emvDccQuestion() {
        emv.emvDccQuestion(paymentData.getDccInfo());
    }

    @Override
    public void emvAmountChanged() {
        _fsm.EMVAmountChanged();
    }

    /**
     * Asks the reader to switch the displayed amount; completion is reported back through
     * emvAmountChanged.
     */
    public void emvChangeAmount(long amount, POSCurrency currency) {
        emv.emvChangeAmount(amount, currency);
    }

    @Override
    public void dccAccepted() {
        _fsm.DccAccepted();
    }

    @Override
    public void dccRejected() {
        _fsm.DccRejected();

    }

    @Override
    public void consumerDevicePresented() {
        _fsm.EMVConsumerDevicePresented();
    }

    /**
     * Card attempts allowed per payment, used as the initial and reset value of
     * cardRetriesRemaining.
     */
    private static final int CARD_RETRIES_ALLOWED = 3;

    /**
     * Collects the five constructor arguments in any order; each setter returns the builder so
     * calls can be chained.
     */
    public static class PaymentBuilder {

        private TransactionParameters<PaymentData> transactionParameters;
        private HostCommunication host;
        private CardReaderAsync emv;
        private PaymentTransactionDB transactionDB;
        private PaymentParameters paymentParameters;

        public PaymentBuilder() {
        }

        /**
         * Passes whatever was set; any field left null makes the Payment constructor throw.
         */
        public Payment build() {
            return new Payment(this.transactionParameters, this.host, this.emv, this.transactionDB, this.paymentParameters);
        }

        public PaymentBuilder emv(CardReaderAsync emv) {
            this.emv = emv;
            return this;
        }

        public PaymentBuilder host(HostCommunication host) {
            this.host = host;
            return this;
        }

        public PaymentBuilder paymentParameters(PaymentParameters paymentParameters) {
            this.paymentParameters = paymentParameters;
            return this;
        }

        /**
         * Lists all five fields, including any still null, which helps show which argument is
         * missing before build.
         */
        @Override
        public String toString() {
            return "Payment.PaymentBuilder(transactionParameters=" + this.transactionParameters + ", host=" + this.host + ", emv=" + this.emv + ", transactionDB=" +
                    this.transactionDB + ", paymentParameters=" + this.paymentParameters + ")";
        }

        public PaymentBuilder transactionDB(PaymentTransactionDB transactionDB) {
            this.transactionDB = transactionDB;
            return this;
        }

        public PaymentBuilder transactionParameters(TransactionParameters<PaymentData> transactionParameters) {
            this.transactionParameters = transactionParameters;
            return this;
        }
    }
}
