/*
 * Runs the card reader setup screen. It reads the reader type, connection mode and caller from the
 * launching intent and hands them to the setup controller. It then starts a Bluetooth scan or a
 * cable connection, and swaps fragments as results arrive on the event bus. A successful
 * connection goes on to speed negotiation (audio GMX outside firmware update mode) or to a
 * firmware update check, and a finished update restarts the connection flow. Failed scans and
 * connections step through troubleshooting screens, chosen from counters of scans and attempts and
 * from whether Bluetooth was toggled. cleanAndFinish unregisters the pairing receiver, aborts any
 * scan and finishes only once the abort callback fires.
 */
package com.fenvevo.merchant.ui.Activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.FirmwareInfo;
import com.fenvevo.merchant.Models.FirmwareUpdateInfoModel;
import com.fenvevo.merchant.Models.LogType;
import com.fenvevo.merchant.Models.SpeedNegotiationConfigurations;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.NetworkUtils;
import com.fenvevo.merchant.Network.json.JsonHelperFactory;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.controllers.PinPlusBTSmartDiscoveryController;
import com.fenvevo.merchant.controllers.PinPlusFirmwareUpdateController;
import com.fenvevo.merchant.controllers.PinPlusSetupController;
import com.fenvevo.merchant.controllers.SpeedNegotiationController;
import com.fenvevo.merchant.events.AirUsbConnectionEvent;
import com.fenvevo.merchant.events.AirUsbConnectionFailedEvent;
import com.fenvevo.merchant.events.PinPlusBluetoothScanResultEvent;
import com.fenvevo.merchant.events.PinPlusConnectionResultEvent;
import com.fenvevo.merchant.events.PinPlusConnectionRetryEvent;
import com.fenvevo.merchant.events.PinPlusFirmwareUpdateResultEvent;
import com.fenvevo.merchant.events.PinPlusResultEvent;
import com.fenvevo.merchant.events.PythiaLogEvent;
import com.fenvevo.merchant.helpers.BluetoothHelper;
import com.fenvevo.merchant.helpers.BluetoothStateChangeHelper;
import com.fenvevo.merchant.helpers.ScannedPinPlusBluetoothDevice;
import com.fenvevo.merchant.location.AndroidLocationManager;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.ui.Fragments.PinPlusAirUnsupportedFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusBtMoreHelpFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusBtPairingFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusBtScanFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusBtSmartErrorFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusBtToggleFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusConnectCableFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusConnectFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusConnectionSuccessFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusErrorFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusFirmwareUploadCancelledFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusFirmwareUploadFailedFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusFirmwareUploadOngoingFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusModeFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusNoAirUsbDeviceFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusNoAudioCableFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusNoLocationFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusNoUsbCableFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusPowerOnFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusSelectBtSmartDiscoveryFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusSetupFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusSpeedNegotiationFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusUsbPermissionRequiredFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusVolumeFragment;
import com.fenvevo.merchant.ui.Views.MaterialProgressDialogBuilder;
import com.fenvevo.merchant.util.FirmwareUpdateUtil;
import com.fenvevo.merchant.util.Utils;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Setup work starts in onSafeCreate; onCreate only applies the theme before calling super.
 */
public class PinPlusSetupActivity extends SumUpBaseActivity {
    /**
     * Intent extra keys. getIntent fills the first three. The firmware update flag must be added
     * by the caller, and it reads as false when absent.
     */
    public static final String EXTRA_READER_TYPE = "reader_type";
    public static final String EXTRA_CONNECTION_MODE = "connection_mode";
    public static final String EXTRA_CALLER = "caller";
    public static final String EXTRA_FIRMWARE_UPDATE_MODE = "firmware_update_mode";
    /**
     * Ids passed to showDialog and built in onCreateDialog, which throws for any other id.
     */
    private static final int DIALOG_CONFIRM_FIRMWARE_UPDATE = 2;
    private static final int DIALOG_CHECKING_FOR_FIRMWARE_UPDATE = 3;
    private static final int DIALOG_DOWNLOADING_FIRMWARE = 4;

    /**
     * Ordered cable troubleshooting screens, walked by showNextFragment through mFragmentIndex.
     * Once the index reaches the array length of 4, the next failure ends the activity instead of
     * showing a screen.
     */
    private static final Class[] FRAGMENTS_GMX_CABLE = new Class[]{
            PinPlusModeFragment.class,
            PinPlusPowerOnFragment.class,
            PinPlusVolumeFragment.class,
            PinPlusErrorFragment.class
    };

    public static final int REQUEST_PINPLUS_SETUP = 1001;

    /**
     * Index in FRAGMENTS_GMX_CABLE of the next troubleshooting screen. resetFragmentCounter sets
     * it back to 0 after a firmware update or a mode switch, and showIntroForModeSwitch advances
     * it by one in cable mode.
     */
    int mFragmentIndex;

    /**
     * Created only for Air devices in onBtSmartDeviceSelected, so null means it is not registered.
     * cleanAndFinish unregisters it and sets it back to null so the receiver is not unregistered
     * twice.
     */
    private BroadcastReceiver mBluetoothPairingReceiver;

    /**
     * Set whenever a troubleshooting screen is shown and cleared on a successful connection.
     * onBackPressed uses it to decide whether to track the setup_failed events.
     */
    private boolean mIsSetupFailing;
    private boolean mIsAlreadyBackPressed;
    /**
     * True from a Bluetooth startScan until a scan result arrives or onStop's abort completes.
     * onStop reads it to decide whether a scan must be aborted and restarted later.
     */
    private boolean mIsScanRunning;
    /**
     * Maintained by onPause and onResume so the delayed pairing toast is only shown while the
     * screen is in front.
     */
    private boolean mIsActivityPaused;

