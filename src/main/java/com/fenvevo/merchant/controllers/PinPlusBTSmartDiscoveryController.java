/*
 * Runs one shared Bluetooth Smart scan for PIN+ readers and turns its results into a bus event.
 * startScan picks the service UUID list by reader type, resets both result lists and hands the
 * scan to a scanner built by the injected factory, with this object as the callback. onScanResult
 * splits devices by whether they report a service UUID, then the lists are sorted and reported. A
 * scan requested while another runs first stops the old one and restarts from the stop callback.
 * When the Bluetooth stack is flagged broken and no UUID-matched device was seen, the first
 * unknown device after sorting is stored as the reader address and detection starts directly
 * instead.
 */
package com.fenvevo.merchant.controllers;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import androidx.annotation.Nullable;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.BtSmartScannerFactory;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Network.rpcActions.rpcActionLog;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.events.PinPlusBluetoothScanResultEvent;
import com.fenvevo.merchant.helpers.BluetoothHelper;
import com.fenvevo.merchant.helpers.BtSmartScanner;
import com.fenvevo.merchant.helpers.ScannedPinPlusBluetoothDevice;
import com.fenvevo.merchant.helpers.ScannedUnkownBTDevice;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.util.BluetoothUtils;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;
import com.fenvevo.readerlib.pinplus.transport.BtSmartAirTransport;
import com.fenvevo.readerlib.pinplus.transport.BtSmartGmxTransport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PinPlusBTSmartDiscoveryController implements BtSmartScanner.Callback {

    /**
     * Created lazily by getInstance; abortScan reads it directly and treats null as no scan ever
     * having been started.
     */
    private static PinPlusBTSmartDiscoveryController sInstance;

    private List<UUID> mServiceUuids;

    /**
     * True from startScan until onScanResult or the scanner's stop callback; startScan checks it
     * to avoid running two scanners at once.
     */
    private boolean mIsScanRunning;

    /**
     * Replaced on every startScan, so stopScan always acts on the latest scanner; abortScan only
     * reaches stopScan while a scan is running, so the field is set by then.
     */
    private BtSmartScanner mBtSmartScanner;

    /**
     * Devices that reported a service UUID; recreated on each startScan and sorted in place before
     * reporting.
     */
    private ArrayList<ScannedPinPlusBluetoothDevice> mMeasuredDevices;

    /**
     * Devices without a service UUID, kept free of duplicates by equals; only consulted when
     * Bluetooth is flagged broken.
     */
    private ArrayList<ScannedUnkownBTDevice> mMeasuredUnknownDevices;

    private ReaderType mReaderType;

    /**
     * Passed to the scanner factory together with the UUIDs; null when the one-argument startScan
     * is used.
     */
    private String mPreviousAddress;

    @Inject
    ReaderLibManager mReaderLibManager;

    @Inject
    EventTracker mTracker;

    @Inject
    BluetoothHelper mBluetoothHelper;

    @Inject
    BtSmartScannerFactory mBtSmartScannerFactory;

    private PinPlusBTSmartDiscoveryController() {
        CoreState.Instance().inject(this);
    }

    public static synchronized PinPlusBTSmartDiscoveryController getInstance() {
        if (sInstance == null) {
            sInstance = new PinPlusBTSmartDiscoveryController();
        }
        return sInstance;
    }

    /**
     * Static so callers can abort without creating the singleton. With no instance or no running
     * scan the listener fires at once; otherwise it fires only after the scanner confirms the
     * stop. A null listener is allowed in every branch.
     */
    public static void abortScan(@Nullable ScanAbortListener scanAbortListener) {
        PinPlusBTSmartDiscoveryController instance = sInstance;
        if (instance == null) {
            if (scanAbortListener != null) {
                scanAbortListener.onScanAborted();
            }
            return;
        }

        if (instance.mIsScanRunning) {
            instance.stopScan(scanAbortListener);
        } else {
            if (scanAbortListener != null) {
                scanAbortListener.onScanAborted();
            }
        }
    }

    @Override
    public void onScanResult(List<ScannedPinPlusBluetoothDevice> scannedPinPlusBluetoothDevices) {
        // Cleared before processing; finishScan clears it again just before the result is posted.
        mIsScanRunning = false;
        for (ScannedPinPlusBluetoothDevice mDevice : scannedPinPlusBluetoothDevices) {
            // A device with no service UUID is kept only by address and RSSI in the unknown list.
            if (mDevice.getServiceUUID() != null) {
                addDeviceToList(mDevice);
            } else {
                addDeviceToUnknownList(new ScannedUnkownBTDevice(mDevice.getAddress(), mDevice.getRssi()));
            }
        }
        finishScan();
    }

    /**
     * mIsScanRunning stays true until the scanner's stop callback, so a startScan made in between
     * still sees a running scan and queues another stop and restart.
     */
    private void stopScan(final ScanAbortListener scanAbortListener) {
        mBtSmartScanner.stopScan(new BtSmartScanner.ScanStopListener() {
            @Override
            public void onScanStopped() {
                mIsScanRunning = false;
            if (scanAbortListener != null)
                scanAbortListener.onScanAborted();
            }
        });
    }

    public void startScan(ReaderType reader) {
        startScan(reader, null);
    }

    public void startScan(final ReaderType reader, @Nullable final String address) {
        Objects.toString(reader);

        // Overlapping request: log, track and report it, then rerun this method with the same
        // reader and address once the old scan stops; the early return keeps a second scanner from
        // being created meanwhile.
        if (mIsScanRunning) {
            Log.e("Scan is already running, aborting previous scan!");
            mTracker.event("debug", "bt_scan_already_running");
            sendLogToBackend(reader);
            stopScan(new ScanAbortListener() {
                @Override
                public void onScanAborted() {
                    startScan(reader, address);
                }
            });
            return;
        }

        mIsScanRunning = true;
        mPreviousAddress = address;
        mReaderType = reader;

        // Any reader type other than PINPLUS_AIR, including null, gets the GMX UUIDs and the
        // unbonding step.
        if (reader == ReaderType.PINPLUS_AIR) {
            mServiceUuids = BtSmartAirTransport.PINPLUS_AIR_SERVICE_UUIDS;
        } else {
            mServiceUuids = BtSmartGmxTransport.PINPLUS_GMX_SERVICE_UUIDS;
            unbondGmxReaders(); // Only required for the GMX reader
        }

        // Fresh lists per scan, so devices from an earlier scan never carry over into this result.
        mMeasuredDevices = new ArrayList<>();
        mMeasuredUnknownDevices = new ArrayList<>();

        mBtSmartScanner = mBtSmartScannerFactory.create(mServiceUuids, mPreviousAddress);
        mBtSmartScanner.startScan(this);
    }

    /**
     * Removes the bond of every paired device whose name starts with "Pin+"; devices with a null
     * name are skipped.
     */
    private void unbondGmxReaders() {
        Set<BluetoothDevice> devicePairings = mBluetoothHelper.getBondedDevices();
        for (BluetoothDevice device : devicePairings) {
            if (device.getName() != null && device.getName().startsWith("Pin+")) {
                device.getName();
                mBluetoothHelper.removeBond(device);
            }
        }
    }

    private synchronized void addDeviceToList(ScannedPinPlusBluetoothDevice mDevice) {
        mMeasuredDevices.add(mDevice);
    }

    /**
     * Duplicates are decided by ScannedUnkownBTDevice.equals, so a repeated address and RSSI pair
     * is only stored once.
     */
    private synchronized void addDeviceToUnknownList(ScannedUnkownBTDevice device) {
        if (!mMeasuredUnknownDevices.contains(device)) {
            device.getAddress();
            mMeasuredUnknownDevices.add(device);
        }
    }

    private void finishScan() {
        mIsScanRunning = false;
        sendResults();
    }

    /**
     * Requires a prior startScan, since the lists are created there. Known devices are sorted by
     * their natural order before either reporting path.
     */
    public void sendResults() {
        Collections.sort(mMeasuredDevices);
        if (BluetoothUtils.isBTBroken()) {
            handleBrokenBT();
        } else {
            reportScanResult(mMeasuredDevices);
        }
    }

    /**
     * Three outcomes: known devices are reported as usual; else the first unknown device after
     * sorting is saved for the reader type and detection starts with no scan event posted; else
     * the empty list is reported. For a type other than GMX or AIR nothing is saved but detection
     * still starts.
     */
    private void handleBrokenBT() {
        if (!mMeasuredDevices.isEmpty()) {
            // We already have a device with the service UUID
            reportScanResult(mMeasuredDevices);
        } else {
            if (!mMeasuredUnknownDevices.isEmpty()) {
                Collections.sort(mMeasuredUnknownDevices);
                if (mReaderType == ReaderType.PINPLUS_GMX) {
                    CoreState.Instance().getUserPreferences()
                            .setPinPlusGmxBtSmartAddress(mMeasuredUnknownDevices.get(0).getAddress());
                } else if (mReaderType == ReaderType.PINPLUS_AIR) {
                    CoreState.Instance().getUserPreferences()
                            .setPinPlusAirBtSmartAddress(mMeasuredUnknownDevices.get(0).getAddress());
                }
                mReaderLibManager.detectCardReader(mReaderType, ConnectionMode.BLUETOOTH_SMART);
            } else {
                reportScanResult(mMeasuredDevices); // Empty list of devices with unknown or known service UUID
            }
        }
    }

    /**
     * Subscribers learn of the result only through this bus event.
     */
    private void reportScanResult(ArrayList<ScannedPinPlusBluetoothDevice> devices) {
        Objects.toString(devices);
        CoreState.getBus().post(new PinPlusBluetoothScanResultEvent(devices));
    }

    /**
     * The JSON key matches the tracking event name and the value is the reader type; a
     * JSONException is only printed, so the scan restart in startScan still goes ahead.
     */
    private void sendLogToBackend(ReaderType reader) {
        try {
            JSONObject logExtras = new JSONObject();
            logExtras.put("bt_scan_already_running", reader.toString());
            rpcManager.Instance().postAction(new rpcActionLog(logExtras));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called either synchronously from abortScan or later from the scanner's stop callback.
     */
    public interface ScanAbortListener {
        void onScanAborted();
    }
}
