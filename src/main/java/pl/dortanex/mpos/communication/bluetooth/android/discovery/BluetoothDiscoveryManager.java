/*
 * Contract for running one Bluetooth device discovery at a time and for cancelling it, with
 * progress reported as PairedDevice values narrowed by a DeviceFilter.
 */
package pl.dortanex.mpos.communication.bluetooth.android.discovery;

import pl.dortanex.mpos.communication.bluetooth.android.exception.BluetoothException;
import pl.dortanex.mpos.mobile.payment.api.DeviceFilter;
import pl.dortanex.mpos.mobile.payment.api.PairedDevice;

public interface BluetoothDiscoveryManager {
    /**
     * Preconditions are reported by throwing rather than by a return value, and all three listed
     * exceptions are unchecked.
     */
    void startDiscovery(DeviceFilter deviceFilter, DiscoveryProgressObserver<PairedDevice> observer)
            throws IllegalStateException, BluetoothException, SecurityException;

    void cancelDiscovery();
}