    /**
     * Per-mode counters: switchGmxConnectionMode sets both back to 0. Once either reaches 2 in
     * Bluetooth mode, troubleshooting moves from the plain error screen to the toggle or more-help
     * screens.
     */
    private long mNumOfBluetoothScans;
    /**
     * Total scans for the log event; unlike mNumOfBluetoothScans it is never reset.
     */
    private int mScanCount;
    private long mNumOfConnectionAttempts;
    /**
     * Counts how often the connecting screen was actually shown, for the log event; it does not
     * grow when that screen is already current.
     */
    private int mConnectionAttemptCount;

    /**
     * Set to 1, 3 or 5 by the troubleshooting steps and only reported in the setup flow log.
     */
    private int mTroubleShootScore;
    private boolean mWasBluetoothToggled;
    private boolean mWentToBackgroundDuringScanning;
    /**
     * Updated through setLastScreen. onBackPressed calls contains on it, so it has to be set
     * before the first back press reaches that point.
     */
    private String mLastScreen;

    /**
     * Taken from EXTRA_CALLER and only reported in log events; it is null when the caller passed
     * none.
     */
    private String mCaller;

    /**
     * Read from the intent and changed by onFirmwareUpdateResult. When true, discovery goes
     * straight to the connecting screen, a found update downloads without asking, and speed
     * negotiation is skipped after connecting.
     */
    boolean mIsFirmwareUpdateMode;

    /**
     * The injected fields are filled by CoreState.Instance().inject(this) at the start of
     * onSafeCreate, so nothing may use them before that call.
     */
    @Inject
    EventTracker mTracker;

    @Inject
    PinPlusSetupController mSetupController;

    @Inject
    SpeedNegotiationController mSpeedNegotiationController;
    @Inject
    BluetoothHelper mBluetoothHelper;
    @Inject
    ReaderLibManager mReaderLibManager;
    @Inject
    PinPlusFirmwareUpdateController mPinPlusFirmwareUpdateController;

    /**
     * Message names of the two log events this activity posts through the bus.
     */
    public static final String PYTHIA_MESSAGE_AIR_BT_RESET_SCREEN = "AirBtResetScreen";
    public static final String PYTHIA_MESSAGE_AIR_SETUP_FLOW = "AirSetupFlow";


    /**
     * Posts the setup counters, the caller and the last screen as string values, and only when the
     * Air reader is selected. mCaller and mLastScreen may be null, which the HashMap accepts.
     */
    private void buildAndPostReaderSetupFlowLog() {
        if (!CoreState.isPinPlusAirSelected()) {
            return;
        }

        Map<String, String> customInfo = new HashMap<>();
        customInfo.put("reader_setup_caller", mCaller);
        customInfo.put("merchant_code", CoreState.Instance().get(UserModel.class).getMerchantCode());

        customInfo.put("reader_setup_troubleshoot_score", String.valueOf(mTroubleShootScore));
        customInfo.put("reader_setup_connection_attempt_count", String.valueOf(mConnectionAttemptCount));
        customInfo.put("reader_setup_scan_count", String.valueOf(mScanCount));
        customInfo.put("reader_setup_last_screen", mLastScreen);

        CoreState.getBus().post(new PythiaLogEvent(LogType.INFO, PYTHIA_MESSAGE_AIR_SETUP_FLOW, customInfo));
    }

    /**
     * Throws when the reader reports no firmware version (-1). Otherwise it shows the checking
     * dialog until the controller answers. In firmware update mode a found update downloads at
     * once; outside it, the confirm dialog is shown on top of the connection success screen. With
     * no update, only the success screen is shown.
     */
    private void checkForFirmwareUpdates(final CardReaderDeviceInfo deviceInfo) {
        final int firmwareVersionInt = deviceInfo.getFirmwareVersionInt();
        if (firmwareVersionInt == -1) {
            throw new IllegalStateException("Firmware version can not be determined");
        }

        showDialog(DIALOG_CHECKING_FOR_FIRMWARE_UPDATE);
        mPinPlusFirmwareUpdateController.checkForFirmwareUpdate(new PinPlusFirmwareUpdateController.OnFirmwareInfoResult() {
            @Override
            public void onFirmwareUpdateFound(FirmwareInfo firmwareInfo) {
                removeDialog(DIALOG_CHECKING_FOR_FIRMWARE_UPDATE);
                FirmwareUpdateInfoModel.Instance().setUserWasNotified(true);
                if (mIsFirmwareUpdateMode) {
                    startFirmwareDownload();
                } else {
                    showDialog(DIALOG_CONFIRM_FIRMWARE_UPDATE);
                    handlePinPlusConnectionSuccess();
                }
            }

            @Override
            public void onNoFirmwareUpdateFound() {
                removeDialog(DIALOG_CHECKING_FOR_FIRMWARE_UPDATE);
                handlePinPlusConnectionSuccess();
            }
        }, deviceInfo);
    }

    /**
     * Unregisters the receiver, cleans up the firmware controller and stops listening to the setup
     * controller before aborting the scan. Finishing waits for the abort callback, and the
     * remembered device is forgotten there unless checkout started this screen.
     */
    private void cleanAndFinish() {
        if (mBluetoothPairingReceiver != null) {
            unregisterReceiver(mBluetoothPairingReceiver);
            mBluetoothPairingReceiver = null;
        }
        mPinPlusFirmwareUpdateController.cleanup();
        mSetupController.unregister();
        mSetupController.abortBtScan(new PinPlusBTSmartDiscoveryController.ScanAbortListener() {
            @Override
            public void onScanAborted() {
                if (!isCalledFromCheckout()) {
                    mSetupController.forgetDevice();
                }
                finish();
            }
        });
    }

