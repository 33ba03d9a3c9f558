/*
 * Submits an order for processing on a worker thread and returns the service's processed version
 * of it. subscribe stores the callback, sets the subscribed flag and starts the thread. run sends
 * the same body shape as the finished-order task, voucher codes plus order JSON under the order's
 * client code, then parses the returned order and redeemed codes. The outcome is posted to the
 * main thread while subscribed; server codes and exceptions both end in
 * onOrderProcessingProcessFailed.
 */
package com.galmelor.poslib.tasks.processing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.interfaces.processing.OnOrderProcessingProcess;
import com.galmelor.poslib.sync.requests.processing.OrderProcessingProcessOrderRequest;
import com.galmelor.poslib.utils.processing.OrderProcessingOrderParser;
import com.galmelor.poslib.utils.processing.beans.OrderProcessingOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderProcessingProcessOrderTask extends Thread implements Subscriber<OnOrderProcessingProcess> {
    public final POSlibApp app;
    public final Order order;
    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final Handler handler;
    public OnOrderProcessingProcess callback;

    public OrderProcessingProcessOrderTask(POSlibApp app, Order order) {
        this.app = app;
        this.order = order;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only active discounts marked as from order processing contribute; an order with none sends
     * an empty array.
     */
    private JSONArray collectVoucherCodes() {
        JSONArray array = new JSONArray();
        List<AppliedDiscount> all = order.getActiveAppliedDiscountsForOrderAndOrderItems();
        for (AppliedDiscount appliedDiscount : all) {
            if (appliedDiscount.isFromOrderProcessing()) {
                array.put(appliedDiscount.getVoucherCode());
            }
        }
        return array;
    }

    private void deliverFailure(String code) {
        callback.onOrderProcessingProcessFailed(code);
    }

    private void deliverException(Exception e) {
        callback.onOrderProcessingProcessFailed(e.toString());
    }


    /**
     * Public, so a caller outside run can invoke it, and it then runs on that caller's thread, not
     * through the handler.
     */
    public final void deliverSuccess(OrderProcessingOrder orderProcessingProcessedOrder, List<String> redeemVouchers) {
        callback.onOrderProcessingProcessSuccess(orderProcessingProcessedOrder, redeemVouchers);
    }

    @Override
    public void run() {
        super.run();
        try {
            // Exceptions from serialising the order or reading its client code happen before any
            // request and go to deliverException.
            JSONObject orderProcessingOrder = order.toOrderProcessing(app);
            String clientCode = order.getOrderProcessingClientCode();

            JSONObject body = new JSONObject();
            body.put("voucherCodes", collectVoucherCodes());
            body.put("order", orderProcessingOrder);

            OrderProcessingProcessOrderRequest orderProcessingProcessOrderRequest = new OrderProcessingProcessOrderRequest(app, body, clientCode);
            JSONObject clientResponseObj = orderProcessingProcessOrderRequest.getResponseObject();
            Log.d(OrderProcessingProcessOrderTask.class.getSimpleName(), clientResponseObj.toString());

            if (clientResponseObj.getBoolean("status")) {
                JSONObject data = clientResponseObj.getJSONObject("data");
                // Required: a missing "order" throws and is reported as an exception, even when
                // status is true.
                JSONObject orderData = data.getJSONObject("order");
                List<String> redeemVouchers = new ArrayList<>();
                // Optional: ["A","B"] gives a two-item list, and an absent key gives an empty
                // list, never null.
                JSONArray redeemVouchersJSON = data.optJSONArray("redeemVouchers");
                if (redeemVouchersJSON != null) {
                    for (int i = 0; i < redeemVouchersJSON.length(); i++) {
                        redeemVouchers.add(redeemVouchersJSON.getString(i));
                    }
                }

                // Parsed before posting, so a parse error goes through the catch and the success
                // callback never gets a partial order.
                final OrderProcessingOrder orderProcessingProcessedOrder = OrderProcessingOrderParser.parseOrderProcessingOrder(orderData, app);
                if (subscribed.get()) handler.post(() -> OrderProcessingProcessOrderTask.this.deliverSuccess(orderProcessingProcessedOrder, redeemVouchers));
            } else {
                final String code = clientResponseObj.getString("code");
                if (subscribed.get()) handler.post(() -> OrderProcessingProcessOrderTask.this.deliverFailure(code));
            }

        } catch (Exception e) {
            Log.e(OrderProcessingProcessOrderTask.class.getName(), e.toString(), e);
            if (subscribed.get()) handler.post(() -> OrderProcessingProcessOrderTask.this.deliverException(e));
        }
    }

    @Override
    public void unsubscribe() {
        subscribed.set(false);
    }

    @Override
    public void subscribe(OnOrderProcessingProcess callback) {
        // Must precede start() so the worker sees the callback; a second subscribe throws from
        // start().
        this.callback = callback;
        subscribed.set(true);
        start();
    }
}
