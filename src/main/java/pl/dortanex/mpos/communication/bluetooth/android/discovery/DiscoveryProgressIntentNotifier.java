/*
 * Turns discovery progress into local broadcasts, which LocalBroadcastManager delivers only within
 * this app's process. Listeners match on the three action strings below, and a found device
 * travels as a Parcelable extra.
 */
package pl.dortanex.mpos.communication.bluetooth.android.discovery;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DiscoveryProgressIntentNotifier implements DiscoveryProgressObserver<BluetoothDevice> {
    private Context context;

    public final static String ACTION_DISCOVERY_STARTED = "discovery_started";
    public final static String ACTION_DISCOVERY_FINISHED = "discovery_finished";
    public final static String ACTION_DEVICE_FOUND = "device_found";
    /**
     * Reuses the platform's device extra key, so receivers read the device the same way as from
     * system discovery intents.
     */
    public final static String EXTRA_DEVICE = BluetoothDevice.EXTRA_DEVICE;

    public DiscoveryProgressIntentNotifier(Context context) {
        this.context = context;
    }

    @Override
    public void onDiscoveryStarted() {
        Intent intent = new Intent();
        intent.setAction(ACTION_DISCOVERY_STARTED);
        // The intent names no component, so every local receiver whose filter matches the action
        // receives it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onDiscoveryFinished() {
        Intent intent = new Intent();
        intent.setAction(ACTION_DISCOVERY_FINISHED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onDeviceFound(BluetoothDevice discoveredDevice) {
        Intent intent = new Intent();
        intent.setAction(ACTION_DEVICE_FOUND);
        intent.putExtra(EXTRA_DEVICE, discoveredDevice);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