    /**
     * Speed negotiation currently consists only of fetching the configurations, which then starts
     * the negotiation itself.
     */
    private void doManchesterSpeedNegotation() {
        fetchManchesterConfigurations();
    }

    /**
     * Cancel, network error and JSON parse failure all go to handleSpeedNegotiationResult with a
     * failed event, which sets RESULT_OK and finishes. On success it picks the configuration for
     * this device and shows the negotiation screen with its duration in minutes. It forgets the
     * device and then starts the negotiation, whose outcome returns as a ResultEvent on the bus.
     */
    private void fetchManchesterConfigurations() {
        mSpeedNegotiationController.fetchConfigurations("https://firmware.example/man/speed_configuration-android.json", new NetworkUtils.DownloadTask.Callback() {
            @Override
            public void onCancelled() {
                onError();
            }

            @Override
            public void onError() {
                handleSpeedNegotiationResult(new SpeedNegotiationController.ResultEvent(false));
            }

            @Override
            public void onSuccess(String json) {
                try {
                    final SpeedNegotiationConfigurations configurations = JsonHelperFactory.getParser().parseModel(json, SpeedNegotiationConfigurations.class);
                    final SpeedNegotiationConfigurations.Configuration cut = SpeedNegotiationController.getConfigurationForDevice(configurations);
                    final int negotiationTimeForConfigMinutes = SpeedNegotiationController.getDurationForConfigMinutes(cut);
                    PinPlusSetupActivity.this.showFragment(PinPlusSpeedNegotiationFragment.newInstance(negotiationTimeForConfigMinutes), false);
                    PinPlusSetupActivity.this.mSetupController.forgetDevice();
                    PinPlusSetupActivity.this.mSpeedNegotiationController.startNegotiation(cut);
                } catch (JsonParsingException e) {
                    onError();
                }
            }
        });
    }

