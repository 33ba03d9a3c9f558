/*
 * Fetches a voucher by code, synchronously through getVoucher or on a worker thread started by
 * subscribe. fetchVoucherResponse parses the voucher from the reply and attaches the client found
 * in the same data object, if any. The result is wrapped in a VoucherResponse; run posts success
 * or failure to the main thread by whether the voucher is null, and only while the subscribed flag
 * is set.
 */
package com.galmelor.poslib.tasks.processing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.interfaces.processing.OnOrderProcessingGetVoucher;
import com.galmelor.poslib.sync.requests.processing.OrderProcessingGetVoucherRequest;
import com.galmelor.poslib.utils.processing.OrderProcessingClientParser;
import com.galmelor.poslib.utils.processing.OrderProcessingVoucherParser;
import com.galmelor.poslib.utils.processing.beans.OrderProcessingVoucher;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class OrderProcessingGetVoucherTask extends Thread implements Subscriber<OnOrderProcessingGetVoucher> {
    public final POSlibApp app;
    public final String voucherCode;
    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final Handler handler;
    public OnOrderProcessingGetVoucher callback;

    public OrderProcessingGetVoucherTask(POSlibApp app, String voucherCode) {
        this.app = app;
        this.voucherCode = voucherCode;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Never throws; a request failure, a missing key or a voucher parse error becomes a
     * null-voucher response with e.toString().
     */
    public final VoucherResponse fetchVoucherResponse() {
        try {
            OrderProcessingGetVoucherRequest orderProcessingGetVoucherRequest = new OrderProcessingGetVoucherRequest(app, voucherCode);
            JSONObject orderResponseObj = orderProcessingGetVoucherRequest.getResponseObject();
            Log.d(OrderProcessingGetVoucherTask.class.getSimpleName(), orderResponseObj.toString());

            if (orderResponseObj.getBoolean("status")) {
                JSONObject data = orderResponseObj.getJSONObject("data");
                // Parsed before the client, so a bad voucher fails the whole lookup, while a bad
                // client does not.
                OrderProcessingVoucher orderProcessingVoucher = OrderProcessingVoucherParser.parseOrderProcessingVoucher(data.getJSONObject("voucher"));
                Client client = parseClient(data);
                orderProcessingVoucher.setClient(client);

                return new VoucherResponse(orderProcessingVoucher, "ok");

            } else {
                return new VoucherResponse(null, orderResponseObj.getString("code"));
            }
        } catch (Exception e) {
            Log.e(OrderProcessingGetClientTask.class.getName(), e.toString(), e);
            return new VoucherResponse(null, e.toString());
        }
    }

    public final void deliverFailure(VoucherResponse clientResponse) {
        callback.onOrderProcessingGetVoucherFailed(clientResponse.message);
    }

    public final void deliverSuccess(VoucherResponse clientResponse) {
        callback.onOrderProcessingGetVoucherSuccess(clientResponse.voucher);
    }

    /**
     * Returns null both when "client" is absent and when parsing it throws, so a voucher still
     * succeeds with no client; the error is only logged.
     */
    public final Client parseClient(JSONObject data) {
        try {
            if (data.has("client")) {
                return OrderProcessingClientParser.parseOrderProcessingClient(data.getJSONObject("client"), app);
            }
        } catch (Exception e) {
            Log.e(OrderProcessingGetVoucherTask.class.getName(), e.toString(), e);
        }
        return null;
    }

    /**
     * Synchronous on the calling thread; bypasses callbacks and returns null on any failure.
     */
    public OrderProcessingVoucher getVoucher() {
        VoucherResponse clientResponse = fetchVoucherResponse();
        return clientResponse.voucher;
    }

    @Override
    public void run() {
        super.run();
        VoucherResponse clientResponse = fetchVoucherResponse();
        // Only a null voucher counts as failure; a null client does not.
        if (clientResponse.voucher == null) {
            if (subscribed.get()) handler.post(() -> OrderProcessingGetVoucherTask.this.deliverFailure(clientResponse));
        } else {
            if (subscribed.get()) handler.post(() -> OrderProcessingGetVoucherTask.this.deliverSuccess(clientResponse));
        }
    }

    @Override
    public void unsubscribe() {
        subscribed.set(false);
    }

    @Override
    public void subscribe(OnOrderProcessingGetVoucher callback) {
        // Set before start() so the worker sees it; a second subscribe throws from start().
        this.callback = callback;
        subscribed.set(true);
        start();
    }

    /**
     * voucher is null on every failure path, with the reason in message.
     */
    public static class VoucherResponse {
        public OrderProcessingVoucher voucher;
        public String message;

        public VoucherResponse(OrderProcessingVoucher voucher, String message) {
            this.voucher = voucher;
            this.message = message;
        }
    }
}
