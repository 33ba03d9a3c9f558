package com.galmelor.poslib.helpers.external;

import android.bluetooth.BluetoothDevice;

/**
 * A beacon found by a Bluetooth scan: the device and the name its advertisement carries. Two
 * containers are the same beacon when their device addresses match.
 */
public class BeaconContainer {

    public final BluetoothDevice bluetoothDevice;

    public final String name;

    public BeaconContainer(BluetoothDevice bluetoothDevice, String name) {
        this.bluetoothDevice = bluetoothDevice;
        this.name = name;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BeaconContainer
                && bluetoothDevice.getAddress().equals(((BeaconContainer) o).bluetoothDevice.getAddress());
    }

    @Override
    public int hashCode() {
        return bluetoothDevice.getAddress().hashCode();
    }
}
