package com.galmelor.poslib.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.btwiz.library.BTSocket;
import com.btwiz.library.BTWiz;

import java.io.IOException;

/**
 * Blocking Bluetooth helpers for the serial (SPP) printers, scanners and card readers: switch the
 * adapter on, find a device by its address, open a socket to it.
 */
@SuppressLint("MissingPermission")
public class PBBTUtils {

    public static final String TAG = PBBTUtils.class.getSimpleName();

    /**
     * Switches Bluetooth on when the device has it and it is off.
     */
    public static void enableBTWiz(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
    }

    /**
     * The device with that address, or null when there is no adapter or the address is not a
     * Bluetooth address.
     */
    public static BluetoothDevice syncLookup(String address, Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        return adapter.getRemoteDevice(address);
    }

    /**
     * An open serial socket to the device, or null when it cannot be connected.
     */
    public static BTSocket syncConnect(BluetoothDevice device, Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        BluetoothSocket socket = null;
        try {
            socket = device.createRfcommSocketToServiceRecord(BTWiz.DEFAULT_SPP_UUID);
            socket.connect();
            return new BTSocket(socket, true);
        } catch (IOException e) {
            Log.e(TAG, "unable to connect to " + device.getAddress(), e);
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException closing) {
                    Log.w(TAG, closing.toString());
                }
            }
            return null;
        }
    }
}
