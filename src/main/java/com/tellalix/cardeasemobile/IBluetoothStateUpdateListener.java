package com.tellalix.cardeasemobile;

/** Told when Bluetooth is switched on or off. */
public interface IBluetoothStateUpdateListener {

    enum BluetoothState {
        PoweredOn,
        PoweredOff
    }

    void bluetoothStateUpdate(BluetoothState state);
}
