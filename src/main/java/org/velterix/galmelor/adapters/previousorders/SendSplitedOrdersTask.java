/*
 * Saves each order produced by a split, in a background task. Orders left with no items are marked
 * deleted by the cashier, made inactive and sent as REMOVE. Orders that still have items get
 * automatic loyalty discounts and recalculated totals, then are sent as HELD. New orders take
 * consecutive numbers starting from the given orderNo. Sending and the kitchen-notify runnable
 * both come from the popup activity, and one sync_on_demand broadcast follows the loop.
 */
package org.velterix.galmelor.adapters.previousorders;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.tasks.RunnableHolder;

import java.util.Date;
import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.activities.orderactivities.terminal.SplitOrdersPopupActivity;

public class SendSplitedOrdersTask extends AsyncTask<Void, Void, Void> {
    public SplitOrdersPopupActivity context;
    public GalmelorApplication app;
    /**
     * Next number to hand out. It is incremented after each order that had none, so two new orders
     * starting from 57 get 57 and 58.
     */
    public int orderNo;
    /**
     * One timestamp for the whole batch. It is used as the update time, and as the creation time
     * of new removed orders.
     */
    public Date updateDate;
    public List<Order> ordersToSend;
    public User currentCashier;

    public SendSplitedOrdersTask(List<Order> ordersToSend, int orderNo, Date updateDate, SplitOrdersPopupActivity context, User currentUser) {
        this.context = context;
        this.app = context.getApp();
        this.orderNo = orderNo;
        this.updateDate = updateDate;
        this.ordersToSend = ordersToSend;
        currentCashier = currentUser;
    }

    @Override
    public Void doInBackground(Void... params) {
        for (Order order : ordersToSend) {
            // An empty getOrderItems(true) result means the split left this order with nothing, so
            // it takes the removal branch instead of being held.
            if (order.getOrderItems(true).isEmpty()) {
                order.setDeletedByUser(currentCashier);
                Order.updateOrderUpdatedAtDate(order, updateDate);
                order.persistUserWhoRemovedToOrderItems(currentCashier);
                order.setActive(false);
                if (order.getCurrency() == null) {
                    order.setCurrency(app.getLocationCurrency());
                }
                // A removed order that was never numbered (-1) still gets a number,
                // created/updated dates, a barcode and a secondary number before it is sent.
                if (order.getOrderNo() == -1) {
                    order.setOrderNo(orderNo++);
                    order.setCreatedAt(updateDate);
                    order.setUpdatedAt(updateDate);
                }
                if (order.getBarcode() == null) {
                    order.generateOrderBarcode(app);
                }
                if(order.getSecondaryOrderNo() == -1){
                    order.setSecondaryOrderNo(app);
                }

                RunnableHolder holder = new RunnableHolder().addPreRunnables(context.getNotifyKitchenRunnable(order, false));

                context.sendOrderThread(order, SendOrderType.REMOVE, updateDate, holder, true, false);
            } else {

                // Only the held branch is wrapped in try: an exception here is logged and the loop
                // goes on with the next order.
                try {
                    if (order.getCurrency() == null) {
                        order.setCurrency(app.getLocationCurrency());
                    }

                    // Runs before calculateOrder, so the totals are computed after any discount is
                    // added.
                    CalcHelper.checkAutomaticLoyaltyDiscounts(order, app, currentCashier);

                    Calc.calculateOrder(order);

                    Order.updateOrderUpdatedAtDate(order, updateDate);
                    // A new held order gets a number and barcode here, but no secondary number or
                    // creation date, unlike the removal branch.
                    if (order.getOrderNo() == -1) {
                        order.setOrderNo(orderNo++);
                        order.generateOrderBarcode(app);
                    }
                    RunnableHolder holder = new RunnableHolder().addPreRunnables(context.getNotifyKitchenRunnable(order, false));

                    context.sendOrderThread(order, SendOrderType.HELD, updateDate, holder, true, false);
                } catch (Exception e) {
                    Log.e(SendSplitedOrdersTask.class.getName(), e.toString(), e);
                }
            }
        }
        // Sent once after every order is handled, even if some held orders failed and were only
        // logged.
        context.sendBroadcast(new Intent("sync_on_demand"));
        return null;
    }
}
