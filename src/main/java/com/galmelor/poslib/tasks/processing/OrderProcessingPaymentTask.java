/*
 * Charges an amount against the order's client using a PIN, on a worker thread started by
 * subscribe. run builds the body, sends it under the order's client code and reads a two-level
 * reply: the outer status says whether the request was handled, the inner data.status whether the
 * payment went through. Success passes the returned client JSON; every failure, whether server
 * code, refusal message or exception text, goes to onOrderProcessingPaymentFailed on the main
 * thread, posted only while subscribed.
 */
package com.galmelor.poslib.tasks.processing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.interfaces.processing.OnOrderProcessingPayment;
import com.galmelor.poslib.sync.requests.processing.OrderProcessingPaymentRequest;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderProcessingPaymentTask extends Thread implements Subscriber<OnOrderProcessingPayment> {
    public final POSlibApp app;
    public final String pin;
    public final double amount;
    public final Order order;
    public final String currency;
    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final Handler handler;
    public OnOrderProcessingPayment callback;

    public OrderProcessingPaymentTask(POSlibApp app, String pin, double amount, String currency, Order order) {
        this.app = app;
        this.pin = pin;
        this.amount = amount;
        this.order = order;
        this.currency = currency;
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void deliverSuccess(JSONObject client) {
        callback.onOrderProcessingPaymentSuccess(client);
    }

    private void deliverFailure(String message) {
        callback.onOrderProcessingPaymentFailed(message);
    }

    private void deliverException(Exception e) {
        callback.onOrderProcessingPaymentFailed(e.toString());
    }

    /**
     * Produces {"pin":pin,"payment":{"amount":12.5,"currency":currency}} for an amount of 12.5; a
     * NaN or infinite amount makes put throw JSONException, reported by run's catch.
     */
    public final JSONObject buildRequestBody() throws JSONException {

        JSONObject body = new JSONObject();
        body.put("pin", pin);
        JSONObject payment = new JSONObject();
        payment.put("amount", amount);
        payment.put("currency", currency);
        body.put("payment", payment);
        return body;
    }

    @Override
    public void run() {
        super.run();
        try {
            String clientCode = order.getOrderProcessingClientCode();
            OrderProcessingPaymentRequest orderProcessingPaymentRequest = new OrderProcessingPaymentRequest(app, buildRequestBody(), clientCode);
            JSONObject orderResponseObj = orderProcessingPaymentRequest.getResponseObject();
            Log.d(OrderProcessingPaymentTask.class.getSimpleName(), orderResponseObj.toString());

            if (orderResponseObj.getBoolean("status")) {
                JSONObject data = orderResponseObj.getJSONObject("data");
                // Request handled but payment refused takes the else branch; a missing inner
                // status throws into the catch.
                boolean success = data.getBoolean("status");
                if (success) {
                    // Passed on unparsed as the raw JSONObject.
                    JSONObject client = data.getJSONObject("client");
                    if (subscribed.get()) handler.post(() -> OrderProcessingPaymentTask.this.deliverSuccess(client));
                } else {
                    // optString does not throw on a missing key, so a refusal without a message
                    // still reaches the failure callback, not the exception path.
                    final String message = data.optString("message");
                    if (subscribed.get()) handler.post(() -> OrderProcessingPaymentTask.this.deliverFailure(message));
                }
            } else {
                final String errorCode = orderResponseObj.getString("code");
                if (subscribed.get()) handler.post(() -> OrderProcessingPaymentTask.this.deliverErrorCode(errorCode));
            }
        } catch (Exception e) {
            Log.e(OrderProcessingPaymentTask.class.getName(), e.toString(), e);
            if (subscribed.get()) handler.post(() -> OrderProcessingPaymentTask.this.deliverException(e));
        }
    }

    /**
     * Same callback as deliverFailure; only the source differs, a server code rather than a
     * refusal message.
     */
    public final void deliverErrorCode(String code) {
        callback.onOrderProcessingPaymentFailed(code);
    }

    @Override
    public void unsubscribe() {
        subscribed.set(false);
    }

    @Override
    public void subscribe(OnOrderProcessingPayment callback) {
        // Set before start() so the worker sees it; subscribing twice throws
        // IllegalThreadStateException.
        this.callback = callback;
        subscribed.set(true);
        start();
    }
}
