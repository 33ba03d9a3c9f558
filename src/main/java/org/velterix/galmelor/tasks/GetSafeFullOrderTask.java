/*
 * Reloads an order on a background thread and hands it to a listener on the main thread only if it
 * may be opened, otherwise hands over null. subscribe stores the listener, resets finished and
 * starts the thread, so each instance runs once. For a persisted order the data is refreshed,
 * including the client's card, and the order passes only if its status is open and there is no
 * bundle, no payments or a forced takeover. Rejected orders trigger a failure toast through the
 * application and a null delivery. isFinished lets callers poll for completion or cancellation.
 */
package org.velterix.galmelor.tasks;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnGetSafeFullOrderListener;

public class GetSafeFullOrderTask extends Thread implements Subscriber<OnGetSafeFullOrderListener> {

    public static final String LOG_TAG = GetSafeFullOrderTask.class.getSimpleName();
    public final Order order;
    /**
     * Passed back untouched with the order; a non-null bundle makes the payment check apply.
     */
    public final Bundle bundle;
    public final GalmelorApplication application;
    public final Handler handler;
    /**
     * Set only when the listener is actually called, so a dropped delivery leaves it false.
     */
    public final AtomicBoolean finished = new AtomicBoolean();
    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final boolean forceTakeover;
    public OnGetSafeFullOrderListener listener;

    public GetSafeFullOrderTask(Order order, GalmelorApplication application, Bundle bundle) {
        this(order, application, bundle, false);
    }

    public GetSafeFullOrderTask(Order order, GalmelorApplication application, Bundle bundle, boolean forceTakeover) {
        this.order = order;
        this.bundle = bundle;
        this.application = application;
        this.forceTakeover = forceTakeover;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs on the main thread and rechecks the subscription, so an unsubscribe after posting still
     * cancels delivery.
     */
    public final void deliverOrder(Order order) {
        if (subscribed.get()) {
            finished.set(true);
            listener.onGetSafeFullOrder(order, bundle);
        }
    }

    public final void postOrder(Order order) {
        if (subscribed.get()) {
            handler.post(() -> deliverOrder(order));
        }
    }

    @Override
    public void unsubscribe() {
        subscribed.set(false);
    }

    /**
     * True once the order was delivered or the caller unsubscribed, whichever comes first.
     */
    public boolean isFinished() {
        return (finished.get() || !subscribed.get());
    }

    @Override
    public void run() {
        long startTime = System.nanoTime();
        PBLUtils.setThreadName(this);
        if (order != null) {
            // Orders not yet stored skip refreshing and checks and are delivered as given.
            if (PBLDbUtils.isBeanPersisted("orders", order)) {
                order.refresh();
                if (order.getOrderClient() != null && order.getOrderClient().getCard() != null) {
                    order.getOrderClient().getCard().refreshCard(application, order);
                }
                // Example: an open order with payments and a bundle passes only when forceTakeover
                // is true; a closed order never passes.
                if (order.getStatus() == Status.open && (bundle == null || !order.consistPayments() || forceTakeover)) {
                    postOrder(order);
                } else {
                    application.showToast(
                            R.string.takeover_order_taking_over_failure,
                            2
                    );
                    postOrder(null);
                }
            } else {
                postOrder(order);
            }
        } else {
            // A null order is delivered as null so the listener always gets a callback while
            // subscribed.
            postOrder(null);
        }
        Log.i(LOG_TAG, "" +(System.nanoTime() - startTime));
    }

    @Override
    public void subscribe(OnGetSafeFullOrderListener listener) {
        this.listener = listener;
        this.subscribed.set(true);
        // Reset so isFinished reports false until this run delivers.
        this.finished.set(false);
        this.start();
    }
}
