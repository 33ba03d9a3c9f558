/*
 * Runs one card-reader payment transaction by relaying messages between a reader device and the
 * payment server over the app's event bus, with an SMC-style state machine (`mFsm`) tracking the
 * phase. `startNewTransaction` posts a checkout request. Its handler then either sends device info
 * (PIN+ reader) or enters protected mode, and from there reader results and server responses
 * alternate: each reader result goes to the server, and each server response sends commands back
 * to the reader, shows screens or completes the transaction. Per-transaction state is kept in
 * fields shared by the bus callbacks and inner handlers. The substring of the current `mFsm` state
 * name decides whether a queued request may be sent yet.
 */
package com.fenvevo.merchant.controllers;

import android.app.Dialog;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.cardreader.UnsupportedReaderOperationException;
import com.fenvevo.merchant.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderHotPluggedEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderResponseEvent;
import com.fenvevo.merchant.cardreader.events.CardStatusResultEvent;
import com.fenvevo.merchant.cardreader.events.DisplayedTextPleaseWaitResultEvent;
import com.fenvevo.merchant.cardreader.events.ProtectedModeEnteredEvent;
import com.fenvevo.merchant.cardreader.events.WaitForCardResultEvent;
import com.fenvevo.merchant.events.CheckoutScreensReceivedEvent;
import com.fenvevo.merchant.events.CompleteTransactionEvent;
import com.fenvevo.merchant.events.DeviceInfoEvent;
import com.fenvevo.merchant.events.EmvUserActionEvent;
import com.fenvevo.merchant.events.PaymentEvent;
import com.fenvevo.merchant.events.ScreenErrorEvent;
import com.fenvevo.merchant.events.SendAppSelectionEvent;
import com.fenvevo.merchant.events.SendCancelPaymentEvent;
import com.fenvevo.merchant.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.events.SendReaderResponseEvent;
import com.fenvevo.merchant.events.SendSignatureEvent;
import com.fenvevo.merchant.events.SendStartEmvFlowEvent;
import com.fenvevo.merchant.events.UnsolicitedMessageScreenEvent;
import com.fenvevo.merchant.events.UpdateReadCardUiEvent;
import com.fenvevo.merchant.helpers.EmvCancelReason;
import com.fenvevo.merchant.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.helpers.TransactionHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.util.LogUtils;
import com.fenvevo.readerlib.Devices.CardReaderDevice;
import com.fenvevo.readerlib.Devices.PinPlusReaderDevice;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.PinPlusReaderError;
import com.fenvevo.readerlib.model.ReaderResponse;
import com.fenvevo.readerlib.pinplus.OnReaderResponse;
import com.fenvevo.readerlib.pinplus.model.PinPlusUnsolicitedMessage;
import com.fenvevo.readerlib.pinplus.model.UnprotectedCommand;
import com.fenvevo.readerlib.pinplus.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import statemap.TransitionUndefinedException;

/**
 * Construction injects the tracker and quality handler itself. `startNewTransaction` resets the
 * per-transaction fields, so one instance serves one transaction at a time.
 */
public class EmvCardReaderController {

    // Result codes returned by the reader while waiting for a card.
    private static final int READER_RESULT_CARD_INSERTED = 0;
    /**
     * Also the starting value of `mLastCardResult` after `resetState`. A first wait-for-card
     * result of 9 therefore counts as a repeat and is retried instead of being sent to the server.
     */
    private static final int READER_RESULT_CARD_MISSING = 9;

    /**
     * Message id posted on the first retry while the card is still missing, so the UI can show its
     * insert-card text via `getEmvMessage`.
     */
    private static final String MESSAGE_KEY_INSERT_CARD = "no_card_inserted";

    /**
     * Values of the server's result action, checked in `handleAction` for non-PIN+ readers. "stop"
     * is also checked in the PIN+ branch of `ServerResponseHandler.success`.
     */
    private static final String ACTION_INSERT_CARD = "insert_card";
    private static final String ACTION_STOP_ACTION = "stop";

    /**
     * Substrings matched with `contains()` against `mFsm`'s current state name, so every state
     * whose name includes one of them counts as that phase.
     */
    private static final String STATE_EXIT = "Exit";
    private static final String STATE_IN_PROTECTED_MODE = "InProtectedMode";
    private static final String STATE_READER_PLUGGED_IN = "ReaderPluggedIn";
    private static final String STATE_WAIT_FOR_READER_RESPONSE = "WaitForReaderResponse";
    private static final String STATE_WAIT_FOR_SERVER_RESPONSE = "WaitForServerResponse";

    /**
     * `handleWaitForCardResult` retries while the counter is at most 15. Counting from 0, that
     * allows 16 repeat polls with an unchanged result; the next one is sent to the server.
     */
    private static final int TRIES_TO_READ_CARD_BEFORE_SENDING_REQ = 15;

    /**
     * Event names passed to `startReaderTiming`, each paired with "pin+" or "emv". The matching
     * bus callback ends the timing when the reader answers.
     */
    private static final String TIMING_EVENT_GET_CARD_STATUS = "get_card_status";
    private static final String TIMING_EVENT_DISPLAY_TEXT_INSERT_CARD = "display_text_insert_card";
    private static final String TIMING_EVENT_WAIT_FOR_CARD = "wait_for_card";
    private static final String TIMING_EVENT_DISPLAY_TEXT_PLEASE_WAIT = "display_text_please_wait";
    private static final String TIMING_EVENT_ENTER_PROTECTED_MODE = "enter_protected_mode";
    private static final String TIMING_EVENT_PROCESS_MESSAGE = "process_message";
    private static final String TIMING_EVENT_POWER_OFF = "power_off";
    private static final String TIMING_EVENT_INIT_TRANSACTION = "init";

    /**
     * The device handed to `startNewTransaction`. PIN+ paths cast it to `PinPlusReaderDevice`,
     * while `isPinPlusDeviceDetected` checks the manager's device instead.
     */
    private CardReaderDevice mDevice;

