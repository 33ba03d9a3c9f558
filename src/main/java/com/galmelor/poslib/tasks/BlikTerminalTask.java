/*
 * Runs one payment for an order. createTransaction checks the stored merchant credential,
 * registers the transaction with the p24lib TrnRegister call and sends the returned token to the
 * backend with BlikCreateRequest. If the backend accepts it, pollStatus asks the backend for the
 * session status once a second. Both steps run on the executor from PaymentTaskInterface. Every
 * listener callback is posted to a main-looper handler and skipped once subscribed is false. start
 * must supply a listener first, because the notify methods dereference listener without a null
 * check.
 */
package com.galmelor.poslib.tasks;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.MerchantCredential;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.interfaces.OnBlikPaymentListener;
import com.galmelor.poslib.interfaces.OnBlikPaymentTask;
import com.galmelor.poslib.interfaces.OnTerminalInfo;
import com.galmelor.poslib.interfaces.PaymentTaskInterface;
import com.galmelor.poslib.sync.requests.BlikCheckStatusRequest;
import com.galmelor.poslib.sync.requests.BlikCreateRequest;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.UUID;

import org.json.JSONObject;

import pl.welrilin.p24lib.transfer.direct.TransactionParams;
import pl.welrilin.p24lib.transfer.register.TrnRegister;
import pl.welrilin.p24lib.transfer.register.TrnRegisterParams;
import pl.welrilin.p24lib.transfer.register.TrnRegisterResult;

public class BlikTerminalTask extends PaymentTaskInterface implements OnBlikPaymentTask {
    public final POSlibApp app;
    public final String terminalId;
    public final double amount;
    public final User cashier;
    public final Order order;
    public final double tip;
    /**
     * Volatile so that a change made by unsubscribe on any thread is seen by the notify methods
     * the handler runs. It starts true, so callbacks flow until unsubscribe is called.
     */
    public volatile boolean subscribed = true;
    public OnBlikPaymentListener listener;


    /**
     * The handler is the field inherited from PaymentTaskInterface and is bound to the main
     * looper. An order still carrying the number -1 gets a new number from PBLDbUtils, and its
     * created and updated times get the same value, so the order has an identity before any
     * request uses it. A null order is left untouched.
     */
    public BlikTerminalTask(POSlibApp app, String terminalId, double amount, User cashier, Order order, double tip) {
        this.app = app;
        this.terminalId = terminalId;
        this.amount = amount;
        this.cashier = cashier;
        this.order = order;
        this.tip = tip;
        this.handler = new Handler(Looper.getMainLooper());
        if (order != null) {
            if (order.getOrderNo() == -1) {
                order.setOrderNo(PBLDbUtils.getOrderNo());
                order.setCreatedAt(order.getFirstOrderItemDate(PBLDateUtils.getDate()));
                order.setUpdatedAt(order.getCreatedAt());
            }
        }
    }

    @Override
    public void setListener(OnTerminalInfo listener) {
        // The cast throws ClassCastException for any OnTerminalInfo that is not an
        // OnBlikPaymentListener.
        this.listener = (OnBlikPaymentListener) listener;
    }

    @Override
    public void unsubscribe(boolean async) {
        // Only clears the flag and ignores async. Work already queued on the executor keeps
        // running, but the callbacks it posts are then dropped.
        subscribed = false;
    }

    private void notifyRetry() {
        if (subscribed) {
            listener.onBlikTransactionRetry();
        }
    }

    private void notifyFailure() {
        if (subscribed) {
            listener.onBlikTransactionFailure();
        }
    }

    /**
     * A timeout reaches the listener as onBlikTransactionFailure, the same callback as a rejected
     * status.
     */
    private void notifyTimedOut() {
        if (subscribed) {
            listener.onBlikTransactionFailure();
        }
    }

    private void notifyInvalidParams() {
        if (subscribed) {
            listener.onBlikTransactionNotSupported();
        }
    }

    private void notifyNoCredential() {
        if (subscribed) {
            listener.onBlikTransactionNotSupported();
        }
    }

    /**
     * Reached only from the catch in createTransaction. The listener reference is dropped after
     * the failure is delivered.
     */
    private void notifyErrorAndReset() {
        if (subscribed) {
            listener.onBlikTransactionFailure();
            listener = null;
        }
    }

    /**
     * Blocks an executor thread for up to about 56 seconds: a 1 s pause, then a loop that requests
     * the status and waits 1 s between checks until 55 s have passed. After the initial retry
     * notice, one outcome is posted: completed, failed, timed out or unknown.
     */
    public final void pollStatus(TransactionParams transactionParams, final TrnRegisterResult trnRegisterResult) {
        try {
            handler.post(() -> notifyRetry());

            PBLUtils.sleep(1000);

            long begTime = System.currentTimeMillis();
            // The limit is measured from begTime, so slow requests mean fewer checks rather than a
            // longer window. If each request takes 2 s, a check starts every 3 s, at 0 through 54,
            // which is 19 checks.
            long timeLimit = 55 * 1000;
            while (System.currentTimeMillis() < begTime + timeLimit) {
                // A missing field, a body that is not JSON or a network error throws and ends
                // polling through the catch below.
                JSONObject data = new BlikCheckStatusRequest(app, transactionParams.getSessionId()).getResponseObject().getJSONObject("data");
                String status = data.getString("status");
                if ("completed".equals(status)) {
                    // transaction completed
                    handler.post(() -> notifyCreated(transactionParams));
                    return;
                } else if (!"open".equals(status)) {
                    // something went wrong
                    handler.post(() -> notifyFailure());
                    return;
                }

                PBLUtils.sleep(1000);
            }

            // nothing found during this time
            handler.post(() -> notifyTimedOut());
        } catch (Exception e) {
            // Any exception, even one partway through the loop, is reported as unknown rather than
            // failed. This task, the registration result and params go to the listener with it.
            Log.e(BlikTerminalTask.class.getName(), e.toString(), e);
            // notify the system that something went wrong
            handler.post(() -> notifyUnknown(trnRegisterResult, transactionParams));
        }
    }

