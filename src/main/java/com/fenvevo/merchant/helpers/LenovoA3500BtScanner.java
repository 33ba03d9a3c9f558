/*
 * Variant of LegacyBtScanner whose filter also accepts advertisements with no service UUID. An
 * empty list always passes containsAll, so such a device is kept when no address is set and is
 * reported with a null service UUID; when an address is set, the address alone decides.
 */
package com.fenvevo.merchant.helpers;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;

import com.fenvevo.merchant.util.BluetoothUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

@TargetApi(
        value = 18
)
public class LenovoA3500BtScanner extends LegacyBtScanner {

    public LenovoA3500BtScanner(List<UUID> serviceUuids, String addressPrefix) {
        super(serviceUuids, addressPrefix);
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        List<UUID> serviceUUIDs = new ArrayList<>(new HashSet<>(BluetoothUtils.parseUUIDs(scanRecord)));

        if (mPreviousAddress != null) {
            if (mPreviousAddress.equals(device.getAddress())) {
                onNewResult(device, rssi, !serviceUUIDs.isEmpty() ? serviceUUIDs.get(0) : null);
            }
        } else if (mServicesUuids.containsAll(serviceUUIDs)) {
            onNewResult(device, rssi, !serviceUUIDs.isEmpty() ? serviceUUIDs.get(0) : null);
        }
    }
}
