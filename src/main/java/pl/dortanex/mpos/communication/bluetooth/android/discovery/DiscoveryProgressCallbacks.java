/*
 * Forwards discovery progress events to up to three EventCallback instances. The callbacks are
 * held through weak references, so this adapter does not keep them alive. Callbacks passed as
 * null, or already garbage-collected, are skipped without error.
 */
package pl.dortanex.mpos.communication.bluetooth.android.discovery;

import java.lang.ref.WeakReference;

import pl.dortanex.miura.sdk.util.EventCallback;
import pl.dortanex.mpos.mobile.payment.api.PairedDevice;

public class DiscoveryProgressCallbacks implements DiscoveryProgressObserver<PairedDevice> {
    private WeakReference<EventCallback<Void>> weakDiscoveryStarted;
    private WeakReference<EventCallback<Void>> weakDiscoveryFinished;
    private WeakReference<EventCallback<PairedDevice>> weakDeviceFound;

    public DiscoveryProgressCallbacks(
            EventCallback<Void> discoveryStarted,
            EventCallback<Void> discoveryFinished,
            EventCallback<PairedDevice> deviceFound
    ) {
        // A null callback leaves its field null, and triggerCallback treats a null field as
        // nothing to notify.
        if (deviceFound != null) {
            weakDeviceFound = new WeakReference<>(deviceFound);
        }
        if (discoveryStarted != null) {
            weakDiscoveryStarted = new WeakReference<>(discoveryStarted);
        }
        if (discoveryFinished != null) {
            weakDiscoveryFinished = new WeakReference<>(discoveryFinished);
        }
    }

    /**
     * Resolves the weak reference only at call time; if the caller kept no strong reference, the
     * callback may already be cleared and the event is dropped.
     */
    private <T> void triggerCallback(WeakReference<EventCallback<T>> weakCallback, T value) {
        if (weakCallback == null) {
            return;
        }
        EventCallback<T> callback = weakCallback.get();
        if (callback != null) {
            callback.triggerEvent(value);
        }
    }

    @Override
    public void onDiscoveryStarted() {
        // Events typed Void carry null as their value.
        triggerCallback(weakDiscoveryStarted, null);
    }

    @Override
    public void onDiscoveryFinished() {
        triggerCallback(weakDiscoveryFinished, null);
    }

    @Override
    public void onDeviceFound(PairedDevice pairedDeviceDiscovered) {
        triggerCallback(weakDeviceFound, pairedDeviceDiscovered);
    }
}
