/*
 * Changes the Bluetooth adapter state through BluetoothHelper and calls back once the adapter
 * reports STATE_ON, using receivers registered on the shared context from CoreState.
 * toggleBluetooth turns the adapter off and then on again, or only on when it was off;
 * turnBluetoothOn only turns it on. Both call the callback at once when no broadcast is expected.
 */
package com.fenvevo.merchant.helpers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.fenvevo.merchant.CoreState;

/**
 * Helpers that wait for ACTION_STATE_CHANGED broadcasts; each call that has a change to wait for
 * registers its own receiver, which removes itself once Bluetooth is on.
 */
public class BluetoothStateChangeHelper {

    /**
     * The handler is bound to the calling thread, which therefore needs a Looper; it is used only
     * to delay re-enabling.
     */
    public static void toggleBluetooth(@NonNull final BluetoothHelper bluetoothHelper, final Callback callback) {

        final Handler handler = new Handler();

        boolean requested;
        // When Bluetooth starts off, only enabling is requested and the receiver then just waits
        // for STATE_ON.
        if (bluetoothHelper.isBluetoothEnabled()) {
            requested = bluetoothHelper.disableBluetooth();
        } else {
            requested = bluetoothHelper.enableBluetooth();
        }
        if (!requested) {
            // The change was refused or Bluetooth is absent, so no state broadcast will follow.
            callback.onComplete();
            return;
        }

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            // Waits 1000 ms after STATE_OFF before asking to enable again; the
                            // receiver stays registered until STATE_ON arrives.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bluetoothHelper.enableBluetooth();
                                }
                            }, 1000l);
                            break;
                        case BluetoothAdapter.STATE_ON:
                            try {
                                // Unregistering before the callback keeps later broadcasts from
                                // calling it again; the exception is swallowed in case the
                                // receiver is already gone.
                                CoreState.Instance().getContext().unregisterReceiver(this);
                            } catch (IllegalArgumentException e) {
                                // we are lucky because we don't care
                            }
                            callback.onComplete();
                            break;
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        CoreState.Instance().getContext().registerReceiver(receiver, filter);
    }

    /**
     * Completes at once when Bluetooth is already on or enabling is refused; otherwise it
     * completes on the first STATE_ON broadcast.
     */
    public static void turnBluetoothOn(@NonNull final BluetoothHelper bluetoothHelper, final Callback callback) {

        if (bluetoothHelper.isBluetoothEnabled()) {
            callback.onComplete();
            return;
        } else if (!bluetoothHelper.enableBluetooth()) {
            // Enabling was refused or Bluetooth is absent, so no STATE_ON broadcast will follow.
            callback.onComplete();
            return;
        }

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            try {
                                CoreState.Instance().getContext().unregisterReceiver(this);
                            } catch (IllegalArgumentException e) {
                                // we are lucky because we don't care
                            }
                            callback.onComplete();
                            break;
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        CoreState.Instance().getContext().registerReceiver(receiver, filter);
    }

    /**
     * Called once per request, either immediately on the calling thread or from the receiver on
     * the main thread.
     */
    public interface Callback {

        void onComplete();
    }
}
