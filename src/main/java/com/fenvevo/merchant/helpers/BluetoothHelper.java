/*
 * Wraps the device's default Bluetooth adapter and the package manager's feature flags so callers
 * get false, null, an empty set or an error value instead of a failure when Bluetooth is missing.
 * Each method fetches the adapter again through BluetoothAdapter.getDefaultAdapter(), so the only
 * stored state is the injected Context used for feature checks. Address lookups, bond checks and
 * the address form of removeBond all search getBondedDevices, so they only see devices already
 * paired with this one.
 */
package com.fenvevo.merchant.helpers;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvevo.android.logging.Log;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;

import javax.inject.Inject;

/**
 * Provides an interface to the Bluetooth functionality of the Android device.
 */
public class BluetoothHelper {

    /**
     * Used only to reach the PackageManager for the Bluetooth and Bluetooth LE feature checks.
     */
    private final Context mContext;


    @Inject
    public BluetoothHelper(Context context) {
        mContext = context;
    }

    /**
     * Returns false both when there is no adapter and when the adapter declines to cancel, so only
     * the warning log tells the two cases apart.
     */
    public boolean cancelDiscovery() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Log.w("Device supports Bluetooth, but no adapter is available. Stopping discovery failed.");
            return false;
        }
        return bluetoothAdapter.cancelDiscovery();
    }

    /**
     * ERROR covers both a null device and the adapter declining to start bonding.
     */
    public enum CreateBondResult {
        SUCCESSFUL, ERROR
    }

    /**
     * @throws IllegalStateException if no local {@link BluetoothAdapter} can be found.
     */
    public CreateBondResult createBond(@NonNull String address) {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // getRemoteDevice gives a device object for any well-formed address, paired or not,
            // and throws IllegalArgumentException for a malformed one.
            final BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(address);
            return createBond(remoteDevice);
        }
        throw new IllegalStateException("createBond was called but no BluetoothAdapter was found");
    }

    public boolean disableBluetooth() {
        // The feature flag is checked before the adapter, so the warning below is logged only when
        // the feature is declared but getDefaultAdapter still returns null.
        if (!isBTCapable()) {
            return false;
        }
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Log.w("Device supports Bluetooth, but no adapter is available. Disabling Bluetooth impossible.");
            return false;
        }
        return bluetoothAdapter.disable();
    }

    public boolean enableBluetooth() {
        if (!isBTCapable()) {
            return false;
        }
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Log.w("Device supports Bluetooth, but no adapter is available. Enabling Bluetooth impossible.");
            return false;
        }
        return bluetoothAdapter.enable();
    }

    /**
     * Searches only bonded devices, so an address that is in range but unpaired gives null;
     * matching uses String.equals, so it is exact and case-sensitive.
     */
    @Nullable
    public BluetoothDevice getBluetoothDeviceByAddress(@Nullable String btAddress) {
        if (btAddress == null) {
            return null;
        }
        Set<BluetoothDevice> bluetoothDevices = getBondedDevices();
        for (BluetoothDevice device : bluetoothDevices) {
            if (device.getAddress().equals(btAddress)) {
                return device;
            }
        }
        return null;
    }

    @NonNull
    public Set<BluetoothDevice> getBondedDevices() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // An empty set keeps callers' loops working when there is no adapter.
            return Collections.emptySet();
        }
        return bluetoothAdapter.getBondedDevices();
    }

    public boolean isBTCapable() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean isBTLECapable() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothEnabled() {
        if (!isBTCapable()) {
            return false;
        }
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Log.w(
                    "Device supports Bluetooth, but no adapter is available. Handling like Bluetooth is not available.");
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    /**
     * True only for the address of a bonded device; a null or unknown address gives false.
     */
    public boolean isBondedDevice(@Nullable String btAddress) {
        BluetoothDevice device = getBluetoothDeviceByAddress(btAddress);
        return device != null;
    }

    public boolean isDiscovering() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Log.w("Device supports Bluetooth, but no adapter is available. Assuming discovery is not running.");
            return false;
        }
        return bluetoothAdapter.isDiscovering();
    }

    /**
     * An unknown or null address resolves to null, which makes the device overload return without
     * doing anything.
     */
    public void removeBond(@Nullable String btAddress) {
        removeBond(getBluetoothDeviceByAddress(btAddress));
    }

    /**
     * Removes the bond with the given device through the hidden removeBond method.
     *
     * @param btDevice BluetoothDevice object
     */
    @SuppressWarnings("unchecked")
    public void removeBond(@Nullable BluetoothDevice btDevice) {
        if (btDevice == null) {
            return;
        }

        // Any failure in the reflective lookup or call is caught and logged, so the caller gets no
        // signal whether the bond was removed.
        try {
            btDevice.getName();
            Method m = BluetoothDevice.class.getMethod("removeBond", (Class[]) null);
            m.invoke(btDevice, (Object[]) null);

        }
        catch (Exception e) {
            Log.e(e.toString());
        }
    }

    /**
     * Accepts the pending pairing for the device; a SecurityException is printed and swallowed, so
     * this call never passes it on.
     */
    public void setPairingConfirmation(@Nullable BluetoothDevice device) {
        if (device == null) {
            return;
        }

        try {
            device.setPairingConfirmation(true);
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public boolean startDiscovery() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Log.w("Device supports Bluetooth, but no adapter is available. Starting discovery failed.");
            return false;
        }
        return bluetoothAdapter.startDiscovery();
    }

    @NonNull
    public CreateBondResult createBond(@Nullable BluetoothDevice device) {
        if (device == null) {
            return CreateBondResult.ERROR;
        }
        boolean success;
        success = device.createBond();
        return success ? CreateBondResult.SUCCESSFUL : CreateBondResult.ERROR;
    }
}
