/*
 * Removes a loyalty card on the server from a worker thread and reports success or failure to a
 * listener on the main thread. subscribe stores the listener, sets the active flag and starts the
 * thread. run checks the connection, sends the remove request, reads the boolean "status" from the
 * response and posts it through a main-looper handler. Once unsubscribe clears the flag, results
 * are dropped both before posting and when the posted callback runs.
 */
package org.velterix.galmelor.tasks.loyalty.card;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.card.LoyaltyCardRemoveRequest;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.loyalty.card.OnRemoveCardListener;

public class LoyaltyCardRemoveAsyncTask extends Thread implements Subscriber<OnRemoveCardListener> {

    public static final String LOG_TAG = "LoyaltyCardRemoveAsyncTask";

    public final String cardId;
    public final GalmelorApplication app;
    public final User user;
    /**
     * Read on both the worker and the main thread, hence atomic; it starts false, so nothing is
     * delivered before subscribe.
     */
    public final AtomicBoolean active = new AtomicBoolean();
    public final Handler handler;

    public OnRemoveCardListener listener;

    public LoyaltyCardRemoveAsyncTask(GalmelorApplication app, String cardId, User user) {
        this.cardId = cardId;
        this.app = app;
        this.user = user;

        // Bound to the main looper so the listener callbacks run on the UI thread, not on this
        // worker.
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void notifyResult(Boolean result) {
        // Checked again because unsubscribe may run after the result was posted but before this
        // callback executes.
        if (active.get()) {
            if (result) {
                listener.onRemoveCardSuccess();
            } else {
                listener.onRemoveCardFailure();
            }
        }
    }

    private void postResult(Boolean result) {
        if (active.get()) {
            handler.post(() -> notifyResult(result));
        }
    }

    @Override
    public void run() {
        final long start = System.nanoTime();

        PBLUtils.setThreadName(this);

        if (PBLNetworkUtils.isDeviceConnected(app) && PBLNetworkUtils.isAPIReachable(app)) {
            try {
                JSONObject responseObject = new LoyaltyCardRemoveRequest(app, cardId, user).getResponseObject();
                // A missing or non-boolean "status" throws here, and the catch below reports that
                // as a failure.
                boolean result = responseObject.getBoolean("status");
                postResult(result);
            } catch (Exception e) {
                Log.e(LoyaltyCardRemoveAsyncTask.class.getSimpleName(), e.toString(), e);
                postResult(false);
            }
        } else {
            // Without a device connection or a reachable API, no request is sent and the listener
            // still gets a failure.
            app.showToast(R.string.error_connection_api_title, 2);
            postResult(false);
        }
        // Elapsed time in nanoseconds, logged on every path that reaches this line.
        Log.i(LOG_TAG, "" + (System.nanoTime() - start));
    }

    @Override
    public void unsubscribe() {
        active.set(false);
    }

    @Override
    public void subscribe(OnRemoveCardListener listener) {
        this.listener = listener;

        active.set(true);

        // A Thread can only be started once, so a second subscribe on the same task throws.
        this.start();
    }
}