    /**
     * Replaced by a new context on each transaction in `initStateMachine`. Its state name is what
     * the `isWaiting…` and `isIn…` helpers inspect.
     */
    EmvCardReaderControllerContext mFsm;

    /**
     * Lets `unregister` run safely more than once. It stays true even when `register` finds the
     * controller already on the bus.
     */
    private boolean mRegisteredWithBus = false;

    /**
     * Filled by `TxCheckoutResponseHandler` and later sent with the device info and start-EMV-flow
     * requests.
     */
    CheckoutResponseData mCheckoutResponseData;

    /**
     * Set true by `initStateMachine` and false by `resetState`. It decides whether an unplug
     * cancels via the server and whether an EMV message is shown.
     */
    private boolean mTransactionRunning;

    /**
     * Previous non-PIN+ wait-for-card result. Only a result equal to it and nonzero is retried
     * locally.
     */
    private int mLastCardResult;

    private ReaderLibManager mReaderLibManager;

    /**
     * At most one queued server request. `requestToServer` posts it in place of whatever event it
     * was given, then clears it. A new cancel overwrites any earlier pending event.
     */
    private PaymentEvent mEventToResume;

    /**
     * Maps message ids from server responses to display texts for `getEmvMessage`.
     */
    private Map<String, String> mTransactionMessageMap;

    /**
     * Last message id sent to the UI, used to drop repeated update events for the same id.
     */
    private String mCurrentMessageId;

    /**
     * Set when a PIN+ server response says "stop". The next reader response, or a reader error,
     * then ends the flow instead of being forwarded.
     */
    private boolean mIgnoreNextResponseFromReader;

    /**
     * While true, `requestToServer` stores its event in `mEventToResume` instead of posting it.
     */
    private boolean mTransactionPaused;

    /**
     * True after a hot-plug event reports the reader as unplugged. It stops further PIN+
     * server-response processing in `success`. `resetState` does not clear it; only
     * `startNewTransaction` does.
     */
    private boolean mReaderWasUnplugged;

    /**
     * Number of consecutive local retries with an unchanged non-PIN+ card result; reset when a
     * result is sent to the server.
     */
    private int mNumberOfReadCardTries;

    /**
     * Screens from PIN+ server responses. `handleUnsolicitedMessage` matches each screen's ref
     * against the reader's notification id.
     */
    private List<Screen> mUnsolicitedMessageScreens;

    /**
     * Device-info error held back until the next reader response arrives, then handled as a server
     * error.
     */
    private rpcEvent mDeviceInfoErrorEvent;

    /**
     * True from issuing init-transaction or card-status until the next `CardReaderResponseEvent`.
     */
    private boolean mIsPinPlusWaitingForCard;

    /**
     * Derived from the cancel reason in `requestToServer` and used as the completion status when
     * the server answers "stop". It stays null when the stop was not caused by a cancel, which
     * gives UNKNOWN.
     */
    private TransactionStatus mTransactionCancellationStatus;

    /**
     * PIN+ card-status and wait-for-card responses are cached so they can be sent to the server
     * together with the protected-mode response.
     */
    private ReaderResponse mCardStatusResponse;

    private ReaderResponse mWaitForCardResponse;

    //===============================
    // Injects
    //===============================

    // Tracker accessor.
    @Inject EventTracker mTracker;

    /**
     * Collects reader communication stats, which are sent whenever the controller resets or a
     * reader error arrives.
     */
    @Inject ReaderQualityIndicatorEventHandler mReaderQualityIndicatorEventHandler;

    //===============================
    // Lifecycle
    //===============================

    @Inject public EmvCardReaderController() {
        // Fills the `@Inject` fields even when the constructor is called directly rather than by
        // the injector.
        CoreState.Instance().inject(this);
    }

    //===============================
    // Public interface
    //===============================

    public void startNewTransaction(final CardReaderDevice device,
            final ReaderLibManager manager, final Map<String, String> checkoutScreensMap) {
        mDevice = device;
        mReaderLibManager = manager;
        mReaderWasUnplugged = false;
        mTransactionMessageMap = checkoutScreensMap;
        CoreState.Instance().getPaymentController()
                .setApi(Directive.Api.TXGW);

        // `resetState` clears `mTransactionRunning`, so it must run before `initStateMachine` sets
        // it back to true.
        resetState();
        mEventToResume = null;
        initStateMachine();
        // Registering before the checkout request is posted ensures that the reader and screen
        // events of this transaction reach this instance.
        register();
        doTxCheckout();
    }

    public void register() {
        try {
            // `EventBus` throws `EventBusException` when the subscriber is already registered.
            // That case is only logged, and the flag is still set.
            CoreState.getBus().register(this);
        }
        catch (EventBusException e) { Log.w("Controller already registered on bus"); }

        mRegisteredWithBus = true;
    }

    public void unregister() {
        if (mRegisteredWithBus) {
            CoreState.getBus().unregister(this);
            mRegisteredWithBus = false;
        }
    }

    public void sendDeviceInfo() {
        // Device info for the checkout request is read from `mDevice`. The PIN+ reader's own
        // device-info response is what the server receives. The cast holds because this is called
        // only after `isPinPlusDeviceDetected()` in `TxCheckoutResponseHandler`.
        mDevice.getDeviceInfo();

        DeviceInfoEvent event = new DeviceInfoEvent(mCheckoutResponseData,
                ((PinPlusReaderDevice) mDevice).getPinPlusDeviceInfo().getReaderResponse(),
                new DeviceInfoResponseHandler());

        CoreState.getBus().post(event);
    }

