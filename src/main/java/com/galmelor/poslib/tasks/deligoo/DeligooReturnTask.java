/*
 * Asks the delivery service to return an order and reports the result to one listener on the main
 * thread. subscribe stores the listener, sets the flag and starts the thread. run sends the
 * blocking request and maps the response: a true status becomes onDeligooReturned, a false one
 * becomes a response code, and any exception becomes onDeligooReturnError. No callback is posted
 * after unsubscribe clears the flag.
 */
package com.galmelor.poslib.tasks.deligoo;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.enums.DeligooResponseCode;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.interfaces.deligoo.OnDeligooReturnRequest;
import com.galmelor.poslib.sync.requests.deligoo.DeligooReturnRequest;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class DeligooReturnTask extends Thread implements Subscriber<OnDeligooReturnRequest> {

    /**
     * Read before each post in run; a callback already queued still runs after unsubscribe.
     */
    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final POSlibApp app;
    public final Order order;
    public final Handler handler;

    public OnDeligooReturnRequest listener;

    public DeligooReturnTask(final POSlibApp app, final Order order) {
        super();
        this.app = app;
        this.order = order;
        // Main-looper handler, so every listener call happens on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void notifyReturned() {
        listener.onDeligooReturned();
    }

    private void notifyOrderNotExist() {
        listener.onDeligooReturnResponseCode(DeligooResponseCode.orderNotExist);
    }

    private void notifyAlreadyCanceled() {
        listener.onDeligooReturnResponseCode(DeligooResponseCode.orderAlreadyCanceled);
    }

    private void notifyOtherResponseCode() {
        listener.onDeligooReturnResponseCode(DeligooResponseCode.unknown);
    }

    /**
     * Used when the failure response has no code field; it reports the same unknown code as an
     * unrecognised code.
     */
    private void notifyNoResponseCode() {
        listener.onDeligooReturnResponseCode(DeligooResponseCode.unknown);
    }

    private void notifyRequestError(final Exception e) {
        listener.onDeligooReturnError(e.toString());
    }

    @Override
    public void run() {
        super.run();
        try {

            // Wykonujemy zapytanie
            final JSONObject responseObject = new DeligooReturnRequest(app, order).getResponseObject();

            Log.d(DeligooReturnTask.class.getSimpleName(), responseObject.toString());

            // Sprawdzamy status odpowiedzi
            if (responseObject.getBoolean("status")) {
                if (subscribed.get()) {
                    handler.post(
                            this::notifyReturned
                    );
                }
            } else {

                // Sprawdzamy czy wiadomość z błędem jest obecna
                if (subscribed.get()) {
                    if (responseObject.has("code")) {
                        final String code = responseObject.getString("code");

                        // Two codes are recognised, order_not_exist and order_already_canceled;
                        // every other code string becomes unknown.
                        if (("order_not_exist").equals(code)) {
                            handler.post(
                                    this::notifyOrderNotExist
                            );
                        } else if (("order_already_canceled").equals(code)) {
                            handler.post(
                                    this::notifyAlreadyCanceled
                            );
                        } else {
                            // Nie posiadamy odpowiedniego komunikatu
                            handler.post(
                                    this::notifyOtherResponseCode
                            );
                        }
                    } else {
                        // Nie znaleziono wiadomości z kodem błędu
                        handler.post(
                                this::notifyNoResponseCode
                        );
                    }
                }
            }

        } catch (Exception e) {
            Log.e(DeligooReturnTask.class.getName(), e.toString(), e);
            if (subscribed.get()) {
                // The listener receives only the exception's toString text; the stack trace goes
                // only to the log.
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
    public void subscribe(OnDeligooReturnRequest listener) {
        this.listener = listener;
        subscribed.set(true);
        this.start();
    }
}
