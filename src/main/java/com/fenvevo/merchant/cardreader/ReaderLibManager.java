/*
 * Connects the app to the card-reader library. It builds connection parameters from stored user
 * preferences, asks the library's CardReaderManager singleton to attach a reader, and re-posts
 * every device callback as an event on the shared CoreState bus. Attach results come back through
 * mDeviceAttachedListener, which either signals ready on the existing listener or starts the
 * device with a fresh listener from createCardReaderListener; that listener's onReady ends
 * detection and records the device info. Fields shared across methods track detection in progress,
 * the audio-jack plug state, a pending power-off and a running Bluetooth scan. Reader commands act
 * only when isReadyToTransmit holds, and they dispatch by device class to the Mirivo or PIN+
 * implementation.
 */
package com.fenvevo.merchant.cardreader;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.BtSmartScannerFactory;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.LogType;
import com.fenvevo.merchant.Models.ManchesterPreferences;
import com.fenvevo.merchant.cardreader.events.CardDetailsReceivedEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderHotPluggedEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderNotFoundEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderReadyEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderResponseEvent;
import com.fenvevo.merchant.cardreader.events.CardStatusResultEvent;
import com.fenvevo.merchant.cardreader.events.DisplayedTextPleaseWaitResultEvent;
import com.fenvevo.merchant.cardreader.events.EchoResultEvent;
import com.fenvevo.merchant.cardreader.events.FirmwareInfoReceivedEvent;
import com.fenvevo.merchant.cardreader.events.LoadFileResultEvent;
import com.fenvevo.merchant.cardreader.events.PinPlusDeviceInfoEvent;
import com.fenvevo.merchant.cardreader.events.PrepareFileLoadResultEvent;
import com.fenvevo.merchant.cardreader.events.ProtectedModeEnteredEvent;
import com.fenvevo.merchant.cardreader.events.SetCommParamsResultEvent;
import com.fenvevo.merchant.cardreader.events.WaitForCardResultEvent;
import com.fenvevo.merchant.events.PythiaLogEvent;
import com.fenvevo.merchant.helpers.BluetoothHelper;
import com.fenvevo.merchant.helpers.BtSmartScanner;
import com.fenvevo.merchant.helpers.ScannedPinPlusBluetoothDevice;
import com.fenvevo.merchant.util.FeatureUtils;
import com.fenvevo.merchant.util.LogUtils;
import com.fenvevo.readerlib.CardReaderManager;
import com.fenvevo.readerlib.CardReaderManager.OnDeviceAttachedListener;
import com.fenvevo.readerlib.CardReaderManager.OnTrrsStateChangeListener;
import com.fenvevo.readerlib.Devices.CardReaderDevice;
import com.fenvevo.readerlib.Devices.CardReaderDevice.CardInfo;
import com.fenvevo.readerlib.Devices.CardReaderDevice.DeviceType;
import com.fenvevo.readerlib.Devices.CardReaderDevice.OnCardReaderListener;
import com.fenvevo.readerlib.Devices.MirivoEmvChipReaderDevice;
import com.fenvevo.readerlib.Devices.MirivoTRRSChipReaderDevice;
import com.fenvevo.readerlib.Devices.PinPlusReaderDevice;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.PinPlusReaderError;
import com.fenvevo.readerlib.model.ReaderError;
import com.fenvevo.readerlib.model.ReaderParameters;
import com.fenvevo.readerlib.model.ReaderResponse;
import com.fenvevo.readerlib.model.ReaderType;
import com.fenvevo.readerlib.model.UpdateMirivoFirmwareInfo;
import com.fenvevo.readerlib.pinplus.model.PinPlusParseErrorException;
import com.fenvevo.readerlib.pinplus.transport.BtSmartAirTransport;
import com.fenvevo.readerlib.pinplus.util.PinPlusUtils;
import com.fenvevo.readerlib.pinplus.util.Utils;
import com.fenvevo.readerlib.utils.HexUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come from injection or from the deprecated getInstance; both go through the
 * constructor, which registers this object's attach listener with the library singleton.
 */
public class ReaderLibManager {

