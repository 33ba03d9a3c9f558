/*
 * Sends an order buzzer request for one order on this thread once the caller starts it. It calls
 * onSuccessOrderBuzzer when the response status is true and onErrorOrderBuzzer otherwise or on any
 * exception. There is no subscription check, so the listener is always called, and always from
 * this worker thread.
 */
package org.velterix.galmelor.tasks;

import android.util.Log;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.sync.requests.OrderBuzzerRequest;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.interfaces.OnOrderBuzzerListener;

public class OrderBuzzerTask extends Thread {

    public final GalmelorApplication application;
    public final Order order;
    public final OnOrderBuzzerListener listener;

    public OrderBuzzerTask(GalmelorApplication application, Order order, OnOrderBuzzerListener listener) {
        this.application = application;
        this.order = order;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        try {
            OrderBuzzerRequest request = new OrderBuzzerRequest(application, order);
            if (request.getResponseObject().getBoolean("status")) {
                listener.onSuccessOrderBuzzer();
            } else {
                listener.onErrorOrderBuzzer();
            }
        } catch (Exception e) {
            listener.onErrorOrderBuzzer();
            Log.e(OrderBuzzerTask.class.getSimpleName(), e.toString(), e);
        }
    }
}
