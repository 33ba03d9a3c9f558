/*
 * DeviceInitializer uses this as its connection error handler, so an emergency failure ends the
 * connecting process at once and reports it to the caller's exception callback.
 */
package pl.dortanex.mpos.mobile.payment.api;

import org.joda.time.Duration;

import pl.dortanex.miura.sdk.util.EventCallback;
import pl.dortanex.miura.sdk.util.RepeatingCallback;

class RepeatingCallbackWithEmergencyExit extends RepeatingCallback<Exception> {

    private EventCallback<Exception> next;

    public RepeatingCallbackWithEmergencyExit(EventCallback<Exception> next, EventCallback<Exception> retried, Integer retryCount, Duration timeBetweenAttempts) {
        super(next, retried, retryCount, timeBetweenAttempts);
        // Kept here as well, so the emergency path can call the final callback directly.
        this.next = next;
    }

    @Override
    public void triggerEvent(Exception exception) {
        // an EmergencyException skips the retries and goes straight to the final callback
        if (exception instanceof EmergencyException) {
            next.triggerEvent(exception);
        } else {
            super.triggerEvent(exception);
        }
    }
}