    public void cancelTransactionByUser(EmvCancelReason reason) {
        // Captured before the field is overwritten, so the check below knows whether a request was
        // already queued.
        boolean hasEventToResume = mEventToResume != null;
        mEventToResume = new SendCancelPaymentEvent(reason, new ServerResponseHandler());
        mTransactionPaused = false;
        if (reason == EmvCancelReason.CANCELLATION_APP_IN_BACKGROUND) {
            // Cancel in-app before the cancel request is sent to the server.
            CoreState.getBus().post(new CompleteTransactionEvent(null, TransactionStatus.CANCELLED_IN_APP));
            if (CoreState.getConnectionMode() == ConnectionMode.BLUETOOTH_SMART) {
                // eventToResume is set above, so it is sent when the transaction resumes.
                mTransactionPaused = true;
                return;
            }
        }
        // When a reader response is awaited and nothing else was queued, the cancel stays in
        // `mEventToResume`. `requestToServer` then posts it instead of the reader response.
        // Example: the user cancels during card polling; the poll result triggers
        // `sendRequestToServer`, which sends the cancel.
        if ((reason != EmvCancelReason.CANCELLATION_APP_IN_BACKGROUND) && !hasEventToResume
                && isWaitingForReaderResponse()) {
            // The cancel request is sent once the pending reader response has been received.
            return;
        }
        // Posts the cancel right away only if the state machine is in a phase that allows sending;
        // otherwise it stays queued.
        resumeTransaction();
    }

    public void forceCancelTransaction(EmvCancelReason reason) {
        forceCancelTransaction(reason, null);
    }

    /**
     * Cancel the transaction by sending a cancel request to the server.
     * @param reason cancel reason
     * @param readerResponses the reader responses
     */
    public void forceCancelTransaction(EmvCancelReason reason, @Nullable List<ReaderResponse> readerResponses) {
        // Clear any pending server response listeners, so that if a response is returned later, it
        // will be ignored.
        rpcManager.Instance().clearResponseListeners();
        // Replaces any queued request, so the cancel wins over a pending reader response or user
        // action.
        mEventToResume = new SendCancelPaymentEvent(reason, new ServerResponseHandler(), readerResponses);
        resumeTransaction();
    }

    public void resumeTransaction() {
        mTransactionPaused = false;

        // Make sure that we aren't currently waiting for a response from either the reader
        // or from the server.
        if (isWaitingToSendRequestToServer() && (mEventToResume != null)) {
            sendRequestToServer(mEventToResume);
            mEventToResume = null;
        }
    }

    public void pauseTransaction() {
        mTransactionPaused = true;
    }

    public boolean isTransactionRunning() {
        return mTransactionRunning;
    }

    public void setTransactionRunning(boolean transactionRunning) {
        mTransactionRunning = transactionRunning;
    }

    public boolean hasEmvMessage() {
        // True only during a running transaction after a server response supplied a message id.
        return ((mTransactionMessageMap != null) && mTransactionRunning
                && (mCurrentMessageId != null));
    }

    public String getEmvMessage() {
        if (mTransactionMessageMap == null) {
            return null;
        }

        // Looks up the text for the last id passed to `sendUpdateUiEvent`.
        return mTransactionMessageMap.get(mCurrentMessageId);
    }

    public boolean isWaitingForCard() {
        return mIsPinPlusWaitingForCard;
    }

    public PaymentEvent getEventToResume() {
        return mEventToResume;
    }

