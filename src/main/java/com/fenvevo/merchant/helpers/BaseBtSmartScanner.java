/*
 * Runs a Bluetooth LE scan in bursts and reports the devices found, leaving the actual radio start
 * and stop to subclasses. startScan, on the main thread, creates a worker HandlerThread that runs
 * start(), receives each result as a message and runs stop(). A main-thread timeout ends each
 * burst after SCAN_PERIOD, with this object as the stop listener. If nothing was found and the
 * scan was not aborted, another burst starts, up to MAX_SCAN_ATTEMPTS; otherwise the sorted
 * devices go to the callback once and the state resets. Turning Bluetooth off aborts the scan
 * through a receiver registered for each burst.
 */
package com.fenvevo.merchant.helpers;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public abstract class BaseBtSmartScanner implements Handler.Callback, BtSmartScanner, BtSmartScanner.ScanStopListener {

    /**
     * Message ids handled on the worker thread; translateMessage throws for any other id.
     */
    private static final int MSG_START = 1;
    private static final int MSG_NEW_RESULT = 2;
    private static final int MSG_STOP = 3;

    /**
     * Results with RSSI below this many dBm are dropped; -85 itself is kept.
     */
    private static final int RSSI_THRESHOLD = -85;

    /**
     * Length of one scan burst in milliseconds before the timeout stops it.
     */
    private static final int SCAN_PERIOD = 3000;

    /**
     * Number of bursts one startScan request may run before an empty result is reported.
     */
    private static final int MAX_SCAN_ATTEMPTS = 5;

    /**
     * Devices gathered across all bursts of one request; the set drops duplicates by the device
     * type's equality and is cleared only when results are delivered.
     */
    private final Set<ScannedPinPlusBluetoothDevice> mDevices = new HashSet<>();
    /**
     * Set by startScan and cleared after results are delivered; onScanStopped does nothing while
     * it is null.
     */
    protected Callback mCallback;
    private Handler mHandler;
    private Handler mTimeoutHandler;
    private ScanStopListener mScanStopListener;

    private HandlerThread mHandlerThread;
    protected BluetoothAdapter mBluetoothAdapter;
    /**
     * True from startScan until stopScan; onNewResult and the timeout both check it.
     */
    private boolean mIsScanning;
    /**
     * Set by abortScan so that onScanStopped delivers results instead of starting another burst;
     * reset by each startScan.
     */
    private boolean mIsAborted;
    /**
     * Bursts finished in the current request; reset to zero when results are delivered.
     */
    private int mScanCount;
    protected List<UUID> mServicesUuids;
    /**
     * When non-null, subclasses accept only the device with exactly this address.
     */
    protected String mPreviousAddress;
    private BluetoothReceiver mBluetoothReceiver;

    /**
     * The adapter can be null; subclasses check for that in start and stop.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public BaseBtSmartScanner(List<UUID> servicesUuids, String addressPrefix) {
        mServicesUuids = servicesUuids;
        mPreviousAddress = addressPrefix;
        final BluetoothManager btMgr = (BluetoothManager) CoreState.Instance().getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = btMgr.getAdapter();
    }

    private void ensureMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Must be called from main thread");
        }
    }

    /**
     * Runs on the worker thread; results missing a name or an address are logged and discarded.
     */
    private void handleNewResult(final ScannedPinPlusBluetoothDevice device) {
        if (device.getName() == null || device.getAddress() == null) {
            Log.e("Device information incomplete");
            return;
        }

        // weak signals are ignored
        if (device.getRssi() < RSSI_THRESHOLD) {
            return;
        }
        // devices already seen are ignored by the set
        mDevices.add(device);
    }

    /**
     * Runs on the worker thread as the last step of a burst: it drops pending messages and the
     * timeout, stops the radio scan, then quits the worker looper. The listener is called on the
     * main thread because startScan and stopScan require it and onScanStopped may call startScan
     * for the next burst.
     */
    private synchronized void handleStop() {
        mTimeoutHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mTimeoutHandler = null;
        stop();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mScanStopListener.onScanStopped();
                mScanStopListener = null;
            }
        });
        mHandlerThread.quit();
        mHandlerThread = null;
    }

    /**
     * The timeout handler was created on the main thread in startScan, so this runnable and its
     * stopScan call run there; a burst already stopped by other means is left alone.
     */
    private void installTimeout() {
        mTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsScanning) {
                    stopScan(BaseBtSmartScanner.this);
                }
            }
        }, SCAN_PERIOD);
    }

    private String translateMessage(int id) {
        switch (id) {
            case MSG_START:
                return "MSG_START";
            case MSG_NEW_RESULT:
                return "MSG_NEW_RESULT";
            case MSG_STOP:
                return "MSG_STOP";
            default:
                throw new IllegalStateException("unknown message: " + id);
        }
    }

    /**
     * Ends the current burst and marks the request aborted, so what has been found so far is
     * delivered without a retry.
     */
    public void abortScan() {
        mIsAborted = true;
        stopScan(this);
    }

    @Override
    public boolean handleMessage(Message msg) {

        // throws for unknown message ids
        translateMessage(msg.what);
        switch (msg.what) {
            case MSG_START:
                start();
                return true;
            case MSG_NEW_RESULT:
                handleNewResult((ScannedPinPlusBluetoothDevice) msg.obj);
                return true;
            case MSG_STOP:
                handleStop();
                return true;
            default:
                return false;
        }
    }


    /**
     * Called by subclasses from the scan callback; results that arrive after stopScan are dropped,
     * and the rest are passed to the worker thread so every addition to mDevices happens there.
     */
    public void onNewResult(BluetoothDevice device, int rssi, final UUID serviceUUID) {
        if (mIsScanning) {
            ScannedPinPlusBluetoothDevice foundDevice = new ScannedPinPlusBluetoothDevice(device.getName(), device.getAddress(), serviceUUID, rssi);
            mHandler.obtainMessage(MSG_NEW_RESULT, foundDevice).sendToTarget();
        }
    }

    /**
     * Main-thread step after each burst. With no devices and no abort, bursts 1 to 4 each restart
     * the scan; after burst 5 mScanCount equals MAX_SCAN_ATTEMPTS and an empty list is delivered.
     * Clearing the callback means a further stop notification without a new startScan is ignored.
     */
    @Override
    public void onScanStopped() {
        if (mCallback != null) {

            mScanCount++;
            if (!mIsAborted && mDevices.isEmpty() && mScanCount != MAX_SCAN_ATTEMPTS) {
                startScan(mCallback);
            } else {
                ArrayList<ScannedPinPlusBluetoothDevice> result = new ArrayList<>(mDevices);
                Collections.sort(result);
                mCallback.onScanResult(result);
                mCallback = null;
                mScanCount = 0;
                mDevices.clear();
            }
        }
    }

    /**
     * Registered by startScan and removed by stopScan, so each burst pairs one registration with
     * one removal.
     */
    public void registerBluetoothReceiver() {
        mBluetoothReceiver = new BluetoothReceiver();
        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        CoreState.Instance().getContext().registerReceiver(mBluetoothReceiver, filter);
    }

    /**
     * Must be called on the main thread; a call while a burst is running is ignored along with its
     * callback. The worker thread, the timeout handler and the receiver are created fresh for each
     * burst, and MSG_START is queued last so start() runs on the worker only after setup.
     */
    @Override
    public synchronized void startScan(Callback callback) {
        ensureMainThread();

        if (mIsScanning) {
            Log.w("Scanning already in progress");
            return;
        }

        mIsScanning = true;
        mCallback = callback;
        mHandlerThread = new HandlerThread("BT-Scanner");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), this);
        mTimeoutHandler = new Handler();
        mIsAborted = false;
        installTimeout();
        registerBluetoothReceiver();
        mHandler.obtainMessage(MSG_START, callback).sendToTarget();
    }

    /**
     * Ends the current burst and always notifies the listener: at once when already stopped or
     * when the worker thread is gone, otherwise from handleStop via the main thread.
     */
    @Override
    public synchronized void stopScan(ScanStopListener listener) {
        ensureMainThread();
        if (!mIsScanning) {
            Log.w("Scanning already stopped");
            listener.onScanStopped();
            return;
        }

        mIsScanning = false;
        mScanStopListener = listener;
        unregisterBluetoothReceiver();

        // With no live worker thread MSG_STOP could never be handled, so the listener is told at
        // once and stop() is not called.
        if (mHandlerThread == null || !mHandlerThread.isAlive()) {
            Log.e("BT-Scanner randomly died");
            listener.onScanStopped();
            return;
        }

        mHandler.obtainMessage(MSG_STOP).sendToTarget();
    }

    public void unregisterBluetoothReceiver() {
        CoreState.Instance().getContext().unregisterReceiver(mBluetoothReceiver);
        mBluetoothReceiver = null;
    }

    public abstract void start();

    public abstract void stop();

    /**
     * Aborts the scan when the adapter turns off or begins turning off; other states are ignored.
     */
    public class BluetoothReceiver extends BroadcastReceiver {

        private BluetoothReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        abortScan();
                        break;
                }
            }
        }
    }
}
