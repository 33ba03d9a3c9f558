/*
 * Redeems a list of voucher ids on a background thread and reports the outcome to one listener on
 * the main thread. subscribe stores the listener, marks the task subscribed and starts the thread.
 * run sends the request and sorts the JSON reply into redeemed, failed with per-voucher reasons,
 * unknown or error. It then posts the matching notify method through the main-looper handler, and
 * unsubscribe only stops further posts.
 */
package com.galmelor.poslib.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.helpers.VoucherReedemFailed;
import com.galmelor.poslib.interfaces.OnVoucherRedeem;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.voucher.VoucherRedeemRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoucherRedeemTask extends Thread implements Subscriber<OnVoucherRedeem> {

    /**
     * Checked just before each post, so a callback already posted before unsubscribe still reaches
     * the listener.
     */
    public final AtomicBoolean subscribed = new AtomicBoolean();

    public final POSlibApp app;
    public final List voucherIds;
    public final Handler handler;
    public OnVoucherRedeem listener;

    public VoucherRedeemTask(POSlibApp app, List<UUID> voucherIds) {
        this.app = app;
        this.voucherIds = voucherIds;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void subscribe(OnVoucherRedeem onOrderForward) {
        listener = onOrderForward;
        subscribed.set(true);
        // Thread.start throws IllegalThreadStateException on a second call, so each instance can
        // subscribe only once.
        start();
    }

    @Override
    public void unsubscribe() {
        subscribed.set(false);
    }

    private void notifyRedeemed() {
        listener.onVoucherRedeem();
    }

    private void notifyUnknownFailure() {
        listener.onVoucherRedeemFailed("unknown", new ArrayList<>());
    }

    public final void notifyRedeemFailed(String message, List<VoucherReedemFailed> vouchers) {
        listener.onVoucherRedeemFailed(message, vouchers);
    }

    public final void notifyRedeemError(Exception ex) {
        listener.onVoucherRedeemError(ex);
    }

    @Override
    public void run() {
        super.run();
        try {
            JSONObject jsonObject = new VoucherRedeemRequest(app, voucherIds).getResponseObject();
            Log.d(VoucherRedeemTask.class.getName(), jsonObject.toString());
            // A reply without status throws a JSONException and is reported through
            // notifyRedeemError.
            if (jsonObject.getBoolean("status")) {
                //Voucher(s) has been redeemed
                if (subscribed.get()) {
                    handler.post(() -> notifyRedeemed());
                }
            } else if(jsonObject.has("code")) {
                //Voucher(s) has NOT been redeemed
                String message = jsonObject.getString("code");
                List<VoucherReedemFailed> vouchers = new ArrayList<>();
                //Parse detailed error
                if(jsonObject.has("data")) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    for( int i = 0; i < data.length() ; i++){
                        JSONObject voucher = data.getJSONObject(i);
                        // Entries missing either field are skipped. An id that is not a valid UUID
                        // throws, which turns the whole reply into an error instead of a failure.
                        if(voucher.has("voucher_code_id") && voucher.has("reason")){
                            VoucherReedemFailed v = new VoucherReedemFailed(UUID.fromString(voucher.getString("voucher_code_id")), voucher.getString("reason"));
                            vouchers.add(v);
                        }
                    }
                }
                if (subscribed.get()) {
                    handler.post(() -> notifyRedeemFailed(message, vouchers));
                }
            } else {
                if (subscribed.get()) {
                    handler.post(() -> notifyUnknownFailure());
                }
            }
        } catch (Exception ex) {
            Log.e(VoucherRedeemTask.class.getName(), ex.toString(), ex);
            if (subscribed.get()) {
                handler.post(() -> notifyRedeemError(ex));
            }
        }
    }
}
