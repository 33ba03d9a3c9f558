/*
 * Gets a Bluetooth profile proxy and hands it, with a stored device name, to a callback. request
 * registers this object as the listener with getProfileProxy and records the profile id and name.
 * onServiceConnected forwards the proxy when it arrives, and disconnects are ignored.
 */
package com.normeza;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

public class BluetoothProfileRequester implements BluetoothProfile.ServiceListener {

    public int profileType;
    public String deviceName;

    public static interface Callback {

        public void onProfileProxyReceived(BluetoothProfile proxy, String deviceName);

    }

    public Callback callback;

    /**
     * The callback may be null, in which case received proxies are dropped.
     */
    public BluetoothProfileRequester(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(int profileType, android.bluetooth.BluetoothProfile proxy) {
        // send proxy to callback to process
        if (callback != null) {
            // The switch reads the id stored by request, not the profileType argument. Ids 1
            // through 6 forward the proxy, and any other value, including the default 0, forwards
            // nothing.
            switch (this.profileType) {
                case 1:
                    callback.onProfileProxyReceived(proxy, deviceName);
                    break;
                case 2:
                    callback.onProfileProxyReceived(proxy, deviceName);
                    break;
                case 3:
                    callback.onProfileProxyReceived(proxy, deviceName);
                    break;
                case 4:
                    callback.onProfileProxyReceived(proxy, deviceName);
                    break;
                case 5:
                    callback.onProfileProxyReceived(proxy, deviceName);
                    break;
                case 6:
                    callback.onProfileProxyReceived(proxy, deviceName);
                    break;
            }
        }
    }

    @Override
    public void onServiceDisconnected(int profileType) {
        // nothing to do here
    }

    public void request(Context context, BluetoothAdapter bluetoothAdapter, int profileType, String deviceName) {
        // first request the proxy
        bluetoothAdapter.getProfileProxy(context, this, profileType);
        this.profileType = profileType;
        this.deviceName = deviceName;
    }


}