    /**
     * How long scanForAirs lets the Bluetooth Smart scan run before stopping it and attaching the
     * Air reader.
     */
    private static final int AIR_3G_READER_SCAN_BEFORE_CONNECTION_MS = 1000;
    /**
     * Preformed command string sent unchanged as the only message in powerOffPinPlusDevice.
     */
    private static final String PINPLUS_DEVICE_POWER_OFF_COMMAND = "AAIBAQ4=";
    /**
     * Wait time paired by index with the power-off command; showDefaultMessageOnPinPlusDevice
     * reuses it for its own command.
     */
    private static final int PINPLUS_DEVICE_POWER_OFF_TIMEOUT_MS = 5000;
    /**
     * Preformed command string sent unchanged by showDefaultMessageOnPinPlusDevice.
     */
    private static final String PINPLUS_SHOW_DEFAULT_MESSAGE = "ABUBAQsAAAABAAtTdW1VcCBQSU4rAP8A";
    /**
     * Set only by getInstance and cleared by destroy; injected instances are not stored here.
     */
    private static ReaderLibManager sInstance;
    @Inject
    BluetoothHelper mBluetoothHelper;
    @Inject
    BtSmartScannerFactory mBtSmartScannerFactory;
    protected AudioVolumeManager mAudioManager;
    /**
     * Written in onReady and never cleared by forgetDevice, so getCurrentDeviceInfo can still
     * return the last ready reader's info after it has been forgotten.
     */
    private CardReaderDeviceInfo mCurrentDeviceInfo;
    /**
     * True from the point where detectCardReader commits to an attach until onReady, the
     * ready-device path of the attach listener, or forgetDevice; while true, further
     * detectCardReader calls return at once.
     */
    private boolean mDeviceDetectionInProgress;
    /**
     * Listener passed to the device when it was started; forgetDevice nulls it, so the next attach
     * starts the device again with a new listener.
     */
    private OnCardReaderListener mDeviceListener;
    /**
     * Last plug state accepted by onPlugStateChanged; it starts false, so cable detection for
     * non-Air readers is refused until a plugged report arrives.
     */
    private boolean mIsDevicePluggedIn;
    /**
     * Flag to determine if the shutdown command was sent to the terminal
     */
    private boolean mWasShutDownCommandSend;
    /**
     * Non-null only while a scanForAirs scan is running or stopping; its presence makes a second
     * scanForAirs call return without scanning.
     */
    private BtSmartScanner mBtSmartScanner;
    /**
     * Receives the library's answer to every attach request, including the direct call made by
     * detectCardReader for an already ready device.
     */
    private final OnDeviceAttachedListener mDeviceAttachedListener = new OnDeviceAttachedListener() {
        @Override
        public void onDeviceAttached(@Nullable CardReaderDevice device) {
            // A null device means the attach found no reader: local state is reset and subscribers
            // are told no reader was found.
            if (device == null) {
                forgetDevice();
                CoreState.getBus().post(new CardReaderNotFoundEvent());
                return;
            }

            // Already ready with a live listener: report ready again without restarting the
            // device, and end detection here because onReady on that listener may not run again.
            if (isReadyToTransmit() && mDeviceListener != null) {
                mDeviceListener.onReady(device);
                mDeviceDetectionInProgress = false;
            } else {
                // Otherwise a new listener is created and the device is started; ready is then
                // reported later through that listener's onReady.
                mDeviceListener = createCardReaderListener();
                device.start(mDeviceListener);
            }
        }
    };

    @Inject
    public ReaderLibManager(Context context) {
        // Injection must run first so mBluetoothHelper and mBtSmartScannerFactory are set before
        // any method uses them.
        CoreState.Instance().inject(this);
        this.mAudioManager = new AudioVolumeManager(context);
        // The library gets the same bus, so events it posts itself reach the same subscribers as
        // the events posted here.
        CardReaderManager.Init(context, CoreState.getBus(), false);
        CardReaderManager.getInstance().setOnDeviceAttachedListener(mDeviceAttachedListener);
    }

