/*
 * Runs one delivery-cost request for a coordinate and radius, and reports the outcome to a
 * listener on the main thread. subscribe stores the listener, sets the subscribed flag and queues
 * this object on a shared single-thread executor, so requests from several tasks run one after
 * another. unsubscribe only clears the flag, which run checks before posting any callback. The
 * response JSON selects one of three callbacks: success with the "data" object, out of range, or
 * failure with the server's code (null when the request or parsing throws).
 */
package com.galmelor.poslib.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.helpers.DeliveryCostContainer;
import com.galmelor.poslib.interfaces.OnDeliveryCostListener;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.DeliveryCostRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class DeliveryCostRequestTask extends Thread implements Subscriber<OnDeliveryCostListener> {

    /**
     * One thread shared by all instances, so queued tasks run strictly in submission order.
     * subscribe does not start the Thread itself; run executes on this executor's thread.
     */
    public final static ExecutorService executor = Executors.newSingleThreadExecutor();

    public final Context context;
    public final double latitude;
    public final double longitude;
    public final double radius;

    public OnDeliveryCostListener listener;
    /**
     * Checked on the worker thread just before each post. Clearing it after a callback is already
     * queued does not cancel that callback.
     */
    public final AtomicBoolean subscribed = new AtomicBoolean();
    /** Listener callbacks add the charge to the order on screen: they go to the main thread. */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public DeliveryCostRequestTask(final double latitude, final double longitude, final double radius, final Context context) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            DeliveryCostRequest req = new DeliveryCostRequest(context, latitude, longitude, radius);
            JSONObject response = req.getResponseObject();

            Log.e("DeliveryCost", response.toString());

            // A true "status" selects the success branch. A missing key throws JSONException,
            // which ends in onDeliveryCostFailed(null) below.
            boolean isSuccess = response.getBoolean("status");

            if (isSuccess) {
                if (subscribed.get()) {
                    JSONObject data = response.getJSONObject("data");
                    DeliveryCostContainer dcc = new DeliveryCostContainer(data);
                    handler.post(() -> listener.onDeliveryCostSuccess(dcc));
                }
            } else {
                if (subscribed.get()) {
                    String errorCode = response.getString("code");
                    // Only the code "address_out_of_range" maps to onDeliveryCostTooFar. Any other
                    // code string is passed through unchanged to onDeliveryCostFailed.
                    if ("address_out_of_range".equals(errorCode)) {
                        handler.post(listener::onDeliveryCostTooFar);
                    } else {
                        handler.post(() -> listener.onDeliveryCostFailed(errorCode));
                    }
                }

            }
        } catch (Exception e) {
            // Covers network errors and missing "status", "data" or "code" keys alike. In each
            // case the listener gets null instead of an error code.
            if (subscribed.get()) {
                handler.post(() -> listener.onDeliveryCostFailed(null));
            }
            Log.e(DeliveryCostRequestTask.class.getName(), e.toString(), e);
        }
    }

    @Override
    public void unsubscribe() {
        subscribed.set(false);
    }

    @Override
    public void subscribe(OnDeliveryCostListener listener) {
        this.listener = listener;
        subscribed.set(true);
        // The flag is set before submitting, so run sees it as true unless unsubscribe is called
        // while the task waits in the queue.
        executor.submit(this);
    }
}
