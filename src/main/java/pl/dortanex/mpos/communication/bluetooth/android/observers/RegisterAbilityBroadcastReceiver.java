/*
 * Broadcast receiver that registers and unregisters itself with a context and tracks its own
 * state, so repeated calls in either direction do nothing extra.
 */
package pl.dortanex.mpos.communication.bluetooth.android.observers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RegisterAbilityBroadcastReceiver extends BroadcastReceiver {
    private static final Logger log = LoggerFactory.getLogger(RegisterAbilityBroadcastReceiver.class);

    public abstract IntentFilter getIntentFilter();

    /**
     * Volatile so that isRegistered sees the latest value without taking the lock.
     */
    private volatile boolean registered = false;

    public boolean isRegistered() {
        return registered;
    }

    synchronized public void registerSelf(Context context) {
        if (registered) {
            return;
        }
        log.debug("Registered receiver");
        context.registerReceiver(this, getIntentFilter());
        // Set only after registerReceiver returns, so a failed registration leaves the flag false.
        registered = true;
    }

    synchronized public void unregisterSelf(Context context) {
        // Returning early avoids the IllegalArgumentException that unregisterReceiver throws for a
        // receiver that is not registered.
        if (!registered) {
            return;
        }
        log.debug("Unregistered receiver");
        context.unregisterReceiver(this);
        registered = false;
    }
}
