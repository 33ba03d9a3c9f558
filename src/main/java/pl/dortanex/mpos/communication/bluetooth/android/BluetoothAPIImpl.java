/*
 * Builds the Bluetooth components for one Android Context at construction and then hands them out.
 * The state manager wraps the system default adapter, the discovery manager is built on that state
 * manager, and a bonding manager is kept for connection providers. Every provider created later
 * shares the same bonding and state managers instead of getting its own.
 */
package pl.dortanex.mpos.communication.bluetooth.android;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dortanex.mpos.communication.bluetooth.android.bonding.BondingManager;
import pl.dortanex.mpos.communication.bluetooth.android.discovery.BluetoothDiscoveryManager;
import pl.dortanex.mpos.communication.bluetooth.android.discovery.BluetoothDiscoveryManagerImpl;
import pl.dortanex.mpos.communication.bluetooth.android.state.BluetoothStateManager;
import pl.dortanex.mpos.communication.bluetooth.android.state.BluetoothStateManagerImpl;
import pl.dortanex.mpos.mobile.payment.api.DeviceConnectionProvider;

public class BluetoothAPIImpl implements BluetoothAPI {
    private static final Logger log = LoggerFactory.getLogger(BluetoothAPIImpl.class);

    private Context myContext;
    private BluetoothStateManager bluetoothStateManager;
    private BluetoothDiscoveryManager bluetoothDiscoveryManager;

    private BondingManager bondingManager;

    @Override
    public BluetoothDiscoveryManager getBluetoothDiscoveryManager() {
        return bluetoothDiscoveryManager;
    }

    @Override
    public BluetoothStateManager getBluetoothStateManager() {
        return bluetoothStateManager;
    }

    public BluetoothAPIImpl(Context myContext) {
        this.myContext = myContext;
        // getDefaultAdapter returns null on hardware without Bluetooth, and the value is passed on
        // to the state manager as it is.
        bluetoothStateManager = new BluetoothStateManagerImpl(this.myContext, BluetoothAdapter.getDefaultAdapter());
        // Must come after the state manager is created, because the discovery manager receives it.
        bluetoothDiscoveryManager = new BluetoothDiscoveryManagerImpl(this.myContext, bluetoothStateManager);

        bondingManager = new BondingManager(this.myContext);
    }

    @Override
    public DeviceConnectionProvider createBluetoothDeviceConnectionProvider() {
        return new BluetoothDeviceConnectionProvider(bondingManager, bluetoothStateManager);
    }
}
