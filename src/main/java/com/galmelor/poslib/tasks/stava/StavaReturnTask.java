package com.galmelor.poslib.tasks.stava;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.enums.StavaResponseCode;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.interfaces.stava.OnStavaReturnRequest;
import com.galmelor.poslib.sync.requests.stava.StavaReturnRequest;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Sends a Stava return request for the order on a worker thread and hands the result to the
 * listener on the main looper.
 */
public class StavaReturnTask extends Thread implements Subscriber<OnStavaReturnRequest> {

    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final POSlibApp app;
    public final Order order;
    public final Handler handler;

    public OnStavaReturnRequest listener;

    public StavaReturnTask(final POSlibApp app, final Order order) {
        super();
        this.app = app;
        this.order = order;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        try {
            final JSONObject responseObject = new StavaReturnRequest(app, order).getResponseObject();
            Log.d(StavaReturnTask.class.getSimpleName(), responseObject.toString());
            if (subscribed.get()) {
                if (responseObject.getBoolean("status")) {
                    handler.post(() -> listener.onStavaReturned());
                } else {
                    handler.post(() -> listener.onStavaReturnResponseCode(StavaResponseCode.unknown));
                }
            }
        } catch (Exception e) {
            Log.e(StavaReturnTask.class.getName(), e.toString(), e);
            if (subscribed.get()) {
                handler.post(() -> listener.onStavaReturnError(e.toString()));
            }
        }
    }

    @Override
    public void unsubscribe() {
        subscribed.set(false);
    }

    @Override
    public void subscribe(OnStavaReturnRequest listener) {
        this.listener = listener;
        subscribed.set(true);
        this.start();
    }
}
