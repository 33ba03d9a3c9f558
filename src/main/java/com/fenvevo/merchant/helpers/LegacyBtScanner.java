/*
 * Scans with the older BluetoothAdapter LE callback API and filters each advertisement before
 * passing it to the base class. A result is kept only if its scan record lists at least one
 * service UUID and either its address equals the one given at construction or, when none was
 * given, every advertised UUID is among the accepted services.
 */
package com.fenvevo.merchant.helpers;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.util.BluetoothUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

@TargetApi(
        value = 18
)
public class LegacyBtScanner extends BaseBtSmartScanner implements BluetoothAdapter.LeScanCallback {

    public LegacyBtScanner(List<UUID> serviceUuids, String addressPrefix) {
        super(serviceUuids, addressPrefix);
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Duplicate UUIDs are removed through a HashSet, so which UUID is reported as the first
        // one does not follow the record order.
        List<UUID> serviceUUIDs = new ArrayList<>(new HashSet<>(BluetoothUtils.parseUUIDs(scanRecord)));
        if (serviceUUIDs.size() > 0) {
            if (mPreviousAddress != null) {
                if (mPreviousAddress.equals(device.getAddress())) {
                    onNewResult(device, rssi, serviceUUIDs.get(0));
                }
            } else if (mServicesUuids.containsAll(serviceUUIDs)) {
                onNewResult(device, rssi, serviceUUIDs.get(0));
            }
        }
    }

    @Override
    public void start() {
        // A missing adapter is only logged, so the base class still runs its timeout and retries
        // as if a scan were running.
        if (mBluetoothAdapter == null) {
            Log.w("Device supports Bluetooth, but no adapter is available. Handling like scan is started.");
        } else {
            mBluetoothAdapter.startLeScan(this);
        }
    }

    @Override
    public void stop() {
        if (mBluetoothAdapter == null) {
            Log.w("Device supports Bluetooth, but no adapter is available. Handling like scan is stopped.");
        } else {
            mBluetoothAdapter.stopLeScan(this);
        }
    }
}