    //===============================
    // Bus callbacks
    //===============================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderHotPlugged(CardReaderHotPluggedEvent event) {
        onDevicePlugStateChanged(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderResponse(CardReaderResponseEvent event) {
        // Each reader-result callback first closes the timing opened by `startReaderTiming` before
        // the command that produced it.
        mTracker.endReaderTiming(mDevice);
        onReaderResponse(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProtectedModeEntered(ProtectedModeEnteredEvent event) {
        mTracker.endReaderTiming(mDevice);
        handleEnterProtectedModeReaderResult(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWaitForCardResult(WaitForCardResultEvent event) {
        mTracker.endReaderTiming(mDevice);
        handleWaitForCardResult(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardStatusResult(CardStatusResultEvent event) {
        mTracker.endReaderTiming(mDevice);
        handleCardStatusResult(event.getReaderResponse());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisplayedTextPleaseWaitResult(DisplayedTextPleaseWaitResultEvent event) {
        mTracker.endReaderTiming(mDevice);
        handleDisplayedTextPleaseWait();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUnsolicitedMessage(final PinPlusUnsolicitedMessage unsolicitedMessage) {
        // Screens arrive only with PIN+ server responses. Until then, notifications are logged and
        // dropped.
        if (mUnsolicitedMessageScreens == null) {
            Log.e("Mapping for unsolicited messages is missing");
            return;
        }

        for (Screen screen : mUnsolicitedMessageScreens) {
            // Refs must parse as decimal integers. Only the first matching screen is posted; a
            // notification with no match is ignored.
            if (Integer.parseInt(screen.getRef()) == unsolicitedMessage.getNotificationId()) {
                CoreState.getBus().post(new UnsolicitedMessageScreenEvent(screen));
                return;
            }
        }
    }

    /**
     * Handle a card reader error during the transaction process
     *
     * @param event the card reader error event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderError(CardReaderErrorEvent event) {
        handleCardReaderError(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenErrorEvent(ScreenErrorEvent event) {
        Log.e("Screen error event received");
        // Clears state, forgets the device and leaves the bus without sending a cancel to the
        // server.
        resetControllerStateAndStopReader();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmvUserActionEvent(EmvUserActionEvent event) {
        ServerResponseHandler responseHandler =
                new ServerResponseHandler(event.getProgressDialog());
        PaymentEvent paymentEvent;
        switch (event.getUserAction()) {
            case CANCEL:
                paymentEvent =
                        new SendCancelPaymentEvent(EmvCancelReason.CANCELLATION_BY_USER,
                                responseHandler);
                break;
            case SELECTION:
                paymentEvent = new SendAppSelectionEvent(event.getDirective(), responseHandler);
                break;
            case SIGNATURE:
                paymentEvent =
                        new SendSignatureEvent(event.getParams(), responseHandler);
                break;
            default:
                throw new IllegalStateException(
                        "Unknown emv action event " + event.getUserAction());
        }
        // Goes through the pause check, and any queued cancel is posted instead of this event.
        sendRequestToServer(paymentEvent);
    }

    //===============================
    // Handlers
    //===============================

    /**
     * Handler for the {@link WaitForCardResultEvent}.
     *
     * @param event the {@link WaitForCardResultEvent} with the reader result.
     */
    private void handleWaitForCardResult(WaitForCardResultEvent event) {
        if (isPinPlusDeviceDetected()) {
            // PIN+ path: card status was read first in `handleCardStatusResult`, so
            // `mCardStatusResponse` is expected to be set here.
            mWaitForCardResponse = event.getPinPlusReaderResponse();
            byte[] bytes = mWaitForCardResponse.getBytes();
            PinPlusReaderDevice device = (PinPlusReaderDevice) mDevice;

            // A good wait status plus a card seen in the earlier status goes straight to protected
            // mode. Otherwise the reader shows "please wait" first, and its result event enters
            // protected mode through `handleDisplayedTextPleaseWait`.
            if (Utils.cardStatusOk(bytes, false)) {
                if (Utils.cardDetected(mCardStatusResponse.getBytes(), false)) {
                    proceedToProtectedMode();
                } else {
                    startReaderTiming(TIMING_EVENT_DISPLAY_TEXT_PLEASE_WAIT);
                    device.displayTextPleaseWait();
                }
            } else {
                // A timed-out wait cancels through the server and attaches the wait response as
                // evidence.
                if (Utils.isCommandStatusTimeout(bytes, false)) {
                    forceCancelTransaction(EmvCancelReason.READER_NOT_RESPOND,
                            Collections.singletonList(mWaitForCardResponse));
                    mTracker.checkoutEvent("read_card_error", "pin+");
                } else {
                    //Card not detected
                    startReaderTiming(TIMING_EVENT_DISPLAY_TEXT_PLEASE_WAIT);
                    device.displayTextPleaseWait();
                }
            }
        } else {
            // A null result produces no reply, so the flow waits for another reader event.
            Integer mirivoProcessingResult = event.getMirivoProcessingResult();
            if (mirivoProcessingResult != null) {
                // Trace: after reset, last=9. A result of 9 counts as a repeat, so tries becomes
                // 1, the card is polled again and the insert-card message is posted. A result of
                // 0, or any result differing from the last, is sent to the server, becomes the new
                // last, and resets tries.
                if ((mirivoProcessingResult != 0)
                        && (mLastCardResult == mirivoProcessingResult)
                        && (mNumberOfReadCardTries <= TRIES_TO_READ_CARD_BEFORE_SENDING_REQ)) {
                    mNumberOfReadCardTries++;
                    sendWaitForCardCommandToReader();

                    // Inform the UI that the card is still missing.
                    if (mNumberOfReadCardTries == 1
                            && (mirivoProcessingResult == READER_RESULT_CARD_MISSING)) {
                        sendUpdateUiEvent(MESSAGE_KEY_INSERT_CARD);
                    }
                } else {
                    mNumberOfReadCardTries = 0;
                    mLastCardResult = mirivoProcessingResult;
                    sendRequestToServer(new SendReaderResponseEvent(mirivoProcessingResult,
                            new ServerResponseHandler()));
                }
            }
        }
    }

    /**
     * Handler for the {@link DisplayedTextPleaseWaitResultEvent}.
     */
    private void handleDisplayedTextPleaseWait() {
        proceedToProtectedMode();
    }

    /**
     * Handler for the {@link CardStatusResultEvent}.
     *
     * @param readerResponse the card status response of the reader.
     */
    private void handleCardStatusResult(ReaderResponse readerResponse) {
        readerResponse.getBase64String();
        // Kept for the later protected-mode step and for the wait-for-card check.
        mCardStatusResponse = readerResponse;
        PinPlusReaderDevice device = (PinPlusReaderDevice) mDevice;
        if (!Utils.cardDetected(readerResponse.getBytes(), false)) {
            startReaderTiming(TIMING_EVENT_DISPLAY_TEXT_INSERT_CARD);
            // The insert-card display only needs its own timing closed. The wait-for-card command
            // below is issued at once, without waiting for this callback.
            device.displayTextInsertCard(new OnReaderResponse() {
                @Override
                public void onResult(byte[] value) {
                    mTracker.endReaderTiming(mDevice);
                }

                @Override
                public void onError(PinPlusReaderError error) {
                    mTracker.endReaderTiming(mDevice);
                }
            });
        }
        startReaderTiming(TIMING_EVENT_WAIT_FOR_CARD);
        // Issued whether or not a card was seen; the result arrives as `WaitForCardResultEvent`.
        device.waitForCard();
    }

    private void handleEnterProtectedModeReaderResult(final ProtectedModeEnteredEvent event) {
        final ReaderResponse enterProtectedModeResponse = event.getReaderResponse();

        if (isPinPlusDeviceDetected()) {
            mCardStatusResponse.getBase64String();
            mWaitForCardResponse.getBase64String();
            enterProtectedModeResponse.getBase64String();

            // Order sent: card status, wait-for-card, then protected-mode response.
            List<ReaderResponse> responses = new ArrayList<>();
            responses.add(mCardStatusResponse);
            responses.add(mWaitForCardResponse);
            responses.add(enterProtectedModeResponse);

            // Posted directly on the bus, so this request bypasses the pause flag, the queued
            // event and the `mFsm` send transitions.
            sendReaderResponsesToServer(responses);
        } else {
            // Non-PIN+ readers start the server-side EMV flow with the protected-mode response.
            startEmvFlow(enterProtectedModeResponse);
        }
    }

    private void onDevicePlugStateChanged(CardReaderHotPluggedEvent event) {
        // The flag records the state reported by the event, but the rest of this method treats
        // every hot-plug event as an unplug.
        mReaderWasUnplugged = !event.getPluggedIn();

        if (event.getPluggedIn()) {
            Log.e("Invalid transition: Reader detected as plugged in!");
        }

        // Moves the state machine to its unplugged handling before any cancel, so the cancel's
        // `Cancel` transition starts from that state.
        mFsm.UnPlug();

        if (isTransactionRunning()) {
            // A running transaction is cancelled through the server. An idle PIN+ reader is only
            // reset and released locally.
            forceCancelTransaction(EmvCancelReason.READER_UNPLUGGED);
        } else if (isPinPlusDeviceDetected()) {
            resetControllerStateAndStopReader();
        }
    }

    private void onReaderResponse(CardReaderResponseEvent event) {
        // Any reader response ends the PIN+ waiting-for-card phase started by `initTransaction` or
        // `cardDetection`.
        if (mIsPinPlusWaitingForCard) {
            mIsPinPlusWaitingForCard = false;
        }

        if (isInExitEmvState()) {
            return;
        }

        // This is how a device-info error reaches `handleErrorResponse`.
        // `DeviceInfoResponseHandler.onError` powers the reader off, and that command's response
        // lands here.
        if (mDeviceInfoErrorEvent != null) {
            handleErrorResponse(mDeviceInfoErrorEvent);
            mDeviceInfoErrorEvent = null;
            return;
        }

        // Set by a PIN+ "stop". The response is dropped and the controller shuts down instead of
        // forwarding it.
        if (mIgnoreNextResponseFromReader) {
            mIgnoreNextResponseFromReader = false;
            if (isTransactionRunning()) {
                mFsm.HandleStop();
            }
            resetControllerStateAndStopReader();
            return;
        }

        List<ReaderResponse> readerResponse = event.getReaderResponses();

        ServerResponseHandler handler = new ServerResponseHandler();
        // Any non-empty list goes to the server. A null or empty list means the reader gave
        // nothing back, so the transaction is cancelled.
        if (readerResponse != null && readerResponse.size() > 0) {
            sendRequestToServer(new SendReaderResponseEvent(readerResponse, handler));
        } else {
            Log.e("Reader did not respond, canceling transaction");
            forceCancelTransaction(EmvCancelReason.READER_NOT_RESPOND);
        }
    }

    private void handleErrorResponse(rpcEvent event) {
        Log.e("Error for in emv response: " + event.getPrintableErrorMessage());

        // After Exit, late errors are only logged, so the transaction is never completed twice.
        if (isInExitEmvState()) {
            return;
        }

        mFsm.HandleError();
        if (event.isIOError()) {
            sendCompleteTransactionEvent(event, TransactionStatus.SERVER_CONNECTION_LOST);
        } else if (event.getErrorCode() == 1006
                || event.getErrorCode() == 1002) {
            sendCompleteTransactionEvent(event, TransactionStatus.FAILED);
        } else {
            sendCompleteTransactionEvent(event, TransactionStatus.UNEXPECTED_RESPONSE);
        }
    }

    /**
     * Inner class, so every response can read and change the controller's transaction fields and
     * drive `mFsm`.
     */
    public class ServerResponseHandler extends
            RpcEventProgressHelper.ResponseProgressHandler<rpcEventEmvServerResponse> {

        public ServerResponseHandler() {}

        public ServerResponseHandler(final Dialog progressDialog) {
            super(progressDialog);
        }

        @Override
        public void onSuccess(final rpcEventEmvServerResponse event) {
            try {
                success(event);
            } catch (TransitionUndefinedException e) {
                LogUtils.sendLogToBackend("ServerResponseHandler.onSuccess crashed: " + e.getMessage());
                throw e;
            }
        }

        public void success(rpcEventEmvServerResponse event) {
            if (isInExitEmvState()) {
                return;
            }

            // An empty id keeps the transaction id already stored in `OrderModel`.
            if (!TextUtils.isEmpty(event.getTxId())) {
                OrderModel.Instance().setTransactionId(event.getTxId());
            }

            TransactionHelper.storeTransactionInfo(event);

            // Ignored when the key is null or equals the last one sent.
            sendUpdateUiEvent(event.getTransactionMessageKey());

            List<String> readerRequests = event.getReaderRequests();
            List<Integer> readerTimeouts = event.getReaderTimeouts();

            // Branches on the selected reader setting from `CoreState`, not on the device type
            // held by the manager.
            if (!CoreState.isPinPlusSelected()) {
                // Non-PIN+ branch
                if (!readerRequests.isEmpty()) {
                    sendCommandsToReader(readerRequests, readerTimeouts);
                } else if (!TextUtils.isEmpty(event.getResultAction())) {
                    handleAction(event);
                } else if (event.hasScreens()) {
                    mFsm.ShowCheckoutScreen();
                    CoreState.getBus().post(new CheckoutScreensReceivedEvent(
                            event.getResultString()));
                }
                else {
                    Log.e("Error: Cannot handle server response");
                    sendCompleteTransactionEvent(event, TransactionStatus.SERVER_CONNECTION_LOST);
                    mFsm.HandleError();
                }
            } else {
                // Pin plus branch
                boolean hasTransactionProgressScreen = event.hasTransactionProgressScreen();
                boolean isStopAction = ACTION_STOP_ACTION.equals(event.getResultAction());

                // Progress screens are not shown as checkout screens. They are posted below as UI
                // updates alongside the reader commands, and nothing is shown for a stop.
                if (event.hasScreens() && !hasTransactionProgressScreen && !isStopAction) {
                    CoreState.getBus().post(new CheckoutScreensReceivedEvent(
                            event.getResultString()));
                    mFsm.ShowCheckoutScreen();
                }

                if (isStopAction) {
                    // Makes the next reader response, or a reader error, shut the controller down
                    // instead of being forwarded.
                    mIgnoreNextResponseFromReader = true;
                    // Use the cancellation status if one has been set, otherwise the status is unknown.
                    TransactionStatus transactionStatus = TransactionStatus.UNKNOWN;
                    if (mTransactionCancellationStatus != null) {
                        transactionStatus = mTransactionCancellationStatus;
                    }

                    sendCompleteTransactionEvent(event, transactionStatus);
                }

                // Don't send any further responses once the reader has been unplugged, unless the
                // transaction is still running and this is not the device info response.
                if ((!isTransactionRunning() || this instanceof DeviceInfoResponseHandler) && mReaderWasUnplugged) {
                    return;
                }

                List<Screen> unsolicitedMessageScreens = event.getUnsolicitedMessageScreens();
                if (unsolicitedMessageScreens != null) {
                    // Replaces the earlier mapping only when the response carries one; otherwise
                    // the previous screens stay in use.
                    setUnsolictedMessages(unsolicitedMessageScreens);
                }

                if (!readerRequests.isEmpty()) {
                    sendCommandsToReader(readerRequests, readerTimeouts);
                    if (hasTransactionProgressScreen) {
                        sendUpdateUiEventWithScreen(event.getResultString());
                    }

                    String leaveCommand = event.getLeaveProtectedModeCommand();
                    // Kept in user preferences, so the leave-protected-mode command persists
                    // beyond this response.
                    if (leaveCommand != null) {
                        CoreState.Instance().getUserPreferences()
                                .setLeaveProtectedModeCommand(leaveCommand);
                    }
                } else if (!event.getReaderUnprotectedCommands().isEmpty()) {
                    handleTaggedPinPlusCommands(event);
                    if (hasTransactionProgressScreen) {
                        sendUpdateUiEventWithScreen(event.getResultString());
                    }

                }
            }
        }

        @Override
        public void showErrorMessage(rpcEvent genericEvent) {
            // Errors are handled in onError, no message is shown here.
        }

        @Override
        public void onError(final rpcEvent event) {
            handleErrorResponse(event);
        }
    }

    /**
     * Defers device-info errors: the reader is powered off first, and the stored error is handled
     * on the next reader response in `onReaderResponse`.
     */
    public class DeviceInfoResponseHandler extends ServerResponseHandler {
        public DeviceInfoResponseHandler() {
            super();
        }

        @Override
        public void onError(final rpcEvent event) {
            // Power-off is issued before storing the event, so its reply is the response that
            // triggers the deferred error handling.
            turnOffPinPlusReader();
            mDeviceInfoErrorEvent = event;
        }
    }

    /**
     * First response of a transaction. On success it starts the reader side of the flow.
     */
    public class TxCheckoutResponseHandler extends
            RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout> {

        private TxCheckoutResponseHandler() {}

        @Override
        public void onError(final rpcEvent event) {
            handleErrorResponse(event);
        }

        @Override
        public void onSuccess(final rpcEventCheckout checkoutEvent) {
            mCheckoutResponseData = checkoutEvent.getCheckoutResponseData();

            // The checkout id is stored as the gateway transaction id, which is used when
            // completing without a server event.
            OrderModel.Instance().setTxGatewayTransactionId(
                    mCheckoutResponseData.getId());

            // A PIN+ reader sends device info first; other readers enter protected mode directly.
            if (isPinPlusDeviceDetected()) {
                sendDeviceInfo();
            } else {
                enterProtectedMode();
            }
        }
    }

    //===============================
    // Internal functions
    //===============================

    private void doTxCheckout() {
        // First server request of a transaction. It is posted directly, so the pause flag and the
        // queued event do not apply.
        CoreState.getBus().post(new SendCheckoutRequestEvent(Directive.SEND_TXGW_CHECKOUT,
                mDevice.getDeviceInfo(), new TxCheckoutResponseHandler()));
    }

    private void proceedToProtectedMode() {
        enterProtectedMode();
    }

    public void enterProtectedMode() {
        // The state transition runs before the reader command. An unsupported command then moves
        // the machine to its error state and completes with READER_ERROR.
        mFsm.EnterProtectedMode();
        try {
            startReaderTiming(TIMING_EVENT_ENTER_PROTECTED_MODE);
            mReaderLibManager.enterProtectedMode();
        } catch (UnsupportedReaderOperationException e) {
            Log.e("Error: invalid reader enter protected mode command", e);
            mFsm.HandleError();
            sendCompleteTransactionEvent(TransactionStatus.READER_ERROR);
        }
    }

    private void sendWaitForCardCommandToReader() {
        try {
            // Enters the polling state before polling. A reader that cannot poll cancels through
            // the server.
            mFsm.StartPollingCard();
            startReaderTiming(TIMING_EVENT_WAIT_FOR_CARD);
            mReaderLibManager.waitForCard();
        } catch (UnsupportedReaderOperationException e) {
            Log.e("Error: invalid reader for wait for card call", e);
            forceCancelTransaction(EmvCancelReason.READER_NOT_RESPOND);
        }
    }

    private void sendCommandsToReader(List<String> commands, List<Integer> timeouts) {
        try {
            // Commands and timeouts are passed as parallel lists from the same server response.
            mFsm.SendResponseToReader();
            startReaderTiming(TIMING_EVENT_PROCESS_MESSAGE);
            mReaderLibManager.processMessages(commands, timeouts);
        } catch (UnsupportedReaderOperationException e) {
            Log.e("Error: invalid reader for process messages call", e);
            forceCancelTransaction(EmvCancelReason.READER_NOT_RESPOND);
        }
    }

    private void startEmvFlow(final ReaderResponse enterProtectedModeResponse) {
        // `StartEmvFlow` runs before the request is posted and `SendRequestToServer` after, so the
        // machine ends up waiting for the server.
        mFsm.StartEmvFlow();

        SendStartEmvFlowEvent event = new SendStartEmvFlowEvent(mCheckoutResponseData,
                enterProtectedModeResponse, mDevice.getDeviceInfo(), new ServerResponseHandler());

        CoreState.getBus().post(event);

        mFsm.SendRequestToServer();
    }

    private void sendReaderResponsesToServer(List<ReaderResponse> responses) {
        SendReaderResponseEvent event = new SendReaderResponseEvent(responses,
                new ServerResponseHandler());

        CoreState.getBus().post(event);
    }

    private void sendUpdateUiEvent(String messageId) {
        // Example: ids "a", "a", "b" post two events, and a null id posts none. The event carries
        // no id; the UI reads the text through `getEmvMessage`.
        if ((messageId != null) && !(messageId.equals(mCurrentMessageId))) {
            mCurrentMessageId = messageId;
            CoreState.getBus().post(new UpdateReadCardUiEvent());
        }
    }

    private void sendUpdateUiEventWithScreen(String screenString) {
        CoreState.getBus().post(new UpdateReadCardUiEvent(screenString));
    }

    private void resetControllerStateAndStopReader() {
        resetState();
        // Stats are sent under the "pinplus#checkout#" key plus the client transaction id,
        // whatever the reader type.
        mReaderQualityIndicatorEventHandler.finishAndSend(
                "pinplus#checkout#"
                        + OrderModel.Instance().getClientUniqueTransactionId());
        stopReaderAndUnregisterListeners();
    }

    private void resetState() {
        resetState(true);
    }

    /**
     * `resetState(false)` keeps the ignore flag, so a still-pending reader reply after a stop is
     * dropped. The queued event, unplug flag, cached PIN+ responses and unsolicited screens are
     * not touched here.
     */
    private void resetState(boolean resetIgnoreNextResponse) {
        if (resetIgnoreNextResponse) {
            mIgnoreNextResponseFromReader = false;
        }
        // Reset to the card-missing code, so the first missing-card result of the next poll is
        // retried locally.
        mLastCardResult = READER_RESULT_CARD_MISSING;
        mNumberOfReadCardTries = 0;
        mCurrentMessageId = null;
        mTransactionRunning = false;
        mTransactionPaused = false;
        mDeviceInfoErrorEvent = null;
        mIsPinPlusWaitingForCard = false;
        mTransactionCancellationStatus = null;
    }

    private void sendCompleteTransactionEvent(rpcEvent event, TransactionStatus transactionStatus) {
        String txId = event.getTransactionId();
        String resultString = event.getResultString();
        String errorMsg = event.getPrintableErrorMessage();
        int errorCode = event.getErrorCode();

        CoreState.getBus().post(
                new CompleteTransactionEvent(txId, transactionStatus, resultString, errorMsg,
                        errorCode));

        // A PIN+ reader keeps its session while reader commands are still pending.
        if (isPinPlusDeviceDetected() && !canCleanUpOnCompletionEvent(event)) {
            resetState(false);
        } else {
            resetControllerStateAndStopReader();
        }

        mTracker.endCheckoutReaderTiming();
    }

    private void sendCompleteTransactionEvent(TransactionStatus transactionStatus) {
        // Used when no server event exists, so the id comes from the checkout response stored in
        // `OrderModel`.
        String txId = OrderModel.Instance().getTxGatewayTransactionId();

        CoreState.getBus().post(new CompleteTransactionEvent(txId, transactionStatus));
        resetControllerStateAndStopReader();
    }

    private void stopReaderAndUnregisterListeners() {
        mReaderLibManager.forgetDevice();
        unregister();
    }

    private void initTransaction(PinPlusReaderDevice device) {
        startReaderTiming(TIMING_EVENT_INIT_TRANSACTION);
        mFsm.SendResponseToReader();
        device.initTransaction();
        // The flag is raised after the command is sent and is cleared by the next
        // `CardReaderResponseEvent`.
        mIsPinPlusWaitingForCard = true;
    }

    private void cardDetection(PinPlusReaderDevice device) {
        startReaderTiming(TIMING_EVENT_GET_CARD_STATUS);
        mFsm.SendResponseToReader();
        device.cardStatus();
        // The card status result arrives as `CardStatusResultEvent`, which leads on to waiting for
        // the card.
        mIsPinPlusWaitingForCard = true;
    }

    private void setCommands(PinPlusReaderDevice device, List<UnprotectedCommand> commands) {
        device.setUnprotectedCommands(commands);
    }

    private void handleTaggedPinPlusCommands(final rpcEventEmvServerResponse event) {
        PinPlusReaderDevice pinPlusReaderDevice = (PinPlusReaderDevice) mDevice;

        List<UnprotectedCommand> commands = event.getReaderUnprotectedCommands();
        setCommands(pinPlusReaderDevice, commands);
        for (UnprotectedCommand command : commands) {
            if (command.getType().equals(UnprotectedCommand.Type.InitTransaction)) {
                initTransaction(pinPlusReaderDevice);
                return;
            }
        }
        cardDetection(pinPlusReaderDevice);
    }

    private void turnOffPinPlusReader() {
        // Only PIN+ readers are powered off; other readers are left as they are.
        if (isPinPlusDeviceDetected()) {
            startReaderTiming(TIMING_EVENT_POWER_OFF);
            mReaderLibManager.powerOffPinPlusDevice();
        }
    }

    private void initStateMachine() {
        mFsm = new EmvCardReaderControllerContext(this);

        // Start the state machine.
        mFsm.PlugIn();
        mTransactionRunning = true;
    }

    /**
     * Send a request to the server and check for any exceptions.
     *
     * @param event the event that should be sent to the server.
     */
    private void sendRequestToServer(PaymentEvent event) {
        try {
            requestToServer(event);
        } catch (TransitionUndefinedException e) {
            // Logged to the backend before rethrowing, so the failed transition is recorded even
            // if the app stops.
            LogUtils.sendLogToBackend("sendRequestToServer crashed: " + e.getMessage());
            throw e;
        }
    }

    private void requestToServer(PaymentEvent event) {
        // If the transaction is paused, then just store this event for resuming later.
        if (isPausedTransaction(event)) {
            return;
        }

        // A queued event takes precedence: when one exists, the event passed in is dropped and the
        // queued one is posted instead.
        if (mEventToResume == null) {
            mEventToResume = event;
        }

        if (mEventToResume instanceof SendCancelPaymentEvent) {
            EmvCancelReason reason = ((SendCancelPaymentEvent) mEventToResume).getReason();

            // Example: a back-button cancel sets CANCELLED_IN_APP. A reader-unplugged cancel sets
            // READER_ERROR, which the later stop response reports.
            if (reason == EmvCancelReason.CANCELLATION_BY_USER
                    || reason == EmvCancelReason.CANCELLATION_APP_IN_BACKGROUND
                    || reason == EmvCancelReason.CANCELLATION_BACK_BUTTON_PRESSED) {
                mTransactionCancellationStatus = TransactionStatus.CANCELLED_IN_APP;
            } else {
                mTransactionCancellationStatus = TransactionStatus.READER_ERROR;
            }

            // A cancel releases the reader right away and closes checkout timing, without waiting
            // for the server's answer.
            mFsm.Cancel();
            mReaderLibManager.forgetDevice();
            mTracker.endCheckoutReaderTiming();

        } else {
            mFsm.SendResponseToServer();
        }

        // Posted first and cleared after, then the machine moves to waiting for the server
        // response.
        CoreState.getBus().post(mEventToResume);
        mEventToResume = null;
        mFsm.SendRequestToServer();
    }

    private boolean isPausedTransaction(PaymentEvent event) {
        if (mTransactionPaused) {
            // Store the event so it is sent when the transaction resumes.
            mEventToResume = event;
            return true;
        }
        return false;
    }

    private boolean isWaitingToSendRequestToServer() {
        String currentStateName = mFsm.getState().getName();
        // Substring matching means any state whose name contains these markers blocks sending.
        return (!currentStateName.contains(STATE_WAIT_FOR_SERVER_RESPONSE) && !currentStateName
                .contains(STATE_IN_PROTECTED_MODE) && !currentStateName.contains(STATE_EXIT)
                && !currentStateName.contains(STATE_READER_PLUGGED_IN));
    }

    private boolean isWaitingForReaderResponse() {
        return mFsm.getState().getName().contains(STATE_WAIT_FOR_READER_RESPONSE);
    }

    private boolean isWaitingForServerResponse() {
        return mFsm.getState().getName().contains(STATE_WAIT_FOR_SERVER_RESPONSE);
    }

    private boolean isInProtectedModeState() {
        return mFsm.getState().getName().contains(STATE_IN_PROTECTED_MODE);
    }

    private boolean isInExitEmvState() {
        return mFsm.getState().getName().contains(STATE_EXIT);
    }

    //===============================
    // Helpers
    //===============================

    private boolean isPinPlusDeviceDetected() {
        // Checks the device held by the manager, not `mDevice`.
        return mReaderLibManager.getDevice() instanceof PinPlusReaderDevice;
    }

    // Clean-up is only allowed when no reader response is awaited and the server sent no
    // further reader commands.
    private boolean canCleanUpOnCompletionEvent(rpcEvent event) {
        // A pending reader reply always blocks clean-up. For EMV responses, any reader requests or
        // unprotected commands also block it. Any other event allows it.
        if (isWaitingForReaderResponse()) {
            return false;
        }

        if (event instanceof rpcEventEmvServerResponse) {
            rpcEventEmvServerResponse response = (rpcEventEmvServerResponse) event;
            return response.getReaderRequests().isEmpty()
                    && response.getReaderUnprotectedCommands().isEmpty();
        }

        return true;
    }

    private void setUnsolictedMessages(List<Screen> screens) {
        mUnsolicitedMessageScreens = screens;
    }

    // Sends the start event for the correct reader type.
    private void startReaderTiming(String event) {
        // Groups timings by reader type: PIN+ devices report as "pin+", all others as "emv".
        String readerType = isPinPlusDeviceDetected() ? "pin+" : "emv";
        mTracker.startReaderTiming(readerType, event);
    }

    private void handleCardReaderError(CardReaderErrorEvent event) {
        Log.e("Reader error received: " + event.getReaderError());

        /*
         * Send current #pinplus communication stats
         */
        StringBuilder eventValueBuilder = new StringBuilder();
        eventValueBuilder.append("pinplus#checkout#");
        eventValueBuilder.append(OrderModel.Instance().getClientUniqueTransactionId());

        mReaderQualityIndicatorEventHandler.finishAndSend(eventValueBuilder.toString());

        // A paused transaction is cancelled as app-in-background, with the reader's responses
        // attached.
        if (mTransactionPaused) {
            mFsm.UnPlug();
            forceCancelTransaction(EmvCancelReason.CANCELLATION_APP_IN_BACKGROUND,
                    event.getReaderResponses());
        } else if (mIgnoreNextResponseFromReader) {
            // After a server stop, `HandleStop` runs first. If that reaches Exit, only the device
            // is released; otherwise the usual protected-mode or cancel handling follows.
            mFsm.HandleStop();
            if (isInExitEmvState()) {
                mReaderLibManager.forgetDevice();
            } else {
                if (isInProtectedModeState()) {
                    mFsm.HandleError();
                    sendCompleteTransactionEvent(TransactionStatus.READER_ERROR);
                } else {
                    mFsm.UnPlug();
                    forceCancelTransaction(EmvCancelReason.READER_NOT_RESPOND,
                            event.getReaderResponses());
                }
            }
        } else if (isInExitEmvState()) {
            mReaderLibManager.forgetDevice();
        } else if (isInProtectedModeState()) {
            mFsm.HandleError();
            sendCompleteTransactionEvent(TransactionStatus.READER_ERROR);
        } else {
            // In any other phase, the machine is moved to unplugged and the server is told the
            // reader did not respond.
            mFsm.UnPlug();
            forceCancelTransaction(EmvCancelReason.READER_NOT_RESPOND,
                    event.getReaderResponses());
        }
    }

    private void handleAction(final rpcEventEmvServerResponse event) {
        String action = event.getResultAction();

        // "insert_card" starts card polling. Results then go through `handleWaitForCardResult`'s
        // retry logic.
        if (ACTION_INSERT_CARD.equals(action)) {
            sendWaitForCardCommandToReader();
        }
        else if (ACTION_STOP_ACTION.equals(action)) {
            mFsm.HandleStop();
            // Uses the status set by an earlier cancel, or UNKNOWN when the server stopped on its
            // own.
            TransactionStatus transactionStatus = TransactionStatus.UNKNOWN;
            if (mTransactionCancellationStatus != null) {
                transactionStatus = mTransactionCancellationStatus;
            }
            sendCompleteTransactionEvent(event, transactionStatus);
        } else {
            Log.e("Error, received unknown action in server response: " + action);
            // An unknown action completes with SERVER_CONNECTION_LOST before the machine enters
            // its error state.
            sendCompleteTransactionEvent(event, TransactionStatus.SERVER_CONNECTION_LOST);
            mFsm.HandleError();
        }
    }
}
