/*
 * Entry point to Bluetooth features: discovery and state managers, plus a factory that creates
 * device connection providers.
 */
package pl.dortanex.mpos.communication.bluetooth.android;

import pl.dortanex.mpos.communication.bluetooth.android.discovery.BluetoothDiscoveryManager;
import pl.dortanex.mpos.communication.bluetooth.android.state.BluetoothStateManager;
import pl.dortanex.mpos.mobile.payment.api.DeviceConnectionProvider;

public interface BluetoothAPI {
    BluetoothDiscoveryManager getBluetoothDiscoveryManager();

    BluetoothStateManager getBluetoothStateManager();

    DeviceConnectionProvider createBluetoothDeviceConnectionProvider();
}
