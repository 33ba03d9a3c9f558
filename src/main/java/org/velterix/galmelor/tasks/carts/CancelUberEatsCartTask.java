/*
 * Cancels a cart on the server from a background thread and reports the outcome as a toast.
 * subscribe stores the application and starts the thread, so it has to be called once before run
 * can use the app. A true "status" shows the success toast; a false status or any exception shows
 * the error toast.
 */
package org.velterix.galmelor.tasks.carts;

import android.util.Log;

import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.CancelUberEatsCartRequest;

import java.util.UUID;

import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;

public class CancelUberEatsCartTask extends Thread implements Subscriber<GalmelorApplication> {

    public final UUID cartId;
    /**
     * Set only by subscribe and dereferenced in run, so the task has to be started through
     * subscribe rather than by calling start directly.
     */
    public GalmelorApplication app;

    public CancelUberEatsCartTask(final UUID cartId) {
        this.cartId = cartId;
    }

    @Override
    public void run() {
        super.run();
        try {
            final CancelUberEatsCartRequest request = new CancelUberEatsCartRequest(this.app, this.cartId);
            final JSONObject response = request.getResponseObject();

            if (response.getBoolean("status")) {
                this.app.showToast(R.string.cancel_uber_eats_success, 0);
            } else {
                this.app.showToast(R.string.cancel_uber_eats_error, 2);
            }
        } catch (Exception e) {
            Log.e(CancelUberEatsCartTask.class.getSimpleName(), e.toString(), e);
            this.app.showToast(R.string.cancel_uber_eats_error, 2);
        }
    }

    @Override
    public void subscribe(final GalmelorApplication publisher) {
        this.app = publisher;
        start();
    }

    /**
     * Nothing is cancelled here: once started, the request runs to completion and still shows its
     * toast.
     */
    @Override
    public void unsubscribe() {
    }
}