    public final void notifyUnknown(final TrnRegisterResult trnRegisterResult, final TransactionParams transactionParams) {
        if (subscribed) {
            listener.onBlikTransactionUnknown(this, trnRegisterResult, transactionParams);
        }
    }

    private void createTransaction() {
        try {
            MerchantCredential blikCredential = MerchantCredential.getBlikCredential();
            if (blikCredential != null) {
                MerchantCredential.Przelewy24MerchantResponse merchantResponse = blikCredential.getPrzelewy24MerchantResponse();
                // Stays 0 when the credential has no merchant response, and the merchantId > 0
                // test below then rejects it.
                int merchantId = 0;
                if (merchantResponse != null) {
                    merchantId = merchantResponse.getId();
                }
                Location currentLocation = app.getCurrentLocation();
                if (merchantId > 0 && cashier != null &&
                        !TextUtils.isEmpty(blikCredential.getCurrency()) && merchantResponse != null &&
                        !TextUtils.isEmpty(merchantResponse.getCrc())) {
                    // A new random session id for each attempt is what pollStatus later queries.
                    // The amount goes in hundredths, so 12.50 becomes 1250 before the int cast.
                    // The email falls back to the cashier's when the credential has none.
                    TransactionParams transactionParams = new TransactionParams.Builder()
                            .merchantId(merchantResponse.getId())
                            .crc(merchantResponse.getCrc())
                            .sessionId(UUID.randomUUID().toString())
                            .amount((int) PBLUtils.round(amount * 100))
                            .currency(blikCredential.getCurrency())
                            .description(order.getTransactionId())
                            .email(TextUtils.isEmpty(blikCredential.getEmail()) ? cashier.getEmail() : blikCredential.getEmail())
                            .country("PL")
                            .client(cashier.getFullNameOrEmail())
                            .timeLimit(1)
                            .urlStatus(PBLPreferencesUtils.getURLServer("https://api.vendor.example") + "/api/payments/submit/" + MerchantCredential.P24)
                            .address(currentLocation.getStreet())
                            .zip(currentLocation.getPostcode())
                            .city(currentLocation.getCity())
                            .phone(currentLocation.getPhone())
                            .language("pl")
                            .build();

                    TrnRegisterParams params = TrnRegisterParams.create(transactionParams);

                    // Dev builds register in the library's sandbox mode.
                    if (app.isDev()) {
                        params.setSandbox(true);
                    }

                    TrnRegisterResult result = TrnRegister.registerTransaction(params);
                    // With no token, no backend request is made and the listener hears
                    // not-supported.
                    if (result.getToken() == null) {
                        handler.post(() -> notifyNotSupported());
                    } else {
                        BlikCreateRequest blikCreateRequest = new BlikCreateRequest(app, order, result.getToken(), terminalId, transactionParams);
                        JSONObject response = blikCreateRequest.getResponseObject();
                        if (response.getBoolean("status")) {
                            // doRequests queues pollStatus as a separate executor task, so this
                            // method returns right away.
                            doRequests(result, transactionParams);
                        } else {
                            final String message = response.getString("message");
                            handler.post(() -> notifyFailureMessage(message));
                        }
                    }
                } else {
                    handler.post(() -> notifyInvalidParams());
                }
            } else {
                handler.post(() -> notifyNoCredential());
            }
        } catch (Exception e) {
            Log.e(BlikTerminalTask.class.getName(), e.toString(), e);
            // This also catches exceptions from the backend call, such as a missing "status" or
            // "message" field.
            handler.post(() -> notifyErrorAndReset());
        }
    }

    /**
     * The listener is set before work is queued, so it is in place before any callback is posted.
     */
    public void start(OnBlikPaymentListener listener) {
        this.listener = listener;
        getExecutor().execute(this::createTransaction);
    }

    public final void notifyNotSupported() {
        if (subscribed) {
            listener.onBlikTransactionNotSupported();
        }
    }

    public final void notifyCreated(TransactionParams params) {
        if (subscribed) {
            listener.onBlikTransactionCreated(params);
        }
    }

    public final void notifyFailureMessage(String message) {
        if (subscribed) {
            listener.onBlikTransactionFailureMessage(message);
        }
    }

    @Override
    public void doRequests(TrnRegisterResult result, TransactionParams transactionParams) {
        getExecutor().execute(() -> pollStatus(transactionParams, result));
    }

    @Override
    public boolean isSubscribe() {
        return subscribed;
    }

    @Override
    public double getAmount() {
        return amount;
    }

    @Override
    public User getCashier() {
        return cashier;
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public double getTip() {
        return tip;
    }
}
