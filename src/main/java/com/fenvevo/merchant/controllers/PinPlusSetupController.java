/*
 * Drives setup of a PIN+ card reader, from the scan or cable detection through to a sticky
 * connection result on the event bus. startDeviceScan either detects at once (auto-connect or
 * cable) or, for Bluetooth Smart, checks location services on Android M and later and then asks
 * the discovery controller to scan; the user's pick returns through onBtSmartDeviceSelected, which
 * stores device preferences and starts detection. Detection registers this object on the bus and
 * the reader events chain: ready, comm parameters for audio GMX, device info, then success or a
 * default message. A detection error gets one retry; a second one, or a timeout, reports failure,
 * and each final result unregisters, clears pending timeouts and closes the quality indicator
 * event.
 */
package com.fenvevo.merchant.controllers;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.ManchesterPreferences;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderNotFoundEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderReadyEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderResponseEvent;
import com.fenvevo.merchant.cardreader.events.PinPlusDeviceInfoEvent;
import com.fenvevo.merchant.cardreader.events.SetCommParamsResultEvent;
import com.fenvevo.merchant.events.PinPlusConnectionResultEvent;
import com.fenvevo.merchant.events.PinPlusConnectionRetryEvent;
import com.fenvevo.merchant.events.PinPlusResultEvent.Result;
import com.fenvevo.merchant.helpers.BluetoothHelper;
import com.fenvevo.merchant.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.merchant.helpers.ScannedPinPlusBluetoothDevice;
import com.fenvevo.merchant.location.LocationManager;
import com.fenvevo.readerlib.Devices.CardReaderDevice;
import com.fenvevo.readerlib.Devices.PinPlusReaderDevice;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;
import com.fenvevo.readerlib.pinplus.model.PinPlusParseErrorException;

