/*
 * Sends a finished order to the order-processing service on a worker thread and reports the
 * outcome on the main thread. subscribe stores the callback, raises the subscribed flag and starts
 * the thread. run sends a body of voucher codes plus the order JSON under the order's client code,
 * then maps the reply to the success or failure callback. Every outcome, exceptions included, is
 * posted through the main-looper handler, and only while the flag is set.
 */
package com.galmelor.poslib.tasks.processing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.interfaces.processing.OnOrderProcessingDone;
import com.galmelor.poslib.sync.requests.processing.OrderProcessingDoneOrderRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderProcessingDoneOrderTask extends Thread implements Subscriber<OnOrderProcessingDone> {
    public final POSlibApp app;
    public final Order order;
    /**
     * Read on the worker just before each post; unsubscribe clears it so later results are
     * dropped, though a callback already posted still runs.
     */
    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final Handler handler;
    public OnOrderProcessingDone callback;

    public OrderProcessingDoneOrderTask(POSlibApp app, Order order) {
        this.app = app;
        this.order = order;
        // Bound to the main looper so every deliver method runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Keeps codes only from active discounts marked as coming from order processing; three active
     * discounts with two such give a two-element array, and none give an empty array that is still
     * sent.
     */
    public final JSONArray collectVoucherCodes() {
        JSONArray array = new JSONArray();
        List<AppliedDiscount> all = order.getActiveAppliedDiscountsForOrderAndOrderItems();
        for (AppliedDiscount appliedDiscount : all) {
            if (appliedDiscount.isFromOrderProcessing()) {
                array.put(appliedDiscount.getVoucherCode());
            }
        }
        return array;
    }

    private void deliverSuccess(List<String> redeemVouchers) {
        callback.onOrderProcessingDoneSuccess(redeemVouchers);
    }

    private void deliverFailure(String code) {
        callback.onOrderProcessingDoneFailed(code);
    }

    private void deliverException(Exception e) {
        callback.onOrderProcessingDoneFailed(e.toString());
    }

    @Override
    public void run() {
        // Does nothing, since no Runnable target was passed to the Thread constructor.
        super.run();
        try {
            JSONObject orderProcessingOrder = order.toOrderProcessing(app);
            String clientCode = order.getOrderProcessingClientCode();

            JSONObject body = new JSONObject();
            body.put("voucherCodes", collectVoucherCodes());
            body.put("order", orderProcessingOrder);

            OrderProcessingDoneOrderRequest orderProcessingDoneOrderRequest =
                    new OrderProcessingDoneOrderRequest(app, body, clientCode);
            JSONObject clientResponseObj = orderProcessingDoneOrderRequest.getResponseObject();
            Log.d(OrderProcessingDoneOrderTask.class.getSimpleName(), clientResponseObj.toString());

            // A missing "status", "data" or "code" key throws JSONException, which the catch below
            // reports through deliverException.
            if (clientResponseObj.getBoolean("status")) {
                JSONObject data = clientResponseObj.getJSONObject("data");
                final List<String> redeemVouchers = new ArrayList<>();
                // Optional: ["A","B"] becomes a two-item list, and an absent key leaves the list
                // empty, so success never passes null.
                JSONArray redeemVouchersJSON = data.optJSONArray("redeemVouchers");
                if (redeemVouchersJSON != null) {
                    for (int i = 0; i < redeemVouchersJSON.length(); i++) {
                        redeemVouchers.add(redeemVouchersJSON.getString(i));
                    }
                }

                if (subscribed.get()) handler.post(() -> OrderProcessingDoneOrderTask.this.deliverSuccess(redeemVouchers));

            } else {
                final String code = clientResponseObj.getString("code");
                if (subscribed.get()) handler.post(() -> OrderProcessingDoneOrderTask.this.deliverFailure(code));
            }
        } catch (Exception e) {
            Log.e(OrderProcessingDoneOrderTask.class.getName(), e.toString(), e);
            if (subscribed.get()) handler.post(() -> OrderProcessingDoneOrderTask.this.deliverException(e));
        }
    }

    @Override
    public void unsubscribe() {
        subscribed.set(false);
    }

    @Override
    public void subscribe(OnOrderProcessingDone callback) {
        // Set before start() so the worker sees it; subscribing the same task twice throws
        // IllegalThreadStateException from start().
        this.callback = callback;
        subscribed.set(true);
        start();
    }
}
