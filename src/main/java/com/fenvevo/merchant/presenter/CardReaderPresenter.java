/*
 * Runs the card-reader step of checkout. It starts detection of the selected reader and reacts to
 * reader events from the app bus on the main thread. A readable card goes either into an EMV
 * transaction or into the helper's e-commerce checkout. Events enter through onCardReaderEvent,
 * which drops them while an EMV transaction runs and otherwise dispatches to handlers that update
 * shared state (detected device, matched Reader, retry counters, setup flags) and call back into
 * ReadCardUI. Callers register through onStart, start scanning with initDetection, and leave
 * through onStop or unregister, which also drop pending timers.
 */
package com.fenvevo.merchant.presenter;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.cardreader.events.CardDetailsReceivedEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderHotPluggedEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderNotFoundEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderReadyEvent;
import com.fenvevo.merchant.cardreader.events.PinPlusDeviceInfoEvent;
import com.fenvevo.merchant.cardreader.events.SetCommParamsResultEvent;
import com.fenvevo.merchant.controllers.EmvCardReaderController;
import com.fenvevo.merchant.controllers.PinPlusBTSmartDiscoveryController;
import com.fenvevo.merchant.events.CompleteTransactionEvent;
import com.fenvevo.merchant.events.PinPlusBluetoothScanResultEvent;
import com.fenvevo.merchant.helpers.BluetoothHelper;
import com.fenvevo.merchant.helpers.MirivoReaderHelper;
import com.fenvevo.merchant.helpers.EmvCancelReason;
import com.fenvevo.merchant.helpers.PinPlusReaderHelper;
import com.fenvevo.merchant.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.merchant.serverdriven.FlowState;
import com.fenvevo.merchant.serverdriven.model.CardScheme;
import com.fenvevo.merchant.serverdriven.model.LastTransaction;
import com.fenvevo.merchant.serverdriven.model.Reader;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.ui.Activities.BtTroubleshootingActivity;
import com.fenvevo.merchant.ui.Fragments.ReadCardUI;
import com.fenvevo.merchant.util.BluetoothUtils;
import com.fenvevo.merchant.util.FeatureUtils;
import com.fenvevo.merchant.util.ReaderAllowedUtils;
import com.fenvevo.readerlib.Devices.CardReaderDevice;
import com.fenvevo.readerlib.Devices.PinPlusReaderDevice;
import com.fenvevo.readerlib.model.ChipSigReaderError;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.PinPlusReaderError;
import com.fenvevo.readerlib.model.ReaderError;
import com.fenvevo.readerlib.model.ReaderType;
import com.fenvevo.readerlib.pinplus.model.PinPlusDeviceInfo;

