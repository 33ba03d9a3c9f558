/*
 * Reverts a loyalty card payment on the server, then deactivates the payment locally and tells the
 * listener that the order removal is confirmed. On the worker thread, run makes sure the payment's
 * card carries its client, loading the full card by id if not. It then sends an add-points request
 * built from the card, the payment amount and the user, and wraps the response in a
 * LoyaltyCardFindParser. That parser, or null on any error or missing connection, is posted to the
 * main thread. There handleResponse either commits the revert and broadcasts
 * "action_update_order", or shows a toast chosen by the server message.
 */
package org.velterix.galmelor.tasks.loyalty.card;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.helpers.LoyaltyCardFindParser;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.BistroRequest;
import com.galmelor.poslib.sync.requests.card.LoyaltyCardAddPointsRequest;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnRemoveOrderListener;

public class LoyaltyCardRevertPaymentAsyncTask extends Thread implements Subscriber<OnRemoveOrderListener> {

    public static final String LOG_TAG = "LoyaltyCardRevertPaymentAsyncTask";
    public final AtomicBoolean active = new AtomicBoolean();
    public final Handler handler;

    public final GalmelorApplication app;
    public final Order order;
    public final User user;
    public final Payment payment;
    public OnRemoveOrderListener listener;

    public LoyaltyCardRevertPaymentAsyncTask(GalmelorApplication app, Order order, Payment payment, User user) {
        this.app = app;
        this.order = order;
        this.user = user;
        this.payment = payment;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Success means the parser yields a loyalty card. Otherwise the message picks the toast:
     * "day_limit_exceeded" gives the day-limit toast, and an unrecognised message gives the
     * generic points error. A null parser, from an exception or a missing connection, gives the
     * remove-order-with-payment toast.
     */
    private void handleResponse(LoyaltyCardFindParser parser) {
        if (active.get()) {
            if (parser != null && parser.getLoyaltyCard() != null) {
                // The payment object is already inactive and persisted when the listener and the
                // broadcast receivers run.
                payment.setActive(false);
                payment.persistWithTime(PBLDateUtils.getDate());
                listener.onRemoveOrderConfirmed(user);
                final Intent intent = new Intent();
                // The intent carries only this action and no extras.
                intent.setAction("action_update_order");
                app.sendBroadcast(intent);
            } else if (parser != null && "month_limit_exceeded".equals(parser.getMessage())) {
                app.showToast(R.string.client_card_month_limit_exceeded, 2);
            } else if (parser != null && "day_limit_exceeded".equals(parser.getMessage())) {
                app.showToast(R.string.client_card_day_limit_exceeded, 2);
            } else if (parser != null && "card_expired".equals(parser.getMessage())) {
                app.showToast(R.string.client_card_expired, 2);
            } else if (parser != null) {
                app.showToast(R.string.loyalty_card_remove_points_error_value, 2);
            } else {
                app.showToast(R.string.loyalty_card_remove_order_with_payment, 2);
            }
        }
    }

    private void postResponse(LoyaltyCardFindParser parser) {
        if (active.get()) {
            handler.post(() -> handleResponse(parser));
        }
    }

    @Override
    public void run() {
        final long start = System.nanoTime();

        PBLUtils.setThreadName(this);

        if (PBLNetworkUtils.isDeviceConnected(app) && PBLNetworkUtils.isAPIReachable(app)) {
            try {
                // A card without a client is fetched in full by its id. requireNonNull turns a
                // failed lookup into an exception, which is caught below and reported as a null
                // parser.
                if (payment.getLoyaltyCard().getClient() == null) {
                    payment.setLoyaltyCard(Objects.requireNonNull(PBLNetworkUtils.getLoyaltyCardById(app, payment.getLoyaltyCard().getId())));
                }

                final BistroRequest request = new LoyaltyCardAddPointsRequest(app, payment.getLoyaltyCard(), payment.getAmount(), user);
                // The order client id is added only when the order has a client; otherwise the
                // request goes out without it.
                if (order.getOrderClient() != null) {
                    request.addParam("order_client_id", order.getOrderClient().getId().toString());
                }
                JSONObject responseObject = request.getResponseObject();
                postResponse(new LoyaltyCardFindParser(responseObject));
            } catch (Exception e) {
                Log.e(LoyaltyCardFindAsyncTask.class.getSimpleName(), e.toString(), e);
                // Any failure in the try block is logged and then handled like a missing
                // connection, through a null parser.
                postResponse(null);
            }
        } else {
            // No connection gives its toast from handleResponse(null).
            postResponse(null);
        }
        // Elapsed time in nanoseconds, logged whichever branch ran.
        Log.i(LOG_TAG, "" + (System.nanoTime() - start));
    }

    @Override
    public void unsubscribe() {
        active.set(false);
    }

    @Override
    public void subscribe(OnRemoveOrderListener listener) {
        this.listener = listener;

        active.set(true);

        // Starts the thread, so each task can be subscribed only once.
        this.start();
    }
}
