/*
 * Creates a payment transaction with the Inpay service for an order's amount, then polls its
 * status until it completes, fails or times out, reporting each stage to an OnInpayPayment
 * listener. start stores the listener and queues createTransaction on the executor.
 * createTransaction checks the merchant credential, sends the create request, builds a bitmap from
 * the returned link for the dialog, and passes the transaction id to doRequests, which queues
 * pollStatus. Requests run on executor threads, while every listener call is posted to the main
 * looper, and the notify methods check subscribed when they run so unsubscribe silences anything
 * still queued.
 */
package org.velterix.galmelor.tasks;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.db.beans.MerchantCredential;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.helpers.external.InpayContainer;
import com.galmelor.poslib.interfaces.OnTerminalInfo;
import com.galmelor.poslib.interfaces.PaymentTaskInterface;
import com.galmelor.poslib.sync.requests.InpayCheckStatusRequest;
import com.galmelor.poslib.sync.requests.InpayCreateRequest;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;

import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.interfaces.OnInpayPayment;
import org.velterix.galmelor.interfaces.OnInpayPaymentTask;
import org.velterix.galmelor.utils.PBDisplayUtils;

public class InpayTerminalTask extends PaymentTaskInterface implements OnInpayPaymentTask
{
    /**
     * Volatile so a change made by unsubscribe is seen by whichever thread reads it; once false,
     * every notify method skips the listener, and nothing here sets it back to true.
     */
    public volatile boolean subscribed = true;
    public final GalmelorApplication application;
    public final double amount;
    public final User cashier;
    public final Order order;
    public final double tip;
    /**
     * Set by start or setListener; notifyCreateError clears it after reporting a create failure.
     */
    public OnInpayPayment listener;

    public InpayTerminalTask(final GalmelorApplication application, final double amount, final User cashier, final Order order, final double tip)
    {
        this.application = application;
        this.amount = amount;
        this.cashier = cashier;
        this.order = order;
        this.tip = tip;
        // Results are posted through this main-looper handler, so the listener runs on the UI
        // thread whichever executor thread produced them.
        handler = new Handler(Looper.getMainLooper());

        // An order still numbered -1 gets a number, with equal created and updated times, before
        // it is passed to the create request.
        if (order != null && order.getOrderNo() == -1)
        {
            order.setOrderNo(PBLDbUtils.getOrderNo());
            order.setCreatedAt(order.getFirstOrderItemDate(PBLDateUtils.getDate()));
            order.setUpdatedAt(order.getCreatedAt());
        }
    }

    @Override
    public void doRequests(final String transactionId)
    {
        // Polling blocks for up to 15 minutes, so it is queued on the executor; createTransaction
        // calls this from its own executor thread once the create request succeeds.
        getExecutor().execute(() -> pollStatus(transactionId));
    }

    @Override
    public double getAmount()
    {
        return amount;
    }

    @Override
    public User getCashier()
    {
        return cashier;
    }

    @Override
    public Order getOrder()
    {
        return order;
    }

    @Override
    public double getTip()
    {
        return tip;
    }

    @Override
    public boolean isSubscribe()
    {
        return subscribed;
    }

    /**
     * Reached when 15 minutes pass with the status still open; the listener sees the same failure
     * callback that notifyFailed uses.
     */
    public final void notifyTimeout()
    {
        if (subscribed)
        {
            listener.onInpayTransactionFailure();
        }
    }

    /**
     * Used when a status request or its parsing throws, so the outcome is not known; the task
     * itself is handed to the listener.
     */
    public final void notifyUnknown()
    {
        if (subscribed)
        {
            listener.onInpayTransactionUnknown(this);
        }
    }

    public final void pollStatus(final String transactionId)
    {
        try
        {
            // The listener hears that polling has begun before the first request, and the
            // one-second sleep spaces that request from the create call.
            handler.post(this::notifyRetry);

            PBLUtils.sleep(1000);

            final long start = System.currentTimeMillis();

            // poll for at most 15 minutes
            while (System.currentTimeMillis() < start + 900000L)
            {
                // A missing data object or status key throws a JSONException, which ends polling
                // through notifyUnknown.
                final JSONObject jsonTransaction = new InpayCheckStatusRequest(application, transactionId).getResponseObject().getJSONObject("data");

                // A completed transaction shows success at once and reports the amount as created
                // 2000 ms later; both are posted, so the delay does not hold this thread.
                if ("completed".equals(jsonTransaction.getString("status")))
                {
                    handler.post(this::notifySuccess);

                    handler.postDelayed(this::notifyCreated, 2000);

                    return;
                }
                else if (!"open".equals(jsonTransaction.getString("status")))
                {
                    handler.post(this::notifyFailed);

                    return;
                }

                // One check per second means at most about 900 checks in the 15-minute window,
                // fewer once request time is counted.
                PBLUtils.sleep(1000);
            }

            handler.post(this::notifyTimeout);
        }
        catch (Exception e)
        {
            Log.e(InpayTerminalTask.class.getSimpleName(), e.toString(), e);

            handler.post(this::notifyUnknown);
        }
    }