import java.util.Calendar;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CardReaderPresenter {

    /**
     * onDeviceNotFound increments before comparing with <=, so with 2 the chip/sig reader gets two
     * cable re-detections. The third not-found ends the transaction as READER_NOT_DETECTED.
     */
    public static final long AUDIO_READER_MAX_CONNECTION_RETRIES = 2;
    /**
     * A reading at or below this percentage counts as low in onPinPlusBatteryLevelRead; exactly 75
     * is low.
     */
    public static final int PINPLUS_MIN_BATTERY_LEVEL = 75;
    /**
     * startDeviceScan switches a GMX Bluetooth Smart reader to a Bluetooth rescan only when the
     * retry count equals this value exactly, so the second retry rescans and the first and third
     * detect normally.
     */
    static final int PINPLUS_NUM_OF_RETRIES_TO_TRY_DISCOVERY = 2;
    /**
     * Key in the screen's supplementary info for the message map handed to the EMV controller.
     */
    private static final String SUPP_INFO_TRANSACTION_MESSAGES = "transaction_messages";
    /**
     * Delay in startFirstDeviceScan before the PIN+ setup button appears if no device info has
     * arrived by then.
     */
    private static final long PINPLUS_CONNECTION_TIMEOUT_TO_SETUP_BTN_MS = 7000;
    /**
     * Same kind of delay for the troubleshooting screen, used instead of the setup button when
     * usesTroubleshootingTimer is true.
     */
    private static final long PINPLUS_CONNECTION_TIMEOUT_TO_TROUBLESHOOTING_SCREEN_MS = 7000;
    private final Context mContext;
    private final ReadCardUI mReadCardUI;
    private final Screen mScreenData;
    private final FlowState mFlowState;
    /**
     * Bound to the looper of the thread that builds the presenter; it runs the setup-button,
     * troubleshooting and volume-poll runnables.
     */
    private Handler mHandler = new Handler();
    /**
     * Set to "checkout_no_reader_setup" by initDetection when PIN+ setup is needed, or by
     * setReaderSetUpCaller, and read back through getReaderSetUpCaller.
     */
    private String mReaderSetUpCaller;

    /**
     * Injected fields are filled by the CoreState injection at the start of the constructor and
     * are null before it.
     */
    @Inject
    ReaderLibManager mReaderLibManager;

    @Inject
    EmvCardReaderController mEmvCardReaderController;

    @Inject
    ReaderQualityIndicatorEventHandler mReaderQualityIndicatorEventHandler;

    @Inject
    BluetoothHelper mBluetoothHelper;

    @Inject
    EventTracker mTracker;

    /**
     * Counts chip/sig not-found events; this class only increments it and never resets it.
     */
    public long mChipSigConnectionRetries = 0;
    /**
     * Incremented by retryPinPlusDeviceScan, reset by prepareForPinPlusSetup, compared in
     * startDeviceScan and reported with rescan tracking events.
     */
    int mPinPlusConnectionRetries;
    /**
     * True once the delayed setup button has fired and until device info arrives; onBackPressed
     * uses it with a null device to record a failed detection.
     */
    private boolean mPinPlusSetupButtonIsShown;
    /**
     * Set when a silent PIN+ retry starts; cleared when device info arrives or setup begins.
     */
    private boolean mIsPinPlusDetectionRetryInProgress;
    MirivoReaderHelper mMirivoReaderHelper;
    PinPlusReaderHelper mPinPlusReaderHelper;
    /**
     * Set by prepareForPinPlusSetup and cleared by initDetection; while it is set, retries and
     * Bluetooth scan results are ignored.
     */
    private boolean mPinPlusSetupInProgress;
    /**
     * Holds only a device that onDeviceReady matched to an allowed Reader. It is cleared on unplug
     * and on onStop without a running transaction. handleChipSigError uses it to tell a card read
     * failure from a detection failure.
     */
    private CardReaderDevice mDetectedDevice;
    /**
     * Matched reader configuration; supplies card schemes, unmatched-card notification and the API
     * given to the controllers.
     */
    private Reader mCurrentReader;
    /**
     * Set when a ready device is not in the allowed list; reset only on unplug.
     */
    private boolean mUnsupportedDeviceDetected;


    /**
     * Injection runs first so the injected fields are usable by anything the helpers or later
     * calls touch; each presenter gets its own helper instances.
     */
    public CardReaderPresenter(Context context, ReadCardUI readUI, Screen state,
            FlowState flowState) {
        CoreState.Instance().inject(this);
        mContext = context;
        mReadCardUI = readUI;
        mScreenData = state;
        mFlowState = flowState;
        mMirivoReaderHelper = new MirivoReaderHelper(context);
        mPinPlusReaderHelper = new PinPlusReaderHelper();
    }

    /**
     * Converts the transaction timestamp to epoch millis, subtracts it from now and truncates to
     * whole minutes: a transaction 150 seconds ago gives 2, and one 59 seconds ago gives 0.
     */
    public static long getMinutesSinceLastTx(LastTransaction transaction) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(transaction.getTimeStamp());
        long transactionMillis = cal.getTimeInMillis();
        long difference = System.currentTimeMillis() - transactionMillis;
        return TimeUnit.MILLISECONDS.toMinutes(difference);
    }

    /**
     * With a device already accepted, any chip/sig error is shown as an unreadable card. Before
     * that, code 1 shows the unsupported-device screen without a device, code 2 ends the
     * transaction as FAILED, and other codes are only logged.
     */
    private void handleChipSigError(ChipSigReaderError readerError) {
        if (mDetectedDevice != null) {
            mReadCardUI.handleUnreadableCard();
            mTracker.compatibilityEvent("read_card_error");
        } else {
            if (readerError.getErrorCode() == 1) {
                mDetectedDevice = null;
                mReadCardUI.handleUnsupportedDevice(null);
            } else if (readerError.getErrorCode() == 2) {
                CoreState.getBus()
                        .post(new CompleteTransactionEvent(null, TransactionStatus.FAILED));
            } else {
                Log.e("Unhandled error" + readerError.getErrorCode());
            }
        }
    }

    /**
     * Posted by startFirstDeviceScan; it records that the button is visible so
     * handlePinPlusDeviceInfoEvent knows to hide it again.
     */
    Runnable mShowSetupButtonRunnable = new Runnable() {
        @Override
        public void run() {
            mPinPlusSetupButtonIsShown = true;
            mReadCardUI.showPinPlusSetupButton(true);
        }
    };

    /**
     * Cancels the pending timer, records the battery level and starts the EMV transaction on the
     * detected device, then checks for firmware updates. It expects mDetectedDevice to be the PIN+
     * device accepted by onDeviceReady; the cast fails for any other type.
     */
    private void handlePinPlusDeviceInfoEvent() {
        if (usesTroubleshootingTimer()) {
            // The same check as in startFirstDeviceScan, so the runnable that was actually
            // posted is the one that gets removed.
            mHandler.removeCallbacks(mShowTroubleshootingRetryScreenRunnable);
        } else {
            // Hides the button in case the timer already fired, then removes the runnable in case
            // it has not.
            mReadCardUI.showPinPlusSetupButton(false);
            mHandler.removeCallbacks(mShowSetupButtonRunnable);
        }
        PinPlusReaderDevice device = (PinPlusReaderDevice) mDetectedDevice;
        mIsPinPlusDetectionRetryInProgress = false;
        onPinPlusBatteryLevelRead(device.getPinPlusDeviceInfo());
        // Cleared here so a later back press with this device is not tracked as a failed
        // detection.
        mPinPlusSetupButtonIsShown = false;
        startEmvCheckout(mDetectedDevice);
        PinPlusReaderHelper.checkForFirmwareUpdates(device.getDeviceInfo());
    }

    /**
     * Every PIN+ error is handled by a silent rescan; none reaches an error screen from here.
     */
    private void handlePinPlusError() {
        //Retry scanning for PIN+ without showing error screen
        retryPinPlusDeviceScan();
    }

    private boolean isPinPlusSelected() {
        return CoreState.isPinPlusSelected();
    }

    private boolean isWaitingForCard() {
        return mEmvCardReaderController.isWaitingForCard();
    }

    /**
     * Checks the card in order: scheme known to the reader, scheme not blocked, card not expired;
     * only a card passing all three reaches checkout. It needs mCurrentReader, which onDeviceReady
     * sets.
     */
    private void onCardDetailsReceived(CardReaderDevice.CardInfo cardDataEvent) {
        String.format("Got card: %s, expiry %02d/%02d", cardDataEvent.getCard(),
                cardDataEvent.getMonth(), cardDataEvent.getYear());

        // Closes the quality-indicator session opened in startDeviceDetection before any outcome
        // branch.
        mReaderQualityIndicatorEventHandler.finishAndSend(null);

        CardScheme entity = mCurrentReader.getCardScheme(cardDataEvent.getCard());
        if (entity == null) {
            mReadCardUI.handleUnsupportedCard(mCurrentReader.getNotificationUnmatchedCard());
        } else if (entity.isBlocked()) {
            mReadCardUI.handleUnsupportedCard(entity.getNotification());
        } else if (mMirivoReaderHelper.isCardExpired(cardDataEvent)) {
            mReadCardUI.handleExpiredCard();
        } else {
            // On success the reader device is released and checkout timing ends before payment
            // continues.
            mReaderLibManager.forgetDevice();
            mTracker.endCheckoutReaderTiming();
            mTracker.compatibilityEvent("read_card_successful");

            mMirivoReaderHelper.setCardInfo(cardDataEvent);
            // A double transaction against the flow's last transaction shows a dialog with the
            // minutes since then instead of checking out directly.
            if (isDoubleTransaction()) {
                long minutesSinceLastTx = getMinutesSinceLastTx(mFlowState.getLastTransaction());
                mReadCardUI.showDoubleTransactionDialog(entity, cardDataEvent, minutesSinceLastTx);
            } else {
                doEcomCheckout(entity, cardDataEvent);
            }
        }
    }

    /**
     * Splits errors by type; any ReaderError that is not a PinPlusReaderError is cast to
     * ChipSigReaderError, so another subtype would throw ClassCastException.
     */
    private void onCardReaderError(CardReaderErrorEvent event) {
        Objects.toString(event.getReaderError());
        ReaderError readerError = event.getReaderError();

        if (readerError instanceof PinPlusReaderError) {
            handlePinPlusError();
        } else {
            ChipSigReaderError chipSigReaderError = (ChipSigReaderError) readerError;
            handleChipSigError(chipSigReaderError);
        }
    }

    /**
     * For PIN+ a not-found event triggers a silent retry. For chip/sig, retries 1 and 2 re-detect
     * over cable and the third posts READER_NOT_DETECTED.
     */
    private void onDeviceNotFound() {
        if (CoreState.isPinPlusSelected()) {
            retryPinPlusDeviceScan();
        } else {
            mChipSigConnectionRetries++;
            String.format("Retried audio connection %s times", mChipSigConnectionRetries);
            if (mChipSigConnectionRetries <= AUDIO_READER_MAX_CONNECTION_RETRIES) {
                // Drops the previous device handle before detecting again over cable.
                mReaderLibManager.forgetDevice();
                mReaderLibManager.detectCardReader(ReaderType.CHIPSIG, ConnectionMode.CABLE);
            } else {
                mTracker.compatibilityEvent("detection_failed");
                CoreState.getBus()
                        .post(new CompleteTransactionEvent(null,
                                TransactionStatus.READER_NOT_DETECTED));
            }
        }
    }

    /**
     * With PIN+ selected and a GMX connection mode other than cable, plug events are ignored.
     * Otherwise plugging in starts a scan, and unplugging clears the device, the reader and the
     * unsupported flag so the next ready event is judged afresh.
     */
    private void onDevicePlugStateChanged(boolean pluggedIn) {
        if (isPinPlusSelected() && CoreState.Instance().getUserPreferences()
                .getPinPlusGmxConnectionMode() != ConnectionMode.CABLE) {
            //ignore audio plug detection for AirBT & GmxBT
            return;
        } else if (pluggedIn) {
            startDeviceScan();
        } else {
            mCurrentReader = null;
            mDetectedDevice = null;
            mUnsupportedDeviceDetected = false;
        }
    }

    /**
     * Looks up the device name and version among the flow's allowed readers. With no match it
     * shows the unsupported screen and keeps no device. With a match it stores the device and
     * reader, sets the reader's API on both controllers, and then starts the type-specific step.
     * Any NullPointerException in these steps ends the transaction as READER_NOT_DETECTED.
     */
    private void onDeviceReady(CardReaderDevice device) {
        try {
            Objects.toString(device.getDeviceInfo());
            Reader reader = ReaderAllowedUtils.findAllowedReader(mFlowState.getReaders(),
                    device.getDeviceName(), device.getDeviceVersion());
            if (reader == null) {
                mTracker.endReaderTiming(device);
                mReadCardUI.handleUnsupportedDevice(device);
                mUnsupportedDeviceDetected = true;
            } else {
                mTracker.compatibilityEvent("detection_successful");
                mCurrentReader = reader;
                mDetectedDevice = device;
                // PIN+ readers end reader timing later, when their device-info event arrives in
                // onCardReaderEvent.
                if (!detectedDeviceIsPinPlusReader()) {
                    mTracker.endReaderTiming(mDetectedDevice);
                    mTracker.setCardReaderForCheckoutReaderTiming(mDetectedDevice);
                }

                CoreState.Instance().getCheckoutFlowController().setApi(mCurrentReader.getApi());
                CoreState.Instance().getPaymentController().setApi(mCurrentReader.getApi());

                // The reader and APIs are still set here, but no card read is started when
                // prepared card info exists.
                if (MirivoReaderHelper.haveCardInfo()) {
                    // No need to do anything if card info is already available
                    return;
                }
                // ECOM and EMV readers wait for the read-card button, and PIN+ queries the device.
                // An unknown type throws IllegalStateException, which the NullPointerException
                // handler does not catch.
                switch (mDetectedDevice.getDeviceId().getType()) {
                    case TYPE_ECOM:
                    case TYPE_EMV:
                        mReadCardUI.initReadCardButton();
                        break;
                    case TYPE_PINPLUS:
                        onPinPlusDeviceReady();
                        break;
                    default:
                        throw new IllegalStateException("Unknown reader type");
                }
            }
        } catch (NullPointerException e) {
            Log.e("Unexpected NullPointerException: ", e);
            CoreState.getBus().post(new CompleteTransactionEvent(null,
                    TransactionStatus.READER_NOT_DETECTED));
        }
    }

    /**
     * Keeps a persisted count of consecutive low readings: readings of 70, 60 and then 80 percent
     * leave the counter at 1, 2 and then 0.
     */
    private void onPinPlusBatteryLevelRead(PinPlusDeviceInfo deviceInfo) {
        if (deviceInfo.getBatteryStatePercent() <= PINPLUS_MIN_BATTERY_LEVEL) {
            int counter = CoreState.Instance().getUserPreferences()
                    .getPinPlusBatteryLevelLowCounter();
            String.format("Battery is low at %d percent, %d concurrent events",
                    deviceInfo.getBatteryStatePercent(), counter);
            CoreState.Instance().getUserPreferences().setPinPlusBatteryLevelLowCounter(counter + 1);
        } else {
            CoreState.Instance().getUserPreferences().setPinPlusBatteryLevelLowCounter(0);
        }
    }

    /**
     * A GMX audio reader first gets communication parameters, and onCardReaderEvent answers the
     * resulting SetCommParamsResultEvent with the same deviceInfo request that other PIN+ readers
     * get directly.
     */
    private void onPinPlusDeviceReady() {
        if (!(mDetectedDevice instanceof PinPlusReaderDevice)) {
            throw new IllegalStateException("Not a PIN+ reader");
        }
        PinPlusReaderDevice pinPlusReaderDevice = (PinPlusReaderDevice) mDetectedDevice;
        if (CoreState.isPinPlusGmxAudioSelected()) {
            pinPlusReaderDevice.setComParameters(30, CoreState.Instance().getUserPreferences()
                    .getManchesterPreferences().getRxDivider());
        } else {
            ((PinPlusReaderDevice) mDetectedDevice).deviceInfo();
        }
    }

    /**
     * Aborts any Bluetooth scan without a completion listener.
     */
    public void abortBTScan() {
        mPinPlusReaderHelper.abortBTScan(null);
    }

    /**
     * Acts only while an EMV transaction runs. Bluetooth Smart readers are disconnected first, and
     * then the controller cancels with the app-in-background reason. It returns whether a
     * cancellation was issued.
     */
    public boolean cancelEmvTransactionOnPause() {
        if (isEmvTransactionRunning()) {

            if (CoreState.getConnectionMode() == ConnectionMode.BLUETOOTH_SMART) {
                Log.i("For bluetooth, cancelling will happen by disconnecting the transport");
                mReaderLibManager.disconnect();
            }

            mEmvCardReaderController
                    .cancelTransactionByUser(EmvCancelReason.CANCELLATION_APP_IN_BACKGROUND);
            return true;
        }
        return false;
    }

    /**
     * Handles Bluetooth rescan results, ignored while setup is in progress. The first device's
     * name is saved for the current reader type and detection starts. An empty list posts a PIN+
     * transport error, which comes back through onCardReaderEvent to retryPinPlusDeviceScan and so
     * raises the retry count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleScanResult(PinPlusBluetoothScanResultEvent event) {
        Objects.toString(event);
        if (mPinPlusSetupInProgress) {
            Log.w("Event should not be threaded here. Aborting");
        } else {
            if (!event.getDevices().isEmpty()) {
                mTracker.pinPlusEvent("rescan_sucessful",
                        ConnectionMode.BLUETOOTH_SMART, Long.valueOf(mPinPlusConnectionRetries));
                CoreState.Instance().getUserPreferences().setPinPlusBluetoothDeviceName(
                        CoreState.getReaderType(), event.getDevices().get(0).getName());

                startDeviceDetection();
            } else {
                mTracker.pinPlusEvent("rescan_failed", ConnectionMode.BLUETOOTH_SMART,
                        Long.valueOf(mPinPlusConnectionRetries));
                CoreState.getBus().post(
                        new CardReaderErrorEvent(PinPlusReaderError.TRANSPORT_ERROR, false, null));
            }
        }
    }

    public boolean hasEmvMessage() {
        return mEmvCardReaderController.hasEmvMessage();
    }

    /**
     * Throws when the backend sent no checkout preference. PIN+ readers that need setup go to the
     * setup flow. Everything else starts the first scan with its timers.
     */
    public void initDetection() {
        mPinPlusSetupInProgress = false;
        if (CoreState.Instance().get(UserModel.class).getSelectedCheckoutPreference() == null) {
            throw new IllegalStateException(
                    "No checkout preference selected in user model - Not sent by the backend?");
        }
        if (isPinPlusSelected() && PinPlusReaderHelper.isSetupRequired()) {
            mReaderSetUpCaller = "checkout_no_reader_setup";
            prepareForPinPlusSetup();
        } else {
            startFirstDeviceScan();
        }
    }

    public boolean isBluetoothEnabled() {
        return mBluetoothHelper.isBluetoothEnabled();
    }

    public boolean isDevicePluggedIn() {
        return mReaderLibManager.isDevicePluggedIn();
    }

    public boolean isDoubleTransaction() {
        return OrderModel.Instance().isDoubleTransaction(mFlowState.getLastTransaction());
    }

    public boolean isEmvTransactionRunning() {
        return mEmvCardReaderController.isTransactionRunning();
    }

    /**
     * False whenever no device is plugged in, whatever the volume.
     */
    public boolean isMaxVolume() {
        return mReaderLibManager.isDevicePluggedIn() && mReaderLibManager.isMaxVolume();
    }

    public boolean isPinPlusDetectionRetryInProgress() {
        return mIsPinPlusDetectionRetryInProgress;
    }

    public boolean isUnsupportedDeviceDetected() {
        return mUnsupportedDeviceDetected;
    }

    /**
     * While EMV runs, it shows the power-off instructions and returns true to consume the back
     * press. Otherwise it unregisters, which also cancels timers, tracks a failed detection if the
     * setup button was showing with no device, aborts any Bluetooth scan and returns false.
     */
    public boolean onBackPressed() {
        if (!isEmvTransactionRunning()) {
            unregister();

            if (mPinPlusSetupButtonIsShown && getDetectedDevice() == null) {
                mTracker.compatibilityEvent("detection_failed");
            }

            abortBTScan();
            return false;
        } else {
            //report to user to follow cancelation guidelines
            mReadCardUI.showTxCancelPowerOffInstructions();
            return true;
        }
    }

    /**
     * Posted by startFirstDeviceScan instead of the setup-button runnable when
     * usesTroubleshootingTimer is true.
     */
    private Runnable mShowTroubleshootingRetryScreenRunnable = new Runnable() {
        @Override
        public void run() {
            mReadCardUI.startTroubleshooting(BtTroubleshootingActivity.Mode.SHORT);
        }
    };

    /**
     * While an EMV transaction runs, every event is dropped, UI refresh included; otherwise each
     * event, handled or not, ends with updateCardUi.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderEvent(CardReaderEvent event) {
        Objects.toString(event);
        if (!isEmvTransactionRunning()) {
            if (event instanceof CardReaderErrorEvent) {
                onCardReaderError((CardReaderErrorEvent) event);
            } else if (event instanceof CardReaderHotPluggedEvent) {
                onDevicePlugStateChanged(((CardReaderHotPluggedEvent) event).getPluggedIn());
            } else if (event instanceof CardReaderNotFoundEvent) {
                mTracker.endReaderTiming();
                onDeviceNotFound();
            } else if (event instanceof CardReaderReadyEvent) {
                CardReaderReadyEvent cardReaderReadyEvent = (CardReaderReadyEvent) event;
                onDeviceReady(cardReaderReadyEvent.getDevice());
            } else if (event instanceof CardDetailsReceivedEvent) {
                CardDetailsReceivedEvent cardDetailsReceivedEvent = (CardDetailsReceivedEvent) event;
                mTracker.endReaderTiming(mDetectedDevice);
                onCardDetailsReceived(cardDetailsReceivedEvent.getCardDetails());
            } else if (event instanceof PinPlusDeviceInfoEvent) {
                // PIN+ reader timing ends here, not in onDeviceReady, and checkout timing is tied
                // to the device before the transaction starts.
                mTracker.endReaderTiming(mDetectedDevice);
                mTracker.setCardReaderForCheckoutReaderTiming(mDetectedDevice);
                handlePinPlusDeviceInfoEvent();
            } else if (event instanceof SetCommParamsResultEvent) {
                ((PinPlusReaderDevice) mDetectedDevice).deviceInfo();
            }

            mReadCardUI.updateCardUi();
        }
    }

    /**
     * Only subscribes to the bus; scanning starts in initDetection.
     */
    public void onStart() {
        register();
    }

    /**
     * Without a running transaction the device handle is dropped, and non-PIN+ readers are also
     * forgotten by the library manager; PIN+ skips forgetDevice.
     */
    public void onStop() {
        unregister();
        if (!isEmvTransactionRunning()) {
            mDetectedDevice = null;

            if (!isPinPlusSelected()) {
                mReaderLibManager.forgetDevice();
            }
        }
    }

    public void pauseTransaction() {
        mEmvCardReaderController.pauseTransaction();
    }

    /**
     * Aborts any Bluetooth scan and starts the setup screen only in the abort callback, choosing
     * the Air or GMX connection mode from the preferences.
     */
    public void prepareForPinPlusSetup() {
        //reset all flags that are used for the logic of when to show the correct screens
        mReaderLibManager.forgetDevice();
        mPinPlusSetupInProgress = true;
        mIsPinPlusDetectionRetryInProgress = false;
        mPinPlusConnectionRetries = 0;

        mPinPlusReaderHelper.abortBTScan(new PinPlusBTSmartDiscoveryController.ScanAbortListener() {
            @Override
            public void onScanAborted() {
                if (CoreState.isPinPlusAirSelected()) {
                    mReadCardUI.startPinPlusSetup(CoreState.Instance().getUserPreferences()
                            .getPinPlusAirConnectionMode());
                } else {
                    mReadCardUI.startPinPlusSetup(CoreState.Instance().getUserPreferences()
                            .getPinPlusGmxConnectionMode());
                }
            }
        });
    }

    public boolean readCardInformation() {
        return mReaderLibManager.readCardInformation();
    }

    public void register() {
        CoreState.getBus().register(this);
    }

    public void resumeTransaction() {
        mEmvCardReaderController.resumeTransaction();
    }

    public void setReaderSetUpCaller(String caller) {
        mReaderSetUpCaller = caller;
    }

    /**
     * Opens the quality-indicator session and both timings, then detects with the selected reader
     * type and connection mode; results come back as CardReaderEvents.
     */
    private void startDeviceDetection() {
        mReaderQualityIndicatorEventHandler.start();
        mTracker.startReaderTiming("detection");
        mTracker.startCheckoutReaderTiming();
        mReaderLibManager.detectCardReader(CoreState.getReaderType(), CoreState.getConnectionMode());
    }

    /**
     * Passes the screen's transaction-message map to the EMV controller along with the device and
     * library manager, then notifies the UI.
     */
    public void startEmvCheckout(CardReaderDevice deviceInfo) {
        Map transactionMessages = mScreenData.getSuppInfo(SUPP_INFO_TRANSACTION_MESSAGES, Map.class);
        mEmvCardReaderController
                .startNewTransaction(deviceInfo, mReaderLibManager, transactionMessages);
        mReadCardUI.onEmvCheckoutStarted();
    }

    public void doEcomCheckout(CardScheme entity, CardReaderDevice.CardInfo cardDataEvent) {
        mMirivoReaderHelper.doEcomCheckout(mCurrentReader, entity, cardDataEvent);
    }

    /**
     * All three must hold: the feature flag, PIN+ Air selected, and not the 3G preference.
     */
    private static boolean usesTroubleshootingTimer() {
        return FeatureUtils.isFeatureEnabled("sumup_new_troubleshooting_flow")
                && CoreState.getReaderType() == ReaderType.PINPLUS_AIR
                && !CoreState.Instance().getUserPreferences().isThreeG();
    }

    private void startFirstDeviceScan() {
        if (isPinPlusSelected()) {
            if (usesTroubleshootingTimer()) {
                // Only one of the two timers is posted. handlePinPlusDeviceInfoEvent must cancel
                // the same one, and it uses the same check to decide.
                mHandler.postDelayed(mShowTroubleshootingRetryScreenRunnable,
                        PINPLUS_CONNECTION_TIMEOUT_TO_TROUBLESHOOTING_SCREEN_MS);
            } else {
                mHandler.postDelayed(mShowSetupButtonRunnable,
                        PINPLUS_CONNECTION_TIMEOUT_TO_SETUP_BTN_MS);
            }
        }
        startDeviceScan();
    }

    /**
     * Gates run in order. Air USB detects at once. A Bluetooth reader with Bluetooth off prompts
     * for it. A plugged non-Bluetooth reader below max volume starts volume polling. GMX Bluetooth
     * Smart rescans on the second retry, when a rescan is required, or when no device name is
     * saved. Prepared card info skips detection.
     */
    public void startDeviceScan() {
        if (CoreState.isPinPlusAirUsbSelected()) {
            startDeviceDetection();
            return;
        } else if (CoreState.isPinPlusBluetoothReaderSelected() && !isBluetoothEnabled()) {
            mReadCardUI.promptForBluetooth();
            return;
        } else if (!CoreState.isPinPlusBluetoothReaderSelected()
                && mReaderLibManager.isDevicePluggedIn()
                && !mReaderLibManager.isMaxVolume()) {
            promptForVolumeIncrease();
            return;
        }
        if (CoreState.isPinPlusGMXBtSmartSelected()) {
            if (mPinPlusConnectionRetries == PINPLUS_NUM_OF_RETRIES_TO_TRY_DISCOVERY
                || BluetoothUtils.isBTRescanRequiredForDevice()) {
                // A rescan is not started while detection is in progress, but the scan still
                // returns without detecting.
                if (!mReaderLibManager.isDetectionInProgress()) {
                    mPinPlusReaderHelper.startPinPlusBTRescan();
                }
                return;
            } else {
                if (CoreState.Instance().getUserPreferences()
                        .getPinPlusBluetoothDeviceName(ReaderType.PINPLUS_GMX) == null) {
                    //Start Discovery Request
                    if (!mReaderLibManager.isDetectionInProgress()) {
                        mPinPlusReaderHelper.startPinPlusBTRescan();
                    }
                    return;
                }
            }
        }
        // With prepared card info, the scan ends here without detection.
        if (MirivoReaderHelper.haveCardInfo()) {
            // No further action required - prepared card is used
        } else {
            startDeviceDetection();
        }
    }

    /**
     * Removes every pending runnable (setup button, troubleshooting, volume poll) before leaving
     * the bus. The IllegalArgumentException from unregistering when not registered is swallowed,
     * so repeated calls such as onBackPressed followed by onStop do not throw.
     */
    public void unregister() {
        mHandler.removeCallbacksAndMessages(null);
        try {
            CoreState.getBus().unregister(this);
        } catch (IllegalArgumentException ignored) {
            // ignored
        }
    }

    /**
     * Returns -1 when no device has been accepted.
     */
    public int getBatteryLevel() {
        if (mDetectedDevice == null) {
            return -1;
        }
        return mDetectedDevice.getBatteryLevel();
    }

    public int getVolumePercent() {
        return mReaderLibManager.getVolumePercent();
    }

    public String getEmvMessage() {
        return mEmvCardReaderController.getEmvMessage();
    }

    /**
     * Both type checks return false when no device is detected, since the type is then null.
     */
    public boolean detectedDeviceIsChipSigReader() {
        return getDetectedDeviceType() == CardReaderDevice.DeviceType.TYPE_ECOM
               || getDetectedDeviceType() == CardReaderDevice.DeviceType.TYPE_EMV;
    }

    public boolean detectedDeviceIsPinPlusReader() {
        return getDetectedDeviceType() == CardReaderDevice.DeviceType.TYPE_PINPLUS;
    }

    @Nullable
    public CardReaderDevice getDetectedDevice() {
        return mDetectedDevice;
    }

    @Nullable
    public CardReaderDevice.DeviceType getDetectedDeviceType() {
        if (mDetectedDevice == null) {
            return null;
        }
        return mDetectedDevice.getDeviceId().getType();
    }

    public Reader getCurrentReader() {
        return mCurrentReader;
    }

    public String getReaderSetUpCaller() {
        return mReaderSetUpCaller;
    }

    /**
     * Polls once a second: at max volume it refreshes the UI and rescans, otherwise it reposts
     * itself through promptForVolumeIncrease. An unplugged reader counts as not at max volume, so
     * polling continues until unregister removes it.
     */
    Runnable mCheckVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (isMaxVolume()) {
                mReadCardUI.updateCardUi();
                startDeviceScan();
            } else {
                promptForVolumeIncrease();
            }
        }
    };

    private void promptForVolumeIncrease() {
        mReadCardUI.updateCardUi();
        mHandler.postDelayed(mCheckVolumeRunnable, 1000);
    }

    /**
     * Does nothing during setup. Otherwise it forgets the device, marks a retry and scans again.
     * For GMX Bluetooth Smart with a saved name, retry 1 detects, retry 2 rescans and retry 3
     * detects again.
     */
    private void retryPinPlusDeviceScan() {
        if (mPinPlusSetupInProgress) {
            return;
        }
        //Retry scanning for PIN+ without showing error screen
        mReaderLibManager.forgetDevice();
        mIsPinPlusDetectionRetryInProgress = true;
        mPinPlusConnectionRetries++;
        startDeviceScan();
    }

}
