/*
 * Ties a broadcast receiver's registration to the observer set. Adding any observer registers the
 * receiver, and the receiver is unregistered once the set becomes empty or is cleared.
 */
package pl.dortanex.mpos.communication.bluetooth.android.observers;

import android.content.Context;

public abstract class ObservableBroadcastReceiverController
        <K extends RegisterAbilityBroadcastReceiver, L> extends
        ObservableController<L> {

    public K receiver;
    public Context context;

    public abstract K createReceiverInstance();

    public K getReceiver() {
        return receiver;
    }

    public ObservableBroadcastReceiverController(Context context) {
        this.context = context;
        // Runs during construction after context is set but before subclass field initializers
        // run, so implementations should rely only on context.
        this.receiver = createReceiverInstance();
    }

    @Override
    public synchronized void addStateObserver(L o) {
        // registerSelf ignores repeated calls, so every add can call it even when the receiver is
        // already registered.
        super.addStateObserver(o);
        receiver.registerSelf(context);
    }

    @Override
    public synchronized void removeStateObserver(L o) {
        super.removeStateObserver(o);
        // The receiver is unregistered only when the last observer has been removed.
        if(observers.isEmpty()) {
            receiver.unregisterSelf(context);
        }
    }

    @Override
    public synchronized void removeAllStateObservers() {
        super.removeAllStateObservers();
        receiver.unregisterSelf(context);
    }
}
