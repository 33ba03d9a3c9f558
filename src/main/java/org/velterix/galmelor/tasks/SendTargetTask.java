/*
 * Loads an order by id on a background thread and posts it, paired with the caller's request code,
 * to the listener on the main thread. This lets one listener tell apart responses to different
 * requests. subscribe sets isActive and starts the thread. isActive gates both queuing the
 * response and delivering it, so unsubscribe at either point drops the result.
 */
package org.velterix.galmelor.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.interfaces.OnSendTargetTaskListener;

public class SendTargetTask extends Thread implements Subscriber<OnSendTargetTaskListener>
{
    public static final String LOG_TAG = SendTargetTask.class.getSimpleName();
    public final UUID orderId;
    public final Handler handler;
    public final AtomicBoolean isActive = new AtomicBoolean();
    /**
     * Passed through unchanged into the response.
     */
    public final int requestCode;
    public OnSendTargetTaskListener listener;

    /**
     * @param orderId     order id
     * @param requestCode Request Code
     */
    public SendTargetTask(final UUID orderId, final int requestCode) {
        this.requestCode = requestCode;
        this.orderId = orderId;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final void deliverResponse(SendTargetTaskResponse response) {
        if (isActive.get()) {
            this.listener.onSendProgressStatusTask(response);
        }
    }

    public final void postResponse(SendTargetTaskResponse response) {
        if (isActive.get()) {
            this.handler.post(() -> deliverResponse(response));
        }
    }


    @Override
    public void run() {
        long startTime = System.nanoTime();
        PBLUtils.setThreadName(this);

        // The order is filled by refresh from its id alone; no other state of the task is used.
        final Order order = new Order(this.orderId);
        order.refresh();

        // Exactly one response is posted per run, whatever refresh loaded.
        postResponse(new SendTargetTaskResponse(order, requestCode));

        long endTime = System.nanoTime();
        Log.i(LOG_TAG, String.valueOf(endTime - startTime));
    }

    @Override
    public void unsubscribe() {
        isActive.set(false);
    }

    @Override
    public void subscribe(OnSendTargetTaskListener listener) {
        this.listener = listener;
        isActive.set(true);
        super.start();
    }

    /**
     * Pairs the loaded order with the request code given to the task's constructor.
     */
    public static class SendTargetTaskResponse {
        public Order order;
        public int requestCode;

        public SendTargetTaskResponse(final Order order, final int requestCode) {
            this.order = order;
            this.requestCode = requestCode;
        }
    }
}