import java.lang.ref.WeakReference;
import java.util.Objects;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PinPlusSetupController {

    /**
     * Compared with getFirmwareVersionInt in isLegacyAudioFirmware; any lower version counts as
     * legacy.
     */
    private static final int FIRST_MANCHESTER_AUDIO_FW_VERSION_INT = 16912136;

    /**
     * Armed only for GMX over cable; when it expires the setup ends with Result.FAILURE.
     */
    private static final long AUDIO_TOTAL_DETECTION_TIMEOUT_MS = 15000L;

    /**
     * Set from outside through the setter; the Bluetooth Smart branch of startDeviceScan needs it
     * set.
     */
    private PinPlusBTSmartDiscoveryController mPinPlusBTSmartDiscoveryController;

    /**
     * The result of the last card reader detection.
     */
    private CardReaderDeviceInfo mCardReaderDeviceInfo;

    /**
     * The selected connection mode.
     */
    private ConnectionMode mConnectionMode;

    /**
     * Read by onDetectionError and onBtSmartDeviceSelected, so it must be set through
     * setReaderType beforehand; the type passed to startDeviceScan is not stored here.
     */
    private ReaderType mReaderType;

    @Inject
    ReaderQualityIndicatorEventHandler mQualityEventHandler;

    /**
     * Both handlers use this code, which equals the literal 0 used for the audio timeout and in
     * unregister.
     */
    private static final int TIMEOUT_MESSAGE = 0;
    private static final long LOCATION_STATUS_RESPONSE_TIMEOUT_MS = 15000L;

    /**
     * Null until a Bluetooth Smart device is picked, so isPinPlusLiteSelected can return null.
     */
    private Boolean mIsPinPlusLiteSelected;

    /**
     * The no-argument Handler binds to the Looper of the creating thread. Besides the audio
     * timeout it carries the AIR discovery runnables, so removeCallbacksAndMessages(null) in
     * onDetectionError cancels those too.
     */
    private final Handler mDetectionTimeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            reportFailure(Result.FAILURE);
        }
    };

    /**
     * Ends setup with LOCATION_DISABLED when no location status arrives within
     * LOCATION_STATUS_RESPONSE_TIMEOUT_MS; the status check itself is also posted here.
     */
    private final Handler mLocationTimeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            reportFailure(Result.LOCATION_DISABLED);
        }
    };

    /**
     * Set after the first detection error; cleared by any final result and when giving up, so each
     * setup gets one retry.
     */
    private boolean mHasRetriedDetection;

    /**
     * Set on a ready event and cleared by forgetDevice.
     */
    public PinPlusReaderDevice mPinPlusReaderDevice;

    /**
     * Weak so setup does not keep the activity alive; the location check may then get a null
     * activity.
     */
    private WeakReference<Activity> mActivityReference;

    @Inject
    protected ReaderLibManager mReaderLibManager;

    @Inject
    protected BluetoothHelper mBluetoothHelper;

    @Inject
    LocationManager mLocationManager;

    @Inject
    public PinPlusSetupController() {
        CoreState.Instance().inject(this);
    }

    /**
     * Starts a detection for the card reader with the specified type and using the specified connection mode.
     *
     * @param connectionMode the connection mode.
     */
    public void startDeviceScan(final ReaderType readerType, ConnectionMode connectionMode, boolean isAutoConnect) {
        Objects.toString(connectionMode);

        // Forgets the old reader and starts the quality measurement before any branch, so each
        // outcome closes a measurement started here. Clearing the device info keeps isDeviceFound
        // false until new info is read.
        mReaderLibManager.forgetDevice();
        mQualityEventHandler.start();
        mCardReaderDeviceInfo = null;

        // Auto-connect skips both the scan and the location check, whatever the mode.
        if (isAutoConnect) {
            startCardReaderDetection(readerType, connectionMode);
            return;
        }

        switch (connectionMode) {
            case CABLE:
                startCardReaderDetection(readerType, connectionMode);
                break;
            case BLUETOOTH_SMART:
                // On M and later the scan waits for the location status; older versions scan at
                // once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Activity activity = null;
                    if (this.mActivityReference != null) {
                        activity = this.mActivityReference.get();
                    }
                    final Activity finalActivity = activity;
                    // The timeout is armed before the check is posted. The status callback only
                    // acts while the timeout is still pending and removes it, so a late answer
                    // after the LOCATION_DISABLED failure is ignored and a prompt answer stops the
                    // failure from firing.
                    mLocationTimeoutHandler.sendEmptyMessageDelayed(TIMEOUT_MESSAGE, LOCATION_STATUS_RESPONSE_TIMEOUT_MS);
                    mLocationTimeoutHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mLocationManager.areLocationServicesEnabled(new LocationManager.LocationStatusListener() {
                                @Override
                                public void onStatus(boolean enabled, boolean permissionGranted) {
                                    if (mLocationTimeoutHandler.hasMessages(TIMEOUT_MESSAGE)) {
                                        mLocationTimeoutHandler.removeMessages(TIMEOUT_MESSAGE);
                                        if (!enabled) {
                                            reportFailure(Result.LOCATION_DISABLED);
                                        } else {
                                            mPinPlusBTSmartDiscoveryController.startScan(readerType);
                                        }
                                    }
                                }
                            }, finalActivity);
                        }
                    });
                    
                } else {
                    mPinPlusBTSmartDiscoveryController.startScan(readerType);
                }
                break;
            default:
                // Only CABLE and BLUETOOTH_SMART are handled when not auto-connecting.
                throw new IllegalStateException("Unknown connection mode " + connectionMode);

        }
    }

    /**
     * Starts detection of card reader.
     */
    private void startCardReaderDetection(final ReaderType readerType, final ConnectionMode connectionMode) {
        // Registered before detection starts so reader events reach the subscribers below.
        register();
        // GMX over cable: Manchester preferences are reset, a missing plug fails at once,
        // otherwise volume is maxed and the total detection timeout is armed.
        if (readerType == ReaderType.PINPLUS_GMX && connectionMode == ConnectionMode.CABLE) {
            CoreState.Instance().getUserPreferences().resetManchesterPreferences();

            if (!mReaderLibManager.isDevicePluggedIn()) {
                reportFailure(Result.NO_AUDIO_DEVICE_CONNECTED);
                return;
            }
            mReaderLibManager.setMaxVolume(); // max volume
            // safety timeout, reports a failure if the device does not respond in time
            mDetectionTimeoutHandler.sendEmptyMessageDelayed(0, AUDIO_TOTAL_DETECTION_TIMEOUT_MS);
        }

        // AIR: Bluetooth discovery runs for about 1000 ms, is cancelled, and detection starts 500
        // ms later, about 1.5 s after this call.
        if (readerType == ReaderType.PINPLUS_AIR) {
            // Run a short BT discovery before the detection
            mDetectionTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothHelper.cancelDiscovery();
                    mDetectionTimeoutHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // detect with some delay
                            mReaderLibManager.detectCardReader(readerType, connectionMode);
                        }
                    }, 500L);
                }
            }, 1000L);

            mBluetoothHelper.startDiscovery();
        } else {
            mReaderLibManager.detectCardReader(readerType, connectionMode);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderError(CardReaderErrorEvent cardReaderErrorEvent) {
        // An error before any device was ready fails right away, with no retry.
        if (mPinPlusReaderDevice == null) {
            Log.e("Unexpected event" + cardReaderErrorEvent);
            reportFailure(Result.FAILURE);
            return;
        }

        cardReaderErrorEvent.toString();
        onDetectionError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderNotFound(CardReaderNotFoundEvent cardReaderNotFound) {
        // Not-found always goes through the single-retry logic.
        onDetectionError();
    }

    private boolean isDeviceFound() {
        return mCardReaderDeviceInfo != null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderReady(CardReaderReadyEvent cardReaderReadyEvent) {
        CardReaderDevice device = cardReaderReadyEvent.getDevice();
        if (!(device instanceof PinPlusReaderDevice)) {
            Log.e("Not a PIN+ device");

            reportFailure(Result.FAILURE);
            return;
        }

        mPinPlusReaderDevice = (PinPlusReaderDevice) device;
        // Audio GMX needs comm parameters first; device info is then requested in
        // onSetCommParamsResult. Other readers ask for device info directly.
        if (CoreState.isPinPlusGmxAudioSelected()) {
            //  GMX reader - setup communication parameters
            ManchesterPreferences manchesterPreferences = CoreState.Instance().getUserPreferences().getManchesterPreferences();
            mPinPlusReaderDevice.setComParameters(30, manchesterPreferences.getRxDivider());

        } else {
            // all other devices
            mPinPlusReaderDevice.deviceInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPinPlusDeviceInfo(PinPlusDeviceInfoEvent deviceInfoEvent) {
        try {
            mCardReaderDeviceInfo = mPinPlusReaderDevice.getDeviceInfo();
        } catch (PinPlusParseErrorException e) {
            Log.e("Error parsing device, probably in protected mode");
            reportFailure(Result.FAILURE);
            return;
        }
        // Uses the reader type from CoreState, not mReaderType. A GMX that is not a born device
        // shows the default message and posts no result here; onCardReaderResponse then reports
        // success because device info is already set.
        if (CoreState.getReaderType() == ReaderType.PINPLUS_GMX && !mPinPlusReaderDevice.getPinPlusDeviceInfo().isBornDevice()) {
            mReaderLibManager.showDefaultMessageOnPinPlusDevice();
        } else {
            reportConnectionResult(Result.SUCCESS, mCardReaderDeviceInfo);
        }
    }

    /**
     * Reports success if the device info has been received, failure otherwise.
     *
     * @param event the response event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderResponse(CardReaderResponseEvent event) {
        // Any response event while registered ends setup: success once device info was read,
        // failure otherwise.
        if (isDeviceFound()) {
            reportConnectionResult(Result.SUCCESS, mCardReaderDeviceInfo);
        } else {
            reportFailure(Result.FAILURE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetCommParamsResult(SetCommParamsResultEvent event) {
        // Any comm-params result, whatever its content, moves on to the device info request.
        mPinPlusReaderDevice.deviceInfo();
    }

    /**
     * Retries the detection once, then reports a failure.
     */
    private void onDetectionError() {
        Log.e("onDetectionError()");

        // Second error: the flag is cleared so the next setup starts with a fresh retry.
        if (mHasRetriedDetection) { // Already retried
            Log.e("Retried already, giving up");
            mHasRetriedDetection = false;
            reportFailure(Result.FAILURE);
            return;
        }

        // Unregisters and posts the retry event; the restarted detection registers again.
        reportRetry();

        mHasRetriedDetection = true;

        // The failed attempt closes its quality event as a failure. A cable retry goes through
        // startDeviceScan and starts a new measurement; a Bluetooth Smart retry does not.
        finishQualityIndicatorEvent(Result.FAILURE); // One failed, so we count this one as failed
        // Drops pending timeouts and queued AIR discovery runnables so they cannot fire into the
        // retry.
        mDetectionTimeoutHandler.removeCallbacksAndMessages(null); // clear all timeout messages

        // Uses the mode stored through setConnectionMode, not necessarily the mode of the failed
        // attempt.
        ConnectionMode connectionMode = getConnectionMode();
        if (connectionMode == ConnectionMode.CABLE) { // if the connection mode is cable, this means we are using the GMX reader
            startDeviceScan(ReaderType.PINPLUS_GMX, ConnectionMode.CABLE, false);
        } else { // Otherwise retry the Bluetooth Smart detection
            startCardReaderDetection(getReaderType(), ConnectionMode.BLUETOOTH_SMART);
        }
    }

    /**
     * Unregisters first so no further reader events are handled. The result is sticky so
     * subscribers that register later still receive it.
     */
    private void reportConnectionResult(Result result, @Nullable CardReaderDeviceInfo deviceInfo) {
        unregister();
        mHasRetriedDetection = false;

        CoreState.getBus().postSticky(new PinPlusConnectionResultEvent(result, deviceInfo));

        finishQualityIndicatorEvent(result);
    }

    private void reportRetry() {
        unregister();

        CoreState.getBus().post(new PinPlusConnectionRetryEvent());
    }

    /**
     * Forgets the device before posting, so a failure always carries null device info.
     */
    private void reportFailure(Result reason) {
        forgetDevice();
        reportConnectionResult(reason, null);
    }

    private void finishQualityIndicatorEvent(Result result) {
        // The result's isSuccess alone picks the tag sent with the measurement.
        if (result.isSuccess()) {
            mQualityEventHandler.finishAndSend("pinplus#setup#success");
        } else {
            mQualityEventHandler.finishAndSend("pinplus#setup#failure");
        }
    }

    public CardReaderDeviceInfo getCardReaderDeviceInfo() {
        return this.mCardReaderDeviceInfo;
    }

    public void setConnectionMode(final ConnectionMode connectionMode) {
        mConnectionMode = connectionMode;
    }

    public ConnectionMode getConnectionMode() {
        return this.mConnectionMode;
    }

    public void setReaderType(ReaderType readerType) {
        mReaderType = readerType;
    }

    public ReaderType getReaderType() {
        return mReaderType;
    }

    public void forgetDevice() {
        mReaderLibManager.forgetDevice();
        mPinPlusReaderDevice = null;
    }

    /**
     * Catches EventBusException so a repeated register only logs a warning.
     */
    public void register() {
        try {
            CoreState.getBus().register(this);
        } catch (EventBusException e) {
            Log.w("PinPlusSetupController already registered on bus");
        }
    }

    /**
     * Clears pending timeout messages on both handlers along with the bus registration.
     */
    public void unregister() {
        CoreState.getBus().unregister(this);
        mDetectionTimeoutHandler.removeMessages(0);
        mLocationTimeoutHandler.removeMessages(0);
    }

    public void setActivityReference(Activity activityReference) {
        mActivityReference = new WeakReference<>(activityReference);
    }

    public void setPinPlusBTSmartDiscoveryController(PinPlusBTSmartDiscoveryController pinPlusBTSmartDiscoveryController) {
        mPinPlusBTSmartDiscoveryController = pinPlusBTSmartDiscoveryController;
    }

    /**
     * Aborts through the static singleton rather than the stored instance; with no controller set,
     * the listener is called at once.
     */
    public void abortBtScan(PinPlusBTSmartDiscoveryController.ScanAbortListener scanAbortListener) {
        if (mPinPlusBTSmartDiscoveryController != null) {
            PinPlusBTSmartDiscoveryController.abortScan(scanAbortListener);
        } else {
            scanAbortListener.onScanAborted();
        }
    }

    public PinPlusBTSmartDiscoveryController getPinPlusBTSmartDiscoveryController() {
        return mPinPlusBTSmartDiscoveryController;
    }

    public void onAirUsbSelected() {
        new AirUsbDiscoveryController().discover();
    }

    /**
     * Only valid after device info was read; getCardReaderDeviceInfo is null before that and after
     * startDeviceScan.
     */
    public boolean isLegacyAudioFirmware() {
        return getCardReaderDeviceInfo().getFirmwareVersionInt() < FIRST_MANCHESTER_AUDIO_FW_VERSION_INT;
    }

    public Boolean isPinPlusLiteSelected() {
        return mIsPinPlusLiteSelected;
    }

    /**
     * Saves the picked device's data for the stored reader type, forgets any current reader and
     * starts Bluetooth Smart detection. The Lite flag is reset to false and changed only on the
     * GMX path.
     */
    public void onBtSmartDeviceSelected(ScannedPinPlusBluetoothDevice scannedDevice) {
        Objects.toString(scannedDevice);
        mIsPinPlusLiteSelected = false; // Reset it
        if (getReaderType() == ReaderType.PINPLUS_AIR) {
            CoreState.Instance().getUserPreferences().setPinPlusAirBtSmartAddress(scannedDevice.getAddress());
            CoreState.Instance().getUserPreferences().setPinPlusAirHasPinPad(scannedDevice.isAirPin());
            CoreState.Instance().getUserPreferences().setIsThreeG(scannedDevice.isThreeG());
        } else {
            CoreState.Instance().getUserPreferences().setPinPlusGmxBtSmartAddress(scannedDevice.getAddress());
            CoreState.Instance().getUserPreferences().setPinPlusIsWubleReader(scannedDevice.isPinPlusWuble());
            CoreState.Instance().getUserPreferences().setPinPlusIsPinCSRReader(scannedDevice.isPinPlusCSR());
            // The assignment inside the call stores the Lite flag both in the field and in the
            // preferences.
            CoreState.Instance().getUserPreferences().setPinPlusIsPinLiteReader(mIsPinPlusLiteSelected = scannedDevice.isPinPlusLite());
        }
        // The device name is saved for either reader type.
        CoreState.Instance().getUserPreferences().setPinPlusBluetoothDeviceName(getReaderType(), scannedDevice.getName());
        forgetDevice();
        startCardReaderDetection(getReaderType(), ConnectionMode.BLUETOOTH_SMART);
    }
}
