/*
 * Callback that receives each bonding state change together with the affected Bluetooth device.
 */
package pl.dortanex.mpos.communication.bluetooth.android.bonding;

import android.bluetooth.BluetoothDevice;

public interface BondingObserver {
    void notifyStateChanged(BondingState bondingState, BluetoothDevice device);
}
