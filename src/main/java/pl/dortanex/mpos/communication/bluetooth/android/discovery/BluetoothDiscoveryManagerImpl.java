/*
 * Starts and cancels Bluetooth discovery on the adapter held by a BluetoothStateManager. Each
 * start checks the location permission, the adapter state and whether a scan is already running.
 * It then wraps the caller's observer in a filtering layer and a self-removing layer and adds that
 * wrapper to a shared observer controller before asking the adapter to scan. Progress events reach
 * the caller only through that controller.
 */
package pl.dortanex.mpos.communication.bluetooth.android.discovery;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import pl.dortanex.mpos.communication.bluetooth.android.exception.BluetoothException;
import pl.dortanex.mpos.communication.bluetooth.android.observers.ObservableController;
import pl.dortanex.mpos.communication.bluetooth.android.state.BluetoothStateManager;
import pl.dortanex.mpos.mobile.payment.api.DeviceFilter;
import pl.dortanex.mpos.mobile.payment.api.PairedDevice;

public class BluetoothDiscoveryManagerImpl implements BluetoothDiscoveryManager {
    private BluetoothStateManager bluetoothStateManager;
    private Context context;
    /**
     * Holds observers of raw BluetoothDevice events; the caller's PairedDevice observer joins it
     * only through the wrappers built in startDiscovery.
     */
    private ObservableController<DiscoveryProgressObserver<BluetoothDevice>> observerController;

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothStateManager.getBluetoothAdapter();
    }

    public BluetoothDiscoveryManagerImpl(Context context, BluetoothStateManager bluetoothStateManager) {
        observerController = new DiscoveryObserverController(context);
        this.bluetoothStateManager = bluetoothStateManager;
        this.context = context;
    }

    /**
     * Synchronized so that two callers on this instance cannot both pass the isDiscovering check
     * before either of them starts a scan.
     */
    @Override
    synchronized public void startDiscovery(DeviceFilter deviceFilter,
                                            DiscoveryProgressObserver<PairedDevice> discoveryProgressObserver)
            throws IllegalStateException, BluetoothException, SecurityException {
        assertLocationPermissionGranted(context);
        bluetoothStateManager.assertBluetoothIsEnabled();
        if (getBluetoothAdapter().isDiscovering()) {
            throw new IllegalStateException("Discovery process already in progress");
        }

        SelfRemovingDiscoveryObserver registeredObserver = new SelfRemovingDiscoveryObserver(
                new FilteringDiscoveryObserver(discoveryProgressObserver, deviceFilter),
                observerController
        );

        // Registered before the adapter starts scanning so that events fired as soon as the scan
        // begins are not missed.
        observerController.addStateObserver(registeredObserver);

        // If the adapter refuses to start, the wrapper is removed so that it does not stay
        // registered for a scan that never ran.
        if (!getBluetoothAdapter().startDiscovery()) {
            observerController.removeStateObserver(registeredObserver);
            throw new BluetoothException("Could not start discovery");
        }
    }

    @Override
    public void cancelDiscovery() {
        // Only asks the adapter to stop scanning; no observer is removed here.
        getBluetoothAdapter().cancelDiscovery();
    }

    private static void assertLocationPermissionGranted(Context context) throws SecurityException {
        // The runtime location permission is checked only from API level 23 (M) upward; older
        // versions pass without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Need permission: " + Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }
}
