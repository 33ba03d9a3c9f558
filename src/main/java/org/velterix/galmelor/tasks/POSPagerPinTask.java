/*
 * Requests a pager PIN for a user on a background thread and reports either the PIN or an error to
 * the listener. subscribe must run first: it takes the application and handler from
 * listener.getBistroActivity(), sets isActive and starts the thread, and run uses both fields.
 * Results are posted through that activity's handler. After unsubscribe, reportSuccess and
 * reportError skip the listener.
 */
package org.velterix.galmelor.tasks;

import android.os.Handler;
import android.util.Log;

import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.POSPagerPinRequest;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.interfaces.OnPOSPagerPinInterface;

public class POSPagerPinTask extends Thread implements Subscriber<OnPOSPagerPinInterface> {

    public AtomicBoolean isActive = new AtomicBoolean();
    public User user;
    public GalmelorApplication app;
    public OnPOSPagerPinInterface listener;
    public Handler handler;

    public POSPagerPinTask(User user) {
        this.user = user;
    }

    private void reportError(final Exception e) {
        if (isActive.get()) {
            listener.onError(e);
        }
    }

    public final void reportSuccess(final String POSPagerPin) {
        if (isActive.get()) {
            listener.onSuccess(POSPagerPin);
        }
    }

    @Override
    public void run() {
        // The thread was built with no Runnable, so super.run() does nothing here.
        super.run();

        try {
            final POSPagerPinRequest request = new POSPagerPinRequest(this.app, this.user);
            final JSONObject jsonObject = request.getResponseObject();

            // A missing or non-boolean "status" throws, and the catch below reports that as an
            // error too.
            final boolean status = jsonObject.getBoolean("status");
            // A false status is reported to the listener as an error.
            if (status) {
                // On success the PIN is read from the "data" field of the response.
                final String POSPagerPin = jsonObject.getString("data");
                this.handler.post(() -> reportSuccess(POSPagerPin));
            } else {
                final Exception failure = new Exception("Pager PIN request was not successful");
                this.handler.post(() -> reportError(failure));
            }
        } catch (Exception e) {
            // Every failure of the request or of the JSON parsing reaches the listener through the
            // same error path.
            this.handler.post(() -> reportError(e));
            Log.e(BlockClientTask.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void unsubscribe() {
        this.isActive.set(false);
    }

    @Override
    public void subscribe(OnPOSPagerPinInterface listener) {
        this.listener = listener;
        // These must be set before start(), since run reads app and handler without checks.
        this.app = listener.getBistroActivity().getApp();
        this.handler = listener.getBistroActivity().getHandler();
        this.isActive.set(true);
        this.start();
    }
}