    public final void notifyRetry()
    {
        if (subscribed)
        {
            listener.onInpayTransactionRetry();
        }
    }

    public final void notifySuccess()
    {
        if (subscribed)
        {
            listener.onInpayTransactionShowSuccess();
        }
    }

    /**
     * Passes the unrounded amount, not the rounded value sent with the create request.
     */
    public final void notifyCreated()
    {
        if (subscribed)
        {
            listener.onInpayTransactionCreated(amount);
        }
    }

    @Override
    public void setListener(final OnTerminalInfo listener)
    {
        // The cast throws ClassCastException unless the listener implements OnInpayPayment.
        this.listener = (OnInpayPayment) listener;
    }

    /**
     * The listener must be set before createTransaction runs, because every result path reads it.
     */
    public void start(final OnInpayPayment info)
    {
        listener = info;
        getExecutor().execute(this::createTransaction);
    }

    public final void notifyFailed()
    {
        if (subscribed)
        {
            listener.onInpayTransactionFailure();
        }
    }

    public final void showDialog(final InpayContainer inpayContainer)
    {
        listener.onInpayTransactionShowDialog(inpayContainer);
    }

    @Override
    public void unsubscribe(final boolean failure)
    {
        subscribed = false;
    }

    public final void notifyFailureMessage(final String message)
    {
        if (subscribed)
        {
            listener.onInpayTransactionFailureMessage(message);
        }
    }

    public final void notifyNotSupported()
    {
        if (subscribed)
        {
            listener.onInpayTransactionNotSupported();
        }
    }

    /**
     * A missing credential reaches the listener through the same not-supported callback as
     * incomplete credentials.
     */
    public final void notifyNoCredential()
    {
        if (subscribed)
        {
            listener.onInpayTransactionNotSupported();
        }
    }

    public final void notifyCreateError()
    {
        if (subscribed)
        {
            listener.onInpayTransactionFailure();
            listener = null;
        }
    }

    public final void createTransaction()
    {
        try
        {
            final MerchantCredential merchantCredential = MerchantCredential.getInpayCredential();

            if (merchantCredential == null)
            {
                handler.post(this::notifyNoCredential);

                return;
            }

            final MerchantCredential.InpayMerchantResponse response = merchantCredential.getInpayMerchantResponse();

            // The request needs a secret, key and currency, and a cashier must be present; if any
            // is null or empty, no request is sent.
            if (response == null || TextUtils.isEmpty(response.getSecret()) || cashier == null
                    || TextUtils.isEmpty(merchantCredential.getCurrency()) || TextUtils.isEmpty(response.getKey()))
            {
                handler.post(this::notifyNotSupported);

                return;
            }

            // The amount is rounded with PBLUtils.round; the tip is kept only for getTip and is
            // not sent here.
            final InpayCreateRequest request = new InpayCreateRequest(application, order, PBLUtils.round(amount),
                    merchantCredential.getCurrency());

            final JSONObject response1 = request.getResponseObject();

            // Success needs status true and a non-null data; otherwise the server's message is
            // passed on, and a missing message key throws into notifyCreateError.
            if (response1.getBoolean("status") && !response1.isNull("data"))
            {
                final JSONObject jsonTransaction = response1.getJSONObject("data");
                final JSONObject statusResponse = jsonTransaction.getJSONObject("status_response");
                final InpayContainer inpayContainer = new InpayContainer(statusResponse);

                // The bitmap is a 250 dp square: density 2.0 gives 500 x 500 pixels, and 1.33
                // gives 332 because the int cast truncates 332.5.
                inpayContainer.setBtcMap(PBDisplayUtils.generateBitmap(inpayContainer.getBtcLink(), (int) (250 * application.getResources().getDisplayMetrics().density),
                        (int) (250 * application.getResources().getDisplayMetrics().density)));

                // The dialog is posted before polling is queued, so on the main thread it comes
                // before the retry notice that pollStatus posts.
                handler.post(() -> InpayTerminalTask.this.showDialog(inpayContainer));
                doRequests(jsonTransaction.getString("id"));
            }
            else
            {
                final String message = response1.getString("message");

                handler.post(() -> InpayTerminalTask.this.notifyFailureMessage(message));
            }
        }
        catch (Exception e)
        {
            Log.e(InpayTerminalTask.class.getSimpleName(), e.toString(), e);

            handler.post(this::notifyCreateError);
        }
    }
}