    private OnCardReaderListener createCardReaderListener() {

        // Each callback maps to exactly one bus event, except onDeviceInfoError and
        // onDeviceInfoReceived, which also log, and onError and onProcessedMessage, which can
        // change state first.
        return new OnCardReaderListener() {
            @Override
            public void onCardStatusResult(CardReaderDevice device, ReaderResponse msg) {
                CoreState.getBus().post(new CardStatusResultEvent(msg));
            }

            @Override
            public void onDeviceInfoError(@NonNull PinPlusParseErrorException pinPlusParseErrorException,
                                          @NonNull ConnectionMode connectionMode) {
                // Failure side of the Bluetooth cycle debug log; onDeviceInfoReceived posts the
                // matching success entry with the same keys.
                Map<String, String> connectProps = new HashMap<>();
                connectProps.put("bt_cycle", "device_info");
                connectProps.put("success", "false");
                CoreState.getBus().post(new PythiaLogEvent(LogType.DEBUG, "BtCycle", connectProps));

                // The raw reader response is added in hex only when the exception carries data;
                // the connection mode is stored as the enum object itself.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("identifier", "device_info_error");
                    jsonObject.put("message", pinPlusParseErrorException.getMessage());
                    if (pinPlusParseErrorException.getData() != null) {
                        jsonObject.put("reader_response", HexUtils.bsToString(pinPlusParseErrorException.getData()));
                    }
                    jsonObject.put("transport", connectionMode);
                    LogUtils.sendLogToBackend(jsonObject);
                } catch (JSONException ex) {
                }
            }

            @Override
            public void onDeviceInfoReceived(CardReaderDevice device) {
                CoreState.getBus().post(new PinPlusDeviceInfoEvent());

                Map<String, String> connectProps = new HashMap<>();
                connectProps.put("bt_cycle", "device_info");
                connectProps.put("success", "true");
                // The stored reader name is always looked up for the Air type, whatever type the
                // connected device is.
                connectProps.put("bt_sumup_reader_name", CoreState.Instance().getUserPreferences().getPinPlusBluetoothDeviceName(ReaderType.PINPLUS_AIR));
                connectProps.put("bt_device_name", device.getDeviceInfo().getDeviceName());
                connectProps.put("bt_device_firmware_version", device.getDeviceInfo().getFirmwareVersionString());
                connectProps.put("bt_device_serial_number", device.getDeviceInfo().getSerialNumber());
                CoreState.getBus().post(new PythiaLogEvent(LogType.DEBUG, "BtCycle", connectProps));

            }

            @Override
            public void onDisplayTextPleaseWait(@NonNull CardReaderDevice device) {
                CoreState.getBus().post(new DisplayedTextPleaseWaitResultEvent());
            }

            @Override
            public void onEchoResult(CardReaderDevice device, ReaderResponse msg) {
                CoreState.getBus().post(new EchoResultEvent(msg));
            }

            @Override
            public void onEnteredProtectedMode(CardReaderDevice device, ReaderResponse msg) {
                CoreState.getBus().post(new ProtectedModeEnteredEvent(msg));
            }

            @Override
            public void onError(CardReaderDevice device, @Nullable List<ReaderResponse> errors, ReaderError error) {
                // A PIN+ refusal (not allowed, or a bad sequence number in protected mode)
                // triggers one attempt to leave protected mode and posts no error event.
                // leaveProtectedMode marks the attempt, so a repeat of the same error posts an
                // error event. The readiness check runs only when the error matches, because of
                // the short-circuit.
                if ((error == PinPlusReaderError.NOT_ALLOWED
                        || error == PinPlusReaderError.INVALID_SEQUENCE_NUMBER_IN_PROTECTED_MODE)
                    && shouldPinPlusTryToLeaveProtectedMode()) {
                    leaveProtectedMode();
                } else {
                    CoreState.getBus().post(new CardReaderErrorEvent(error, isReadyToTransmit(), errors));
                }
            }

            @Override
            public void onLoadFileResult(CardReaderDevice device) {
                CoreState.getBus().post(new LoadFileResultEvent());
            }

            @Override
            public void onPrepareFileLoadResult(CardReaderDevice device) {
                CoreState.getBus().post(new PrepareFileLoadResultEvent());
            }

            @Override
            public void onProcessedMessage(CardReaderDevice device, List<ReaderResponse> msg) {
                // After powerOffPinPlusDevice, the first processed response forgets the device
                // before the response event goes out, so subscribers see the reader already
                // stopped.
                if (mWasShutDownCommandSend) {
                    forgetDevice();
                }
                CoreState.getBus().post(new CardReaderResponseEvent(msg));
            }

            @Override
            public void onReadComplete(CardReaderDevice device, CardInfo cardInfo) {
                CoreState.getBus().post(new CardDetailsReceivedEvent(cardInfo));
            }

            @Override
            public void onReady(CardReaderDevice device) {
                // A ready device of unknown type is rejected with an exception before any state is
                // changed or any event is posted.
                if (device.getDeviceId().getType() == DeviceType.TYPE_UNKOWN) {
                    throw new IllegalStateException("Unknown device type");
                }
                mDeviceDetectionInProgress = false;
                mCurrentDeviceInfo = device.getDeviceInfo();
                CoreState.getBus().post(new CardReaderReadyEvent(device));
            }

            @Override
            public void onSetComParams(CardReaderDevice device) {
                CoreState.getBus().post(new SetCommParamsResultEvent());
            }

            @Override
            public void onStarted(CardReaderDevice device) {
                // ignore
            }

            @Override
            public void onStopped(CardReaderDevice device) {
                // ignore
            }

            @Override
            public void onUpdateFirmwareInfo(CardReaderDevice device, UpdateMirivoFirmwareInfo firmwareInfo) {
                // Reports firmware upload progress as bytes sent out of the total, for example
                // 4096 of 65536.
                CoreState.getBus().post(new FirmwareInfoReceivedEvent(firmwareInfo.getBytesSent(), firmwareInfo.getTotalBytes()));
            }

            @Override
            public void onWaitingForCardResultMirivo(CardReaderDevice device, Integer readerError) {
                CoreState.getBus().post(new WaitForCardResultEvent(readerError));
            }

            @Override
            public void onWaitingForCardResultPinPlus(CardReaderDevice device, ReaderResponse response) {
                CoreState.getBus().post(new WaitForCardResultEvent(response));
            }
        };
    }

    /**
     * Forgets the device of the stored instance, if there is one, and then tears down the library
     * singleton whether or not an instance existed.
     */
    public static void destroy() {
        if (sInstance != null) {
            sInstance.forgetDevice();
            sInstance = null;
        }
        CardReaderManager.destroy();
    }

    @Deprecated
    public static ReaderLibManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ReaderLibManager(context);
        }
        return sInstance;
    }

    private boolean hasAudioPermission() {
        return ContextCompat.checkSelfPermission(CoreState.Instance().getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Marks the attempt on the device before sending, so onError treats the next refusal as a real
     * error. A stored encrypted leave command is used once and then cleared from preferences; with
     * none stored, the unencrypted variant is sent. Throws when no ready PIN+ device is attached.
     */
    private void leaveProtectedMode() {
        if (!isReadyToTransmit()) {
            throw new IllegalStateException("Device not ready");
        }
        if (!(getDevice() instanceof PinPlusReaderDevice)) {
            throw new IllegalStateException("Not a PIN+ based reader");
        }
        PinPlusReaderDevice pinPlusReaderDevice = (PinPlusReaderDevice) getDevice();
        pinPlusReaderDevice.setHasTriedToLeaveProtected(true);

        final String encryptedHexMessage = CoreState.Instance().getUserPreferences().getLeaveProtectedModeCommand();
        if (encryptedHexMessage == null) {
            pinPlusReaderDevice.leaveProtectedModeUnencrypted();
        } else {
            CoreState.Instance().getUserPreferences().setLeaveProtectedModeCommand(null);
            pinPlusReaderDevice.leaveProtectedMode(encryptedHexMessage);
        }
    }

    /**
     * A repeated report of the same state is dropped. The new state is recorded before the early
     * returns, so a null reader type, a Bluetooth reader or a missing record-audio permission
     * still updates mIsDevicePluggedIn but skips reset, volume changes and the hot-plug event.
     */
    private void onPlugStateChanged(boolean isPlugged) {
        if (mIsDevicePluggedIn == isPlugged) return;

        this.mIsDevicePluggedIn = isPlugged;
        if (CoreState.getReaderType() == null) {
            Log.i("Reader type is null");
            return;
        }

        if (CoreState.isBluetoothReaderSelected() || !hasAudioPermission()) {
            return;
        }

        // reset the device whenever the TRRS plug state changes
        forgetDevice();

        // Plugging in raises the volume and starts cable detection only if the volume really
        // reached the maximum; a SecurityException from the volume change is logged and the
        // hot-plug event is still posted.
        if (isPlugged) {
            try {
                setMaxVolume();
                if (isMaxVolume()) {
                    detectCardReader(CoreState.getReaderType(), ConnectionMode.CABLE);
                }
            } catch (SecurityException e) {
                Log.e("Error setting volume " + e.getMessage());
            }
        } else {
            // try to restore the original volume
            resetVolume();
        }

        CoreState.getBus().post(new CardReaderHotPluggedEvent(isPlugged));
    }

    /**
     * Runs a short Bluetooth Smart scan before attaching an Air reader; the builder is only turned
     * into parameters after the scan stops.
     */
    private void scanForAirs(final ReaderParameters.Builder readerParametersBuilder) {
        if (mBtSmartScanner != null) {
            Log.w("scanForAirs() - scanning already in progress (probably consecutively from pressing back button and entering checkout again). Aborting.");
            return;
        }
        mBtSmartScanner = mBtSmartScannerFactory.create(BtSmartAirTransport.PINPLUS_AIR_SERVICE_UUIDS, null);
        // Scan results are not used; the scan only precedes the attach.
        mBtSmartScanner.startScan(new BtSmartScanner.Callback() {
            @Override
            public void onScanResult(List<ScannedPinPlusBluetoothDevice> deviceList) {
                // ignore
            }
        });
        // Stop scanning after a short while, then attach the reader
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once the scan has stopped, the field is cleared so a later scanForAirs can scan
                // again, and only then is the reader attached.
                mBtSmartScanner.stopScan(new BtSmartScanner.ScanStopListener() {
                    @Override
                    public void onScanStopped() {
                        mBtSmartScanner = null;
                        CardReaderManager.getInstance().attachPinPlusDevice(readerParametersBuilder.create());
                    }
                });
            }
        }, AIR_3G_READER_SCAN_BEFORE_CONNECTION_MS);
    }

    /**
     * Copies the stored Bluetooth Smart address and the three reader-variant flags for a GMX
     * reader connected over Bluetooth.
     */
    private void setPinPlusGmxBtReaderParameters(ReaderParameters.Builder readerParametersBuilder) {
        readerParametersBuilder.setAddress(CoreState.Instance().getUserPreferences().getPinPlusGmxBtSmartAddress());
        readerParametersBuilder.setIsWubleReader(CoreState.Instance().getUserPreferences().getPinPlusIsWubleReader());
        readerParametersBuilder.setIsPinCSR(CoreState.Instance().getUserPreferences().getPinPlusIsPinCSRReader());
        readerParametersBuilder.setIsPinLite(CoreState.Instance().getUserPreferences().getPinPlusIsPinLiteReader());
    }

    /**
     * For a cabled GMX reader, the volume is raised and the reader woken over audio before the
     * transmit divider and voice-recognition setting are taken from the stored audio-link
     * preferences.
     */
    private void setPinPlusGmxCableReaderParameters(ReaderParameters.Builder readerParametersBuilder) {
        if (!isMaxVolume()) {
            setMaxVolume();
        }
        wakePinPlusAudio();

        ManchesterPreferences manchesterPreferences = CoreState.Instance().getUserPreferences().getManchesterPreferences();
        readerParametersBuilder.setTxSampleRateDivider(manchesterPreferences.getTxDivider());
        readerParametersBuilder.setUseVoiceRecognitionMode(manchesterPreferences.isUseVoiceRec());
    }

    /**
     * True while the PIN+ device has not yet tried to leave protected mode; throws, as
     * leaveProtectedMode does, when no ready PIN+ device is attached.
     */
    private boolean shouldPinPlusTryToLeaveProtectedMode() {
        if (!isReadyToTransmit()) {
            throw new IllegalStateException("Device not ready");
        }
        if (!(getDevice() instanceof PinPlusReaderDevice)) {
            throw new IllegalStateException("Not a PIN+ based reader");
        }
        PinPlusReaderDevice pinPlusReaderDevice = (PinPlusReaderDevice) getDevice();
        return !pinPlusReaderDevice.hasTriedToLeaveProtectedMode();
    }

    private void stopDevice() {
        CardReaderManager.getInstance().stopDevice();
    }

    /**
     * Tries at most three times and stops at the first success; the outcome is not reported to the
     * caller.
     */
    private void wakePinPlusAudioWithRetry() {
        int nrOfAttempts = 0;
        boolean success = false;
        while (!success && nrOfAttempts < 3) {
            success = PinPlusUtils.wakePinPlusAudio();
            nrOfAttempts++;
        }
    }

    /**
     * Drops the current device state first, so the wake that follows leads to a fresh detection
     * when it triggers one.
     */
    public void cleanAndWakePinPlusDevice() {
        forgetDevice();
        wakePinPlusDevice();
    }

    public void clearHotPlugListener() {
        CardReaderManager.getInstance().setOnTrrsStateChangeListener(null);
    }

    /**
     * Synchronized so that two callers cannot both pass the in-progress check and start two
     * attaches; the result always arrives through mDeviceAttachedListener.
     */
    public synchronized void detectCardReader(ReaderType readerType, ConnectionMode connectionMode) {

        if (readerType == null) {
            throw new IllegalStateException("Reader type is null");
        }

        if (mDeviceDetectionInProgress) {
            // already in progress, will post an event when done
            return;
        }
        // A ready device goes straight to the attach listener without a new attach; a device that
        // exists but is not ready is stopped and detection continues.
        if (getDevice() != null) {
            if (isReadyToTransmit()) {
                mDeviceAttachedListener.onDeviceAttached(getDevice());
                return;
            } else {
                Log.e("Device found, but not ready to transmit. Cleaning up");
                stopDevice();
            }
        }

        // A cable reader other than the Air type is only detected while the jack reports plugged
        // in; otherwise the call returns with the detection flag unchanged.
        if ((connectionMode == ConnectionMode.CABLE && readerType != ReaderType.PINPLUS_AIR) && !mIsDevicePluggedIn) {
            // cable reader that is not plugged in, we give up
            return;
        }
        // Set before any attach so concurrent or repeated calls return early until the reader is
        // ready or forgotten.
        mDeviceDetectionInProgress = true;

        // Mirivo chip readers are attached without any parameters built from preferences.
        if (readerType == ReaderType.CHIPSIG) {
            CardReaderManager.getInstance().attachMirivoDevice();
            return;
        }

        final ReaderParameters.Builder readerParametersBuilder = new ReaderParameters.Builder()
                .setConnectionMode(connectionMode)
                .setReaderType(readerType);

        // The Bluetooth name is stored per reader type and is set for every PIN+ type, even for
        // cable connections.
        readerParametersBuilder.setBluetoothName(CoreState.Instance().getUserPreferences().getPinPlusBluetoothDeviceName(readerType));
        if (readerType == ReaderType.PINPLUS_GMX) {
            if (connectionMode == ConnectionMode.CABLE) {
                setPinPlusGmxCableReaderParameters(readerParametersBuilder);
            } else {
                setPinPlusGmxBtReaderParameters(readerParametersBuilder);
            }
        } else if (connectionMode == ConnectionMode.BLUETOOTH_SMART) {
            // Non-GMX readers over Bluetooth Smart, such as the Air, use the stored Air address.
            readerParametersBuilder.setAddress(CoreState.Instance().getUserPreferences().getPinPlusAirBtSmartAddress());
            // Unless the feature flag that disables the scan before reconnecting is on, the attach
            // is deferred until scanForAirs finishes its scan.
            if (!FeatureUtils.isFeatureEnabled("sumup_feature_no_scan_before_reconnect")) {
                scanForAirs(readerParametersBuilder);
                return;
            }
        }

        // Reached for GMX readers in either mode and for non-GMX readers over any mode other than
        // Bluetooth Smart or with the scan skipped.
        CardReaderManager.getInstance().attachPinPlusDevice(readerParametersBuilder.create());
    }

    public void disconnect() {
        CardReaderManager.getInstance().disconnectDevice();
    }

    /**
     * Returns false without contacting the device when it is not ready; a ready device that is
     * neither Mirivo EMV nor PIN+ raises the unsupported-operation exception.
     */
    public boolean enterProtectedMode() throws UnsupportedReaderOperationException {
        if (isReadyToTransmit()) {
            if (getDevice() instanceof MirivoEmvChipReaderDevice) {
                return ((MirivoEmvChipReaderDevice) getDevice()).enterProtectedMode();
            } else if (getDevice() instanceof PinPlusReaderDevice) {
                return ((PinPlusReaderDevice) getDevice()).enterProtectedMode();
            } else {
                throw new UnsupportedReaderOperationException(getDevice(), MirivoEmvChipReaderDevice.class);
            }
        }
        return false;
    }

    /**
     * Stops the device and clears listener, detection and power-off flags; the plug state and last
     * device info are kept.
     */
    public void forgetDevice() {
        stopDevice();
        mDeviceListener = null;
        mDeviceDetectionInProgress = false;
        mWasShutDownCommandSend = false;
    }

    public CardReaderDeviceInfo getCurrentDeviceInfo() {
        return mCurrentDeviceInfo;
    }

    public CardReaderDevice getDevice() {
        return CardReaderManager.getInstance().getDevice();
    }

    /**
     * Integer percentage of the current stream volume, rounded down: current 7 with a maximum of
     * 15 gives 700 / 15 = 46.
     */
    public int getVolumePercent() {
        return (mAudioManager.getCurrentVolume() * 100 / mAudioManager.getMaxVolume());
    }

    /**
     * Installs a listener only when the library has none, so repeated calls keep the first one;
     * clearHotPlugListener removes it.
     */
    public void installHotPlugListener() {
        if (CardReaderManager.getInstance().getOnTrrsStateChangeListener() != null) {
            return;
        }

        OnTrrsStateChangeListener trrsListener = new OnTrrsStateChangeListener() {
            @Override
            public void onTrrs_StateChanged(boolean isPlugged) {
                onPlugStateChanged(isPlugged);
            }
        };
        CardReaderManager.getInstance().setOnTrrsStateChangeListener(trrsListener);
    }

    public boolean isDetectionInProgress() {
        return mDeviceDetectionInProgress;
    }

    public boolean isDevicePluggedIn() {
        return mIsDevicePluggedIn;
    }

    public boolean isMaxVolume() {
        return this.mAudioManager.isMaxVolume();
    }

    /**
     * Ready means a device is attached, reports ready and reports connected; every command method
     * checks this first.
     */
    public boolean isReadyToTransmit() {
        if (getDevice() == null) return false;

        if (!getDevice().isReady()) return false;
        if (!getDevice().isConnected()) return false;

        return true;
    }

    /**
     * Power off PIN Plus device.
     */
    public void powerOffPinPlusDevice() {
        // The flag is set before sending so that the reply handled in onProcessedMessage forgets
        // the device; forgetDevice clears it again. If the device is not ready, nothing is sent
        // and the flag stays set until then.
        mWasShutDownCommandSend = true;
        try {
            processMessages(Collections.singletonList(PINPLUS_DEVICE_POWER_OFF_COMMAND),
                    Collections.singletonList(PINPLUS_DEVICE_POWER_OFF_TIMEOUT_MS));
        } catch (UnsupportedReaderOperationException e) {
            Log.e("Sending power off command failed.", e);
        }
    }

    /**
     * For PIN+ each message is paired with its wait time by index, so both lists are expected to
     * line up; Mirivo readers ignore the wait times. Returns false and logs when no ready device
     * is present.
     */
    public boolean processMessages(List<String> messages, List<Integer> maxWaitTimesMillis/* ms, max time to wait to process message and return with a response. */) throws UnsupportedReaderOperationException {
        // For PIN+, each message is merged with the wait time at the same index before sending;
        // Mirivo EMV readers receive only the messages.
        if (isReadyToTransmit()) {
            if (getDevice() instanceof MirivoEmvChipReaderDevice) {
                return ((MirivoEmvChipReaderDevice) getDevice()).processMessage(messages);
            } else if (getDevice() instanceof PinPlusReaderDevice) {
                return ((PinPlusReaderDevice) getDevice()).processMessages(Utils.merge(messages, maxWaitTimesMillis));
            } else {
                throw new UnsupportedReaderOperationException(getDevice(), MirivoEmvChipReaderDevice.class);
            }
        }
        Log.e("Device not ready");
        return false;
    }

    /**
     * Only the Mirivo TRRS reader needs an explicit read; other ready readers report true without
     * doing anything.
     */
    public boolean readCardInformation() {
        // Not ready gives false; any ready reader other than the Mirivo TRRS type gives true with
        // nothing sent.
        if (!isReadyToTransmit()) {
            return false;
        }
        if (getDevice() instanceof MirivoTRRSChipReaderDevice) {
            return ((MirivoTRRSChipReaderDevice) getDevice()).readCard();
        }
        return true;
    }

    public void resetVolume() {
        mAudioManager.restoreVolumeSetting();
    }

    public void setMaxVolume() {
        this.mAudioManager.setMaxVolume();
    }

    public void showDefaultMessageOnPinPlusDevice() {
        try {
            processMessages(Collections.singletonList(PINPLUS_SHOW_DEFAULT_MESSAGE),
                    Collections.singletonList(PINPLUS_DEVICE_POWER_OFF_TIMEOUT_MS));
        } catch (UnsupportedReaderOperationException e) {
            Log.e("Sending command failed.", e);
        }
    }

    public void stopFirmwareUpdate() {
        // Does nothing unless the current device is a Mirivo TRRS reader.
        if (getDevice() instanceof MirivoTRRSChipReaderDevice) {
            ((MirivoTRRSChipReaderDevice) getDevice()).stopFirmwareUpdate();
        }
    }

    /**
     * Returns true as soon as the wait is issued; the outcome arrives later as a
     * WaitForCardResultEvent from the listener callbacks.
     */
    public boolean waitForCard() throws UnsupportedReaderOperationException {
        if (!isReadyToTransmit()) {
            return false;
        }
        if (getDevice() instanceof MirivoEmvChipReaderDevice) {
            ((MirivoEmvChipReaderDevice) getDevice()).waitForCard();
            return true;
        }
        if (getDevice() instanceof PinPlusReaderDevice) {
            ((PinPlusReaderDevice) getDevice()).waitForCard();
            return true;
        }
        throw new UnsupportedReaderOperationException(getDevice(), MirivoEmvChipReaderDevice.class);
    }

    public void wakePinPlusAudio() {
        // Audio wake-up is only attempted while the jack reports plugged in.
        if (!isDevicePluggedIn()) return;

        wakePinPlusAudioWithRetry();
    }

    public void wakePinPlusDevice() {
        // Cable mode wakes the reader over audio. Any other mode starts Bluetooth Smart detection,
        // but only when the wake-up setting is on, Bluetooth is enabled and a reader name is
        // stored for the current reader type.
        if (CoreState.isPinPlusSelected()) {
            if (CoreState.Instance().getUserPreferences().getPinPlusGmxConnectionMode() == ConnectionMode.CABLE) {
                wakePinPlusAudio();
            } else {
                if (CoreState.isWakeUpPinPlusBtSmartReader() &&
                        mBluetoothHelper.isBluetoothEnabled() &&
                        CoreState.Instance().getUserPreferences().getPinPlusBluetoothDeviceName(CoreState.getReaderType()) != null) {
                    detectCardReader(CoreState.getReaderType(), ConnectionMode.BLUETOOTH_SMART);
                }
            }
        }
    }
}
