/*
 * Downloads the webhook records of an order from the delivery service, turns them into
 * DeligooOrderWebhooks beans and delivers them to one listener on the main thread. subscribe
 * stores the listener, sets the flag and starts the thread. run performs the blocking request,
 * then posts the parsing step for a true status or a response code for a false one. Request
 * failures and parse failures both go to onDeligooHooksError, and posting stops once unsubscribe
 * clears the flag.
 */
package com.galmelor.poslib.tasks.deligoo;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.DeligooOrderWebhooks;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.enums.DeligooResponseCode;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.interfaces.deligoo.OnDeligooHooksRequest;
import com.galmelor.poslib.sync.requests.deligoo.DeligooGetHooksRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welroria.generated.DeligooOrderWebhooksTableWelroRia;

public class DeligooHooksTask extends Thread implements Subscriber<OnDeligooHooksRequest> {

    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final POSlibApp app;
    public final Order order;
    public final Handler handler;

    public OnDeligooHooksRequest listener;

    public DeligooHooksTask(final POSlibApp app, final Order order) {
        super();
        this.app = app;
        this.order = order;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs on the main thread after run posts it; each element of the data array is parsed in
     * array order with the shared bean date format.
     */
    private void handleHooksResponse(final JSONObject responseObject) {
        try {
            final List<DeligooOrderWebhooks> beans = new ArrayList<>();

            final JSONArray hooksArray = responseObject.getJSONArray("data");

            for (int i = 0; i < hooksArray.length(); i++) {
                final JSONObject hookObject = hooksArray.getJSONObject(i);

                // A failure on any element aborts the loop, so the listener gets either the full
                // list or an error, never a partial list; an empty array yields an empty list.
                beans.add(
                        DeligooOrderWebhooksTableWelroRia.parseBean(hookObject, AbstractBean.getDateFormat())
                );
            }

            // Przekazujemy do slusachcza
            listener.onDeligooHooks(beans);

        } catch (Exception e) {
            Log.e(DeligooHooksTask.class.getName(), e.toString(), e);
            if (subscribed.get()) {
                handler.post(
                        () -> notifyParseError(e)
                );
            }
        }
    }

    private void notifyOrderNotExist() {
        listener.onDeligooHooksResponseCode(DeligooResponseCode.orderNotExist);
    }

    /**
     * Both an unrecognised code and an absent code map to unknown, so the listener cannot tell
     * them apart.
     */
    private void notifyOtherResponseCode() {
        listener.onDeligooHooksResponseCode(DeligooResponseCode.unknown);
    }

    private void notifyNoResponseCode() {
        listener.onDeligooHooksResponseCode(DeligooResponseCode.unknown);
    }

    public final void notifyParseError(Exception e) {
        listener.onDeligooHooksError(e.toString());
    }

    public final void notifyRequestError(Exception e) {
        listener.onDeligooHooksError(e.toString());
    }

    @Override
    public void run() {
        super.run();

        try {

            // Wykonujemy request
            final JSONObject responseObject = new DeligooGetHooksRequest(app, order).getResponseObject();

            Log.d(DeligooHooksTask.class.getSimpleName(), responseObject.toString());

            // Sprawdzamy status odpowiedzi
            if (responseObject.getBoolean("status")) {
                if (subscribed.get()) {
                    handler.post(
                            () -> handleHooksResponse(responseObject)
                    );
                }
            } else {

                // Sprawdzamy czy {{ code }} jest obecne
                if (subscribed.get()) {
                    // Only order_not_exist gets its own code; any other code string becomes
                    // unknown.
                    if (responseObject.has("code")) {
                        final String code = responseObject.getString("code");
                        if (("order_not_exist").equals(code)) {
                            handler.post(
                                    this::notifyOrderNotExist
                            );
                        } else {
                            // Nieznany komunikat
                            handler.post(
                                    this::notifyOtherResponseCode
                            );
                        }
                    } else {
                        // Nie posiadamy komunikatu
                        handler.post(
                                this::notifyNoResponseCode
                        );
                    }
                }

            }
        } catch (Exception e) {
            Log.e(DeligooHooksTask.class.getName(), e.toString(), e);
            if (subscribed.get()) {
                // Errors raised in run before posting, such as network or JSON failures, arrive
                // here; parse errors in handleHooksResponse are handled there.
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
    public void subscribe(OnDeligooHooksRequest listener) {
        this.listener = listener;
        subscribed.set(true);
        // Called last, after the listener and flag are set, so run sees both.
        this.start();
    }
}
