package com.galmelor.poslib.tasks.stava;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.StavaWebhook;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.interfaces.stava.OnStavaHooksRequest;
import com.galmelor.poslib.sync.requests.stava.StavaHooksRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welroria.generated.StavaWebhookTableWelroRia;

/**
 * Fetches the Stava status hooks of the order on a worker thread and hands them to the listener
 * on the main looper.
 */
public class StavaHooksTask extends Thread implements Subscriber<OnStavaHooksRequest> {

    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final POSlibApp app;
    public final Order order;
    public final Handler handler;

    public OnStavaHooksRequest listener;

    public StavaHooksTask(final POSlibApp app, final Order order) {
        super();
        this.app = app;
        this.order = order;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        try {
            final JSONObject responseObject = new StavaHooksRequest(app, order).getResponseObject();
            Log.d(StavaHooksTask.class.getSimpleName(), responseObject.toString());
            if (responseObject.getBoolean("status")) {
                final List<StavaWebhook> webhooks = new ArrayList<>();
                final JSONArray hooksArray = responseObject.getJSONArray("data");
                for (int i = 0; i < hooksArray.length(); i++) {
                    webhooks.add(StavaWebhookTableWelroRia.parseBean(hooksArray.getJSONObject(i), AbstractBean.getDateFormat()));
                }
                if (subscribed.get()) {
                    handler.post(() -> listener.onStavaHooks(webhooks));
                }
            } else if (subscribed.get()) {
                handler.post(() -> listener.onStavaHooksFailed());
            }
        } catch (Exception e) {
            Log.e(StavaHooksTask.class.getName(), e.toString(), e);
            if (subscribed.get()) {
                handler.post(() -> listener.onStavaHooksError(e.toString()));
            }
        }
    }

    @Override
    public void unsubscribe() {
        subscribed.set(false);
    }

    @Override
    public void subscribe(OnStavaHooksRequest listener) {
        this.listener = listener;
        subscribed.set(true);
        this.start();
    }
}
