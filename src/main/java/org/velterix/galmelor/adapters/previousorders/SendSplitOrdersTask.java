/*
 * Background thread that saves a batch of split orders and then asks for a sync. subscribe stores
 * the listener and then starts the thread, so the listener is in place before run calls it. An
 * order with no items is marked deleted and inactive and passed to removeSplitOrder. An order with
 * items is recalculated and passed to holdSplitOrder. Orders without a number take successive
 * values from nextOrderNo in list order.
 */
package org.velterix.galmelor.adapters.previousorders;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.interfaces.OnSendSplitOrderListener;

public class SendSplitOrdersTask extends Thread implements Subscriber<OnSendSplitOrderListener>, Constants {

    public static final String LOG_TAG = SendSplitOrdersTask.class.getSimpleName();
    public final List orders;
    public int nextOrderNo;
    public final GalmelorApplication app;
    public final Date updatedAt;
    public final User user;
    public OnSendSplitOrderListener listener;
    public final Handler mainHandler;
    public final AtomicBoolean running = new AtomicBoolean(false);

    public SendSplitOrdersTask(List<Order> item, int nextOrderNo, Date updatedAt, GalmelorApplication app, User creator) {
        this.app = app;
        this.nextOrderNo = nextOrderNo;
        this.updatedAt = updatedAt;
        this.orders = item;
        this.user = creator;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        // Holds a System.nanoTime reading; the log at the end prints the elapsed nanoseconds.
        long timeMillis = System.nanoTime();
        PBLUtils.setThreadName(this);
        for (Order order : (List<Order>) orders) {
            // An empty split part is still given a currency, a number, a barcode and a secondary
            // number, so it carries these fields when it is handed to removeSplitOrder.
            if (order.getOrderItems(true).isEmpty()) {
                order.setDeletedByUser(user);
                Order.updateOrderUpdatedAtDate(order, updatedAt);
                order.persistUserWhoRemovedToOrderItems(user);
                order.setActive(false);

                if (order.getCurrency() == null)
                    order.setCurrency(app.getLocationCurrency());

                if (order.getOrderNo() == -1) {
                    // Post-increment hands out numbers in list order: starting at 100, two
                    // unnumbered orders get 100 and 101. Both created and updated dates become
                    // updatedAt.
                    order.setOrderNo(nextOrderNo++);
                    order.setCreatedAt(updatedAt);
                    order.setUpdatedAt(updatedAt);
                }
                if (order.getBarcode() == null)
                    order.generateOrderBarcode(app);

                if (order.getSecondaryOrderNo() == -1)
                    order.setSecondaryOrderNo(app);
                listener.removeSplitOrder(order, updatedAt);
            } else {
                // A failure in one order is logged and skipped, so the rest of the batch and the
                // final broadcast still run.
                try {
                    if (order.getCurrency() == null)
                        order.setCurrency(app.getLocationCurrency());
                    // Runs before calculateOrder, so the calculation sees whatever this step
                    // changes on the order.
                    CalcHelper.checkAutomaticLoyaltyDiscounts(order, app, user);
                    Calc.calculateOrder(order);
                    Order.updateOrderUpdatedAtDate(order, updatedAt);
                    if (order.getOrderNo() == -1) {
                        order.setOrderNo(nextOrderNo++);
                        // Unlike the empty-order branch, a barcode is generated only for orders
                        // that are numbered here.
                        order.generateOrderBarcode(app);
                    }
                    listener.holdSplitOrder(order, updatedAt);
                } catch (Exception ex) {
                    Log.e(SendSplitOrdersTask.class.getSimpleName(), ex.toString(), ex);
                }
            }
        }
        // Sent once after the whole batch, not once per order.
        app.sendBroadcast(new Intent("sync_on_demand"));
        Log.i(LOG_TAG, "" + (System.nanoTime() - timeMillis));
    }


    @Override
    public void unsubscribe() {
        running.set(false);
    }

    @Override
    public void subscribe(OnSendSplitOrderListener listener) {
        // The listener has to be set before start, because run calls it from the new thread.
        this.listener = listener;
        running.set(true);
        start();
    }
}
