/*
 * Fetches a delivery order's data from the service on a worker thread and hands the result to one
 * listener on the main thread. subscribe sets the listener and flag and starts the thread. run
 * sends the request; on a true status it posts handleOrderResponse, which extracts the data
 * object, and on a false status it posts onDeligooGetOrderFailed.
 */
package com.galmelor.poslib.tasks.deligoo;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.interfaces.deligoo.OnDeligooGetOrderRequest;
import com.galmelor.poslib.sync.requests.deligoo.DeligooGetOrderRequest;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class DeligooGetOrderTask extends Thread implements Subscriber<OnDeligooGetOrderRequest> {

    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final POSlibApp app;
    public final Order order;
    public final Handler handler;

    public OnDeligooGetOrderRequest listener;

    public DeligooGetOrderTask(final POSlibApp app, final Order order) {
        super();
        this.app = app;
        this.order = order;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final void notifyParseError(final JSONException e) {
        listener.onDeligooGetOrderError(e.toString());
    }

    /**
     * Runs on the main thread because it is posted by run, so it calls the listener directly; a
     * missing or non-object data field is caught and reported as a parse error, posted again,
     * instead of calling onDeligooGetOrder.
     */
    public final void handleOrderResponse(final JSONObject responseObject) {
        try {
            // Pobieramy obiekt danych
            JSONObject orderObject = responseObject.getJSONObject("data");
            // Przekazujemy do słuchacza
            listener.onDeligooGetOrder(orderObject);
        } catch (JSONException e) {
            Log.e(DeligooGetOrderTask.class.getName(), e.toString(), e);
            if (subscribed.get()) {
                handler.post(
                        () -> notifyParseError(e)
                );
                return;
            }
        }
    }

    public final void notifyRequestError(final Exception e) {
        listener.onDeligooGetOrderError(e.toString());
    }

    @Override
    public void run() {
        super.run();
        try {
            // Wykonujemy zapytanie
            final JSONObject responseObject = new DeligooGetOrderRequest(app, order).getResponseObject();

            Log.d(DeligooGetOrderTask.class.getSimpleName(), responseObject.toString());

            // Sprawdzamy czy posiadamy dane
            if (responseObject.getBoolean("status")) {
                if (subscribed.get()) {
                    handler.post(
                            () -> handleOrderResponse(responseObject)
                    );
                }
            } else {

                // Nie posiadamy danych
                if (subscribed.get()) {
                    // The method reference binds the listener when this line runs, so it uses the
                    // listener set by subscribe.
                    handler.post(
                            listener::onDeligooGetOrderFailed
                    );
                }

            }
        } catch (Exception e) {
            Log.e(DeligooGetOrderTask.class.getName(), e.toString(), e);
            // Like every post here, this one is skipped once unsubscribe has cleared the flag.
            if (subscribed.get()) {
                handler.post(
                        () -> notifyRequestError(e)
                );
            }
        }
    }

    @Override
    public void unsubscribe() {
        subscribed.set(false);
    }

    @Override
    public void subscribe(OnDeligooGetOrderRequest listener) {
        this.listener = listener;
        subscribed.set(true);
        this.start();
    }
}
