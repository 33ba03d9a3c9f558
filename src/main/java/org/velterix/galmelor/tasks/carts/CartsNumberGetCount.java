/*
 * Fetches the number of carts with a given status from the server on a worker thread and hands it
 * to a listener on the listener's Handler. subscribe takes the application and handler from the
 * listener, marks the task active and starts the thread. For the pending status, carts stored
 * locally as active and waiting are added to the server's count. When the reply's status is false
 * or an exception occurs, the listener is never called.
 */
package org.velterix.galmelor.tasks.carts;

import android.os.Handler;
import android.util.Log;

import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.CartsNumberGetRequest;
import com.galmelor.poslib.tasks.CartGetTask;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.tasks.orders.GetOpenOrdersCountTask.OnGetOpenOrdersCountListener;
import org.welroria.generated.CartTableWelroRia;

public class CartsNumberGetCount extends Thread implements Subscriber<OnGetOpenOrdersCountListener> {

    public final AtomicBoolean active = new AtomicBoolean();
    public final String status;
    public OnGetOpenOrdersCountListener listener;
    public GalmelorApplication app;
    public Handler handler;
    /**
     * Written by the worker thread and read by notifyCountReady on the handler's thread after the
     * post.
     */
    public int count;

    public CartsNumberGetCount(final String status) {
        this.status = status;
    }

    private void notifyCountReady() {
        if (this.active.get()) {
            this.listener.onOpenOrdersCounted(this.count);
        }
    }

    @Override
    public void run() {
        super.run();
        try {
            final long time = System.currentTimeMillis();
            final CartsNumberGetRequest request = new CartsNumberGetRequest(app, this.status);
            final JSONObject response = request.getResponseObject();

            // Logs the request's round-trip time in milliseconds.
            Log.e(CartsNumberGetCount.class.getSimpleName(), "Czas: " + (System.currentTimeMillis() - time));
            if (response.getBoolean("status")) {
                this.count = response.getInt("data");
                // For example, a server count of 5 with 2 active waiting carts stored locally
                // reports 7; other statuses report the server value alone.
                if (CartStatus.pending.name().equals(this.status)) {
                    List<Cart> waitingList = CartTableWelroRia.get("active=1 AND status='"
                            + CartStatus.waiting.name() + "'", null);
                    this.count += waitingList.size();
                }
                this.handler.post(this::notifyCountReady);
            }
        } catch (Exception e) {
            Log.e(CartGetTask.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void subscribe(final OnGetOpenOrdersCountListener publisher) {
        this.listener = publisher;
        this.app = publisher.getApp();
        this.handler = publisher.getHandler();
        this.active.set(true);
        start();
    }

    @Override
    public void unsubscribe() {
        // Stops only the callback; a request already in progress is not interrupted.
        this.active.set(false);
    }
}