    /**
     * Builds a progress dialog the user can cancel; cancelling it ends the whole setup through
     * cleanAndFinish rather than just hiding the dialog.
     */
    private Dialog getCancelableDialogBuilder(int messageResId) {
        return new MaterialProgressDialogBuilder(this).setMessage(messageResId).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PinPlusSetupActivity.this.cleanAndFinish();
            }
        }).create();
    }

    /**
     * Builds the launch intent with reader type, connection mode and caller. onSafeCreate throws
     * if either of the first two is missing.
     */
    public static Intent getIntent(Context context, ReaderType readerType, ConnectionMode connectionMode, String caller) {
        Intent intent = new Intent(context, PinPlusSetupActivity.class);
        intent.putExtra(EXTRA_READER_TYPE, readerType);
        intent.putExtra(EXTRA_CONNECTION_MODE, connectionMode);
        intent.putExtra(EXTRA_CALLER, caller);
        return intent;
    }

    /**
     * Clears the failing flag so a later back press is not tracked as a failure. It passes the
     * reader's firmware version string to the success fragment under the key firmware_version.
     */
    private void handlePinPlusConnectionSuccess() {
        mIsSetupFailing = false;

        if (mWasBluetoothToggled) {
            mTracker.compatibilityEvent("setup_successful_after_bt_toggle");
        }

        mTracker.compatibilityEvent("setup_detection_successful", mNumOfConnectionAttempts);
        mTracker.compatibilityEvent("setup_successful");

        final CardReaderDeviceInfo deviceInfo = mSetupController.getCardReaderDeviceInfo();
        final Bundle arguments = new Bundle();
        arguments.putString("firmware_version", deviceInfo.getFirmwareVersionString());

        final Fragment pinPlusConnectionFragment = new PinPlusConnectionSuccessFragment();
        pinPlusConnectionFragment.setArguments(arguments);
        fadeInFragment(pinPlusConnectionFragment);
    }

    /**
     * Maps bond state changes to screens: bonding shows the pairing screen, and bonded shows the
     * connecting screen. A drop from bonding to none only logs and tracks the failure without
     * changing the screen. The filter also admits adapter state changes, but the switch has no
     * case for them, so they are ignored.
     */
    private void initBondingReceiver() {
        mBluetoothPairingReceiver = new BroadcastReceiver() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onReceive(Context context, final Intent intent) {
                final String action = intent.getAction();
                final Bundle bundle = intent.getExtras();
                switch (action) {
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                        final BluetoothDevice device = bundle.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                        final int oldState = bundle.getInt(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE);
                        final int bondState = bundle.getInt(BluetoothDevice.EXTRA_BOND_STATE);

                        switch (bondState) {
                            case BluetoothDevice.BOND_BONDING:
                                showSetupFragment(PinPlusBtPairingFragment.class);
                                break;

                            case BluetoothDevice.BOND_BONDED:
                                showSetupFragment(PinPlusConnectFragment.class);
                                mTracker.compatibilityEvent("bonding_successful");
                                break;

                            case BluetoothDevice.BOND_NONE:
                                if (oldState == BluetoothDevice.BOND_BONDING) {
                                    Log.w("Bonding failed with " + device);
                                    mTracker.compatibilityEvent("bonding_failed");
                                }
                                break;
                        }
                        break;
                    }

                    case BluetoothDevice.ACTION_PAIRING_REQUEST: {
                        // remind the user that the pairing request may be waiting in the notification bar
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked after the 500 ms delay, not when the broadcast arrived,
                                // so the toast is skipped if the screen has gone to the background
                                // meanwhile.
                                if (!mIsActivityPaused) {
                                    mTracker.event("debug", "air_pairing_background");
                                    Toast.makeText(PinPlusSetupActivity.this, R.string.sumup_pairing_in_notification_bar, Toast.LENGTH_LONG).show();
                                }
                            }
                        }, 500);

                        break;
                    }
                }
            }
        };

        // Registered on the activity context; cleanAndFinish is where it is unregistered again.
        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        registerReceiver(mBluetoothPairingReceiver, filter);
    }

    /**
     * getCallingActivity is only non-null when this screen was started for a result. The class
     * name comparison then tells whether checkout launched it, in which case the device is kept
     * instead of forgotten.
     */
    private boolean isCalledFromCheckout() {
        return getCallingActivity() != null && getCallingActivity().getClassName().equals(CheckoutAPIDrivenPageActivity.class.getName());
    }

    /**
     * Branches on the result's ordinal position, so reordering the result enum changes which
     * branch runs; every ordinal other than 0, 3 and 4 counts as a failed update. Each branch
     * tracks its event name together with the connection mode.
     */
    private void onFirmwareUpdateResult(PinPlusResultEvent.Result updateResult) {
        String eventName;
        switch (updateResult.ordinal()) {
            case 0:
                // successful firmware update
                if (getConnectionMode() == ConnectionMode.CABLE && mSetupController.isLegacyAudioFirmware()) {
                    // update from SPEED to MANCHESTER, need to restart the process
                    mIsFirmwareUpdateMode = false;

                    eventName = "fw_update_successful_to_man";
                } else {
                    mIsFirmwareUpdateMode = true;

                    eventName = "fw_update_successful";
                }

                // The counter is reset before reconnecting so that troubleshooting after the
                // update starts again from the first cable screen.
                resetFragmentCounter();
                handleConnectionRequest();
                break;

            case 3:
                // cancelled firmware upload
                eventName = "fw_update_cancelled";
                showSetupFragment(PinPlusFirmwareUploadCancelledFragment.class);
                break;

            case 4:
                // failed firmware download
                eventName = "fw_download_failed";
                showSetupFragment(PinPlusFirmwareUploadFailedFragment.class);
                break;

            default:
                eventName = "fw_update_failed";
                showSetupFragment(PinPlusFirmwareUploadFailedFragment.class);
                break;
        }

        mTracker.pinPlusEvent(eventName, getConnectionMode());
    }

    private void showAirUnsupportedFragment() {
        showSetupFragment(PinPlusAirUnsupportedFragment.class);
    }

    /**
     * Yes cancels the configuration download and aborts the negotiation; No just closes the dialog
     * and leaves the negotiation running.
     */
    private void showConfirmCancelSpeedNegotiationDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.sumup_pp_setup_cancel_negotiation)
                .setPositiveButton(getResources().getText(R.string.sumup_btn_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSpeedNegotiationController.cancelDownload();
                        mSpeedNegotiationController.abort();
                    }
                }).setNegativeButton(getResources().getText(R.string.sumup_btn_no), null).create().show();
    }

    /**
     * Example: in cable mode with the index at 0, it becomes 1, so the next failure shows the
     * power-on screen instead of repeating the mode screen that is shown now.
     */
    private void showIntroForModeSwitch() {
        if (getConnectionMode() == ConnectionMode.CABLE) {
            // skip the first entry of the cable troubleshooting list
            mFragmentIndex++;
        }
        showSetupFragment(PinPlusModeFragment.class);
    }

    /**
     * Shows the screen at mFragmentIndex and advances the index. When the list is used up, it
     * finishes instead. Example: with 4 entries, the fifth call at index 4 calls cleanAndFinish.
     */
    private void showNextFragment(Class[] fragments) {
        if (mFragmentIndex == fragments.length) {
            cleanAndFinish();
        } else {
            Class clazz = fragments[mFragmentIndex];
            mFragmentIndex++;
            showSetupFragment(clazz);
        }
    }

    /**
     * In Bluetooth mode the first failure shows the plain error screen with score 1. Once there
     * have been two scans or two attempts, it shows the toggle screen, or the more-help screen if
     * Bluetooth was already toggled. Cable mode walks FRAGMENTS_GMX_CABLE, and any other mode only
     * sets the failing flag.
     */
    private void showNextTroubleshootingFragment() {
        mIsSetupFailing = true;

        ConnectionMode connectionMode = getConnectionMode();
        switch (connectionMode) {
            case BLUETOOTH_SMART:
                if (mNumOfConnectionAttempts >= 2 || mNumOfBluetoothScans >= 2) {
                    if (mWasBluetoothToggled) {
                        showPinPlusMoreHelp();
                    } else {
                        mTracker.compatibilityEvent("bt_toggle_screen_auto_shown");
                        showSetupFragment(PinPlusBtToggleFragment.class);
                    }
                } else {
                    mTroubleShootScore = 1;
                    showSetupFragment(PinPlusBtSmartErrorFragment.class);
                }
                break;

            case CABLE:
                showNextFragment(FRAGMENTS_GMX_CABLE);
                break;
            default:
        }
    }

    /**
     * Shows the scan screen first and then runs the same connection request used by retries.
     */
    private void startBluetoothSetup() {
        Fragment connectingFragment = Fragment.instantiate(this, PinPlusBtScanFragment.class.getName());
        showFragment(connectingFragment, false);
        handleConnectionRequest();
    }

    /**
     * Cable counterpart of startBluetoothSetup: shows the connect-cable screen and then requests
     * the connection.
     */
    private void startCableSetup() {
        Fragment connectCableFragment = Fragment.instantiate(this, PinPlusConnectCableFragment.class.getName());
        showFragment(connectCableFragment, false);
        handleConnectionRequest();
    }

    /**
     * Cable and firmware update mode show the connecting screen; Bluetooth shows the scan screen.
     * If Bluetooth is off, it asks the user to enable it with request code 1 and returns before
     * counting or scanning. onActivityResult calls this method again on approval. The discovery
     * controller is attached lazily before the first Bluetooth scan.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startDeviceDiscovery() {
        if (getConnectionMode() == ConnectionMode.CABLE || mIsFirmwareUpdateMode) {
            showConnectingFragment();
        } else {
            showSetupFragment(PinPlusBtScanFragment.class);

            if (!mBluetoothHelper.isBluetoothEnabled()) {
                // Bluetooth is disabled, enable it
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
                return;
            } else {
                if (mSetupController.getPinPlusBTSmartDiscoveryController() == null) {
                    mSetupController.setPinPlusBTSmartDiscoveryController(PinPlusBTSmartDiscoveryController.getInstance());
                }
            }
        }

        // Only Bluetooth and cable are valid here; NOT_SET must have been resolved in onSafeCreate
        // or it throws.
        switch (getConnectionMode()) {
            case BLUETOOTH_SMART:
                mNumOfBluetoothScans++;
                break;

            case CABLE:
                mNumOfConnectionAttempts++;
                break;

            default:
                throw new IllegalArgumentException("Illegal Argument: ConnectionMode " + getConnectionMode());
        }
        startScan();
    }

    /**
     * Marks a Bluetooth scan as running so onStop can abort and restart it. The firmware update
     * flag is passed through to the controller.
     */
    private void startScan() {
        if (getConnectionMode() == ConnectionMode.BLUETOOTH_SMART) {
            mIsScanRunning = true;
            mScanCount++;
        }
        mSetupController.startDeviceScan(getReaderType(), getConnectionMode(), mIsFirmwareUpdateMode);
    }

    /**
     * Posts which screen the user moved to from the Bluetooth reset help, and only when the Air
     * reader is selected.
     */
    public void buildAndPostBtResetScreenLog(String nextScreen) {
        if (!CoreState.isPinPlusAirSelected()) {
            return;
        }

        Map<String, String> customInfo = new HashMap<>();
        customInfo.put("reader_setup_caller", mCaller);
        customInfo.put("merchant_code", CoreState.Instance().get(UserModel.class).getMerchantCode());
        customInfo.put("reader_setup_next_action", nextScreen);
        CoreState.getBus().post(new PythiaLogEvent(LogType.INFO, PYTHIA_MESSAGE_AIR_BT_RESET_SCREEN, customInfo));
    }

    /**
     * The reader type and connection mode live in the setup controller, so these getters and the
     * matching setters just delegate to it.
     */
    public ConnectionMode getConnectionMode() {
        return mSetupController.getConnectionMode();
    }

    public ReaderType getReaderType() {
        return mSetupController.getReaderType();
    }

    /**
     * An empty device list counts as a failed scan and moves troubleshooting forward. Otherwise
     * the found devices are offered for selection, and the user's choice comes back through
     * onBtSmartDeviceSelected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void handleBluetoothScanResult(final PinPlusBluetoothScanResultEvent resultEvent) {
        mIsScanRunning = false;
        if (resultEvent.getDevices().isEmpty()) {
            mTracker.compatibilityEvent("scan_failed", mNumOfBluetoothScans);
            showNextTroubleshootingFragment();
        } else {
            mTracker.compatibilityEvent("scan_successful", Long.valueOf(resultEvent.getDevices().size()));
            final PinPlusSelectBtSmartDiscoveryFragment fragment = PinPlusSelectBtSmartDiscoveryFragment.newInstance(resultEvent.getDevices());
            fadeInFragment(fragment);
        }
    }

    /**
     * In Bluetooth mode without Bluetooth LE support, it only shows a message and leaves the
     * current screen. Air USB goes through the USB path, whose outcome returns as AirUsbConnection
     * events; everything else starts discovery.
     */
    public void handleConnectionRequest() {
        if (getConnectionMode() == ConnectionMode.BLUETOOTH_SMART && !mBluetoothHelper.isBTLECapable()) {
            Utils.showMessage(this, getString(R.string.sumup_pp_setup_btle_not_available));
            return;
        }
        if (CoreState.isPinPlusAirUsbSelected()) {
            handleUsbConnectionRequest();
        } else {
            startDeviceDiscovery();
        }
    }

    /**
     * The sticky event is removed first so it is not delivered again when onRestart registers the
     * activity with the bus anew. On success the GMX mode is remembered, then audio GMX outside
     * update mode negotiates speed and everything else checks firmware. Missing audio cable and
     * disabled location get their own screens; any other failure moves troubleshooting forward.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleConnectionResult(final PinPlusConnectionResultEvent resultEvent) {
        CoreState.getBus().removeStickyEvent(resultEvent);

        if (resultEvent.isSuccess()) {
            if (getReaderType() == ReaderType.PINPLUS_GMX) {
                // remember pin plus gmx connection mode
                CoreState.Instance().getUserPreferences().setPinPlusGmxConnectionMode(getConnectionMode());
            }
            if (CoreState.isPinPlusGmxAudioSelected() && !mIsFirmwareUpdateMode) {
                doManchesterSpeedNegotation();
            } else {
                checkForFirmwareUpdates(resultEvent.getDeviceInfo());
            }
        } else if (resultEvent.getResult() == PinPlusResultEvent.Result.NO_AUDIO_DEVICE_CONNECTED) {
            showSetupFragment(PinPlusNoAudioCableFragment.class);
        } else if (resultEvent.getResult() == PinPlusResultEvent.Result.LOCATION_DISABLED) {
            showSetupFragment(PinPlusNoLocationFragment.class);
        } else {
            mTracker.compatibilityEvent("setup_detection_failed", mNumOfConnectionAttempts);
            showNextTroubleshootingFragment();
        }
    }

    /**
     * Retries reuse the connecting screen, which showConnectingFragment leaves in place if it is
     * already shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConnectionRetry(PinPlusConnectionRetryEvent resultEvent) {
        showConnectingFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFirmwareUpdateResult(final PinPlusFirmwareUpdateResultEvent event) {
        onFirmwareUpdateResult(event.getResult());
    }

    /**
     * Success continues with the firmware check using the device info held by the controller.
     * Failure sets RESULT_OK and finishes directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSpeedNegotiationResult(final SpeedNegotiationController.ResultEvent resultEvent) {
        if (resultEvent.isSuccessful()) {
            checkForFirmwareUpdates(mSetupController.getCardReaderDeviceInfo());
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void handleUsbConnectionRequest() {
        mSetupController.onAirUsbSelected();
    }

    /**
     * isPinPlusLiteSelected returns a Boolean, so an unknown value (null) gives false, the same as
     * a Lite reader.
     */
    public boolean isNotPinPlusLite() {
        return mSetupController.isPinPlusLiteSelected() != null && !mSetupController.isPinPlusLiteSelected();
    }

    /**
     * Request code 1 is the Bluetooth enable prompt from startDeviceDiscovery; declining it is
     * handled like a back press. After a successful location resolution, the current setup
     * fragment retries the connection.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                startDeviceDiscovery();
            } else {
                onBackPressed();
            }
        }

        if (resultCode == RESULT_OK && requestCode == AndroidLocationManager.LOCATION_RESOLUTION_REQUEST_CODE) {
            final Fragment fragment = getCurrentFragment();
            if (fragment instanceof PinPlusSetupFragment) {
                final PinPlusSetupFragment setupFragment = (PinPlusSetupFragment) fragment;
                setupFragment.attemptConnection(getConnectionMode());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This handler and the failure handler below have no thread mode, so they run on the thread
     * that posted the event.
     */
    @Subscribe
    public void onAirUsbConnection(final AirUsbConnectionEvent event) {
        showConnectingFragment();
        startDeviceDiscovery();
    }

    /**
     * Each USB failure reason has its own help screen; a reason not listed here throws.
     */
    @Subscribe
    public void onAirUsbConnectionFailed(final AirUsbConnectionFailedEvent event) {
        switch (event.getReason()) {
            case PERMISSION_DENIED:
                showSetupFragment(PinPlusUsbPermissionRequiredFragment.class);
                break;
            case NO_USB_DEVICE:
                showSetupFragment(PinPlusNoUsbCableFragment.class);
                break;
            case NO_AIR_USB_DEVICE:
                showSetupFragment(PinPlusNoAirUsbDeviceFragment.class);
                break;
            default:
                throw new IllegalStateException("unknown reason: " + event.getReason());
        }
    }

    @Override
    public void onBackPressed() {
        // Only the first back press that closes the screen is acted on; later presses return at
        // once, so cleanup and finish cannot run twice while the asynchronous scan abort is still
        // pending. A press that only asks to cancel an upload or negotiation does not count.
        if (mIsAlreadyBackPressed) {
            return;
        }

        // Leaving an upload or a negotiation needs confirmation, so these return before the flag
        // is set and the back press is not consumed.
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            if (fragment instanceof PinPlusFirmwareUploadOngoingFragment) {
                showConfirmCancelFWUpdateDialog();
                return;
            }
            if (fragment instanceof PinPlusSpeedNegotiationFragment) {
                showConfirmCancelSpeedNegotiationDialog();
                return;
            }
        }

        mIsAlreadyBackPressed = true;

        // Failure events are tracked only if a troubleshooting screen was reached, and the toggle
        // variant only if Bluetooth was toggled too.
        if (mIsSetupFailing) {
            if (mWasBluetoothToggled) {
                mTracker.compatibilityEvent("setup_failed_after_bt_toggle");
            }
            mTracker.compatibilityEvent("setup_failed");
        }


        buildAndPostReaderSetupFlowLog();

        // The more-help screen is recognised by its simple class name inside the recorded last
        // screen.
        if (mLastScreen.contains(PinPlusBtMoreHelpFragment.class.getSimpleName())) {
            buildAndPostBtResetScreenLog("backpress_close_button");
        }

        cleanAndFinish();
    }

    /**
     * Shows the connecting screen and makes sure Bluetooth is on before connecting. Only then it
     * counts the attempt and registers the bonding receiver once for Air devices. Finally it hands
     * the device to the controller, whose result arrives as a PinPlusConnectionResultEvent.
     */
    public void onBtSmartDeviceSelected(final ScannedPinPlusBluetoothDevice device) {
        showConnectingFragment();
        BluetoothStateChangeHelper.turnBluetoothOn(mBluetoothHelper, new BluetoothStateChangeHelper.Callback() {
            @Override
            public void onComplete() {
                mNumOfConnectionAttempts++;
                if (device.isAirPin() && mBluetoothPairingReceiver == null) {
                    initBondingReceiver();
                }
                mSetupController.onBtSmartDeviceSelected(device);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that it applies to the views created
        // afterwards.
        this.setTheme(R.style.SumUpThemeLegacy_WithTranslucentActionBar);
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
            case DIALOG_CONFIRM_FIRMWARE_UPDATE:
                // The message is built from the firmware info the controller stored during
                // checkForFirmwareUpdates.
                final String message = FirmwareUpdateUtil.getFirmwareUpdateMessage(mPinPlusFirmwareUpdateController.getFirmwareInfo(), this);

                dialog = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(R.string.sumup_btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                mTracker.event("PIN+", "firmware_notification", "from_setup_now");
                                startFirmwareDownload();
                            }
                        })
                        .setNegativeButton(getString(R.string.sumup_btn_later), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancelling also triggers the cancel listener below, so Later and
                                // the back key are both tracked as from_setup_later.
                                dialog.cancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mTracker.event("PIN+", "firmware_notification", "from_setup_later");
                            }
                        })
                        .create();
                break;

            // The progress dialogs are shown here already, and cancelling them ends the setup
            // through getCancelableDialogBuilder.
            case DIALOG_CHECKING_FOR_FIRMWARE_UPDATE:
                dialog = getCancelableDialogBuilder(R.string.sumup_checking_firmware_info);
                dialog.show();

                break;
            case DIALOG_DOWNLOADING_FIRMWARE:
                dialog = getCancelableDialogBuilder(R.string.sumup_downloading_firmware);
                dialog.show();
                break;
            default:
                throw new RuntimeException("Unexpected Dialog id: " + String.valueOf(id));
        }

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsActivityPaused = true;
    }

    /**
     * onStop unregisters from the bus, so a return from the background registers again here;
     * onSafeCreate covers the first registration.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        CoreState.getBus().register(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        mIsActivityPaused = false;
        mTracker.screen("/pinplus_setup");
    }

    /**
     * Injection must come before anything else because the controllers used below are injected.
     * The stale sticky connection result is removed before registering so an old result does not
     * act on this new screen. An Air reader in Bluetooth mode without Bluetooth LE only sees the
     * unsupported screen, and setup stops there.
     */
    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        CoreState.Instance().inject(this);

        CoreState.getBus().removeStickyEvent(PinPlusConnectionResultEvent.class);
        CoreState.getBus().register(this);

        getSupportActionBar().hide();
        setTitle(null);

        setContentView(R.layout.fragment_container_transparent);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final Bundle extras = getIntent().getExtras();

        if (extras.get(EXTRA_READER_TYPE) == null) {
            throw new IllegalArgumentException("Missing reader type");
        }

        if (extras.get(EXTRA_CONNECTION_MODE) == null) {
            throw new IllegalArgumentException("Missing connection type");
        }

        ReaderType readerType = (ReaderType) extras.getSerializable(EXTRA_READER_TYPE);
        ConnectionMode connectionMode = (ConnectionMode) extras.getSerializable(EXTRA_CONNECTION_MODE);
        mCaller = extras.getString(EXTRA_CALLER);

        mSetupController.setReaderType(readerType);
        mSetupController.setConnectionMode(connectionMode);
        mSetupController.setActivityReference(this);

        mIsFirmwareUpdateMode = extras.getBoolean(EXTRA_FIRMWARE_UPDATE_MODE);

        if (getReaderType() == ReaderType.PINPLUS_AIR &&
                getConnectionMode() == ConnectionMode.BLUETOOTH_SMART) {
            if (!mBluetoothHelper.isBTLECapable()) {
                showAirUnsupportedFragment();
                return;
            }
        }

        switch (getConnectionMode()) {
            case BLUETOOTH_SMART:
                startBluetoothSetup();
                break;

            case CABLE:
                startCableSetup();
                break;

            // NOT_SET is resolved here: an Air reader throws. Otherwise Bluetooth is used when
            // Bluetooth LE is available, and cable with the mode intro when it is not.
            case NOT_SET:
                if (getReaderType() == ReaderType.PINPLUS_AIR) {
                    throw new IllegalStateException("NOT_SET not allowed for ReaderType AIR");
                }
                if (mBluetoothHelper.isBTLECapable()) {
                    mSetupController.setConnectionMode(ConnectionMode.BLUETOOTH_SMART);
                    startBluetoothSetup();
                } else {
                    mSetupController.setConnectionMode(ConnectionMode.CABLE);
                    showIntroForModeSwitch();
                }
                break;

            default:
                throw new IllegalArgumentException("Illegal Argument: ConnectionMode " + getConnectionMode());
        }
    }

    /**
     * Reports RESULT_OK, posts the flow log and ends through cleanAndFinish. Outside checkout, the
     * device is forgotten here and again in the abort callback.
     */
    public void onSetupSuccessful() {
        setResult(RESULT_OK);

        if(!isCalledFromCheckout()) {
            mSetupController.forgetDevice();
        }

        buildAndPostReaderSetupFlowLog();
        cleanAndFinish();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Restarts a scan that onStop aborted while the screen was in the background.
        if (mWentToBackgroundDuringScanning) {
            mWentToBackgroundDuringScanning = false;
            startScan();
        }
    }

    /**
     * Only a running Bluetooth scan is aborted. Once the abort completes, it is flagged for
     * onStart to restart.
     */
    @Override
    public void onStop() {
        super.onStop();
        CoreState.getBus().unregister(this);
        if (mIsScanRunning) {
            mSetupController.abortBtScan(new PinPlusBTSmartDiscoveryController.ScanAbortListener() {
                @Override
                public void onScanAborted() {
                    mIsScanRunning = false;
                    mWentToBackgroundDuringScanning = true;
                }
            });
        }
    }

    public void resetFragmentCounter() {
        mFragmentIndex = 0;
    }

    /**
     * If the firmware is already downloaded, it goes straight to the upload with the upload
     * screen, using a block size of 100 for cable. Otherwise it downloads again first.
     */
    public void retryUpdate() {
        if (mPinPlusFirmwareUpdateController.isReadyToUpload()) {
            showSetupFragment(PinPlusFirmwareUploadOngoingFragment.class);
            if (getConnectionMode() == ConnectionMode.CABLE) {
                // use a smaller block size for cable uploads
                mPinPlusFirmwareUpdateController.setLoadFileBlockSize(100);
            }
            mPinPlusFirmwareUpdateController.startFirmwareUpload();
        } else {
            startFirmwareDownload();
        }
    }

    public void setConnectionMode(ConnectionMode connectionMode) {
        mSetupController.setConnectionMode(connectionMode);
    }

    public void setLastScreen(String lastScreen) {
        mLastScreen = lastScreen;
    }

    public void setReaderType(ReaderType readerType) {
        mSetupController.setReaderType(readerType);
    }

    /**
     * Any call, whether with true or false, sets the score to 3.
     */
    public void setWasBluetoothToogled(boolean wasBluetoothToogled) {
        mTroubleShootScore = 3;
        mWasBluetoothToggled = wasBluetoothToogled;
    }

    public void showBtHelpScreen() {
        showSetupFragment(PinPlusBtToggleFragment.class);
    }

    /**
     * Yes only asks the controller to cancel; the cancelled outcome returns as a firmware update
     * result event.
     */
    public void showConfirmCancelFWUpdateDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.sumup_pp_setup_firmware_cancel_sure)
                .setPositiveButton(getResources().getText(R.string.sumup_btn_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPinPlusFirmwareUpdateController.cancelFirmwareUpdate();
                    }
                }).setNegativeButton(getResources().getText(R.string.sumup_btn_no), null).create().show();
    }

    /**
     * Each time the screen is actually shown it counts as one connection attempt for the log; a
     * retry while it is already current counts nothing.
     */
    public void showConnectingFragment() {
        Fragment currentFragment = getCurrentFragment();

        if (currentFragment != null && currentFragment.getClass().equals(PinPlusConnectFragment.class)) {
            // on retry check connection fragment is already displayed, so return
            return;
        }

        showSetupFragment(PinPlusConnectFragment.class);

        mConnectionAttemptCount++;
    }

    public void showPinPlusMoreHelp() {
        showSetupFragment(PinPlusBtMoreHelpFragment.class);

        mTroubleShootScore = 5;
    }

    /**
     * Instantiates the fragment by class name with no arguments and fades it in over the current
     * one.
     */
    public void showSetupFragment(Class clazz) {
        Fragment fragment = Fragment.instantiate(this, clazz.getName());
        fadeInFragment(fragment);
    }

    /**
     * The upload screen is shown at once under the download dialog. A failed download is handled
     * as FW_DOWNLOAD_FAILED; a finished download starts the upload, whose result arrives as a
     * PinPlusFirmwareUpdateResultEvent.
     */
    public void startFirmwareDownload() {
        showDialog(DIALOG_DOWNLOADING_FIRMWARE);
        mPinPlusFirmwareUpdateController.startFirmwareDownload(new PinPlusFirmwareUpdateController.OnFirmwareDownloadResult() {
            @Override
            public void onFirmwareDownloadFailed() {
                removeDialog(DIALOG_DOWNLOADING_FIRMWARE);
                onFirmwareUpdateResult(PinPlusResultEvent.Result.FW_DOWNLOAD_FAILED);
            }

            @Override
            public void onFirmwareDownloadSucceeded() {
                removeDialog(DIALOG_DOWNLOADING_FIRMWARE);
                mPinPlusFirmwareUpdateController.startFirmwareUpload();
            }
        });

        showSetupFragment(PinPlusFirmwareUploadOngoingFragment.class);
    }

    /**
     * Flips between Bluetooth and cable, and NOT_SET also becomes Bluetooth. Without Bluetooth LE
     * the switch to Bluetooth is refused and the mode stays as it was. Cable mode installs the
     * reader library's hot plug listener and Bluetooth clears it. Counters and the screen index
     * are reset so troubleshooting starts over in the new mode.
     */
    public void switchGmxConnectionMode() {
        ConnectionMode connectionMode = getConnectionMode();
        if (connectionMode == ConnectionMode.BLUETOOTH_SMART) {
            connectionMode = ConnectionMode.CABLE;
        } else {
            connectionMode = ConnectionMode.BLUETOOTH_SMART;
        }

        if (connectionMode == ConnectionMode.BLUETOOTH_SMART && !mBluetoothHelper.isBTLECapable()) {
            Utils.showMessage(this, getString(R.string.sumup_pp_setup_btle_not_available));
            return;
        }

        mSetupController.setConnectionMode(connectionMode);

        if(getConnectionMode() == ConnectionMode.CABLE) {
            mReaderLibManager.installHotPlugListener();
        } else {
            mReaderLibManager.clearHotPlugListener();
        }

        resetFragmentCounter();
        mNumOfConnectionAttempts = 0;
        mNumOfBluetoothScans = 0;

        showIntroForModeSwitch();
    }

}
