/*
 * Submits a cart with a new status to the server on a worker thread and reports the result to an
 * order-list screen through a Handler. subscribe records the listener, marks the task active and
 * posts startWithLoading, which locks orientation, shows a loading dialog and starts the thread;
 * run posts hideLoading from its finally block. Before the submit request, run fills in a default
 * requested time and, for UpMenu carts being accepted, accepts them with UpMenu. After the submit,
 * accepted carts outside the restaurant also need a confirm request. It then posts callbacks that
 * open the order, show a card error or reload the listing. Every callback checks the shared active
 * flag, so unsubscribe silences pending callbacks without stopping the thread.
 */
package org.velterix.galmelor.tasks.carts;

import android.os.Handler;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.UpMenuSettings;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.interfaces.OnBaseOpenOrderViewListener;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.CartConfirmRequest;
import com.galmelor.poslib.sync.requests.CartSubmitRequest;
import com.galmelor.poslib.sync.requests.UpMenuCartAcceptRequest;
import com.galmelor.poslib.sync.requests.card.LoyaltyCardClientListRequest;
import com.galmelor.poslib.tasks.CartGetTask;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.delivery.DeliverySettlementActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersActivity;
import org.velterix.galmelor.activities.tm.TMOpenOrdersActivity;
import org.velterix.galmelor.interfaces.BlockClientInterface;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardClientListAsyncTask;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.welroria.generated.UserTableWelroRia;

public class CartSubmitTask extends Thread implements Subscriber<OnBaseOpenOrderViewListener> {

    /**
     * Written by subscribe and unsubscribe and read by callbacks on the handler's thread; being
     * atomic, a change is seen across threads.
     */
    public final AtomicBoolean active = new AtomicBoolean();
    public final User user;
    public final Cart cart;
    public final CartStatus status;
    public final int position;
    public final BaseOrderActivity activity;
    public final BlockClientInterface clientBlocker;
    public final Handler handler;
    /**
     * Assigned in subscribe before the thread starts; the callbacks cast it to specific activity
     * types to reload their lists.
     */
    public OnBaseOpenOrderViewListener listener;
    /**
     * Filled by handleCartSubmitResponse on the worker thread and read later by the posted notify
     * callbacks.
     */
    public Order order;

    /**
     * Passes a null clientBlocker, so showCardError then reloads the listing and shows its toast
     * without blocking the client.
     */
    public CartSubmitTask(final User user, final Cart cart, final CartStatus status, final int position,
                          final BaseOrderActivity activity, final Handler handler) {
        this(user, cart, status, position, null, activity, handler);
    }

    public CartSubmitTask(final User user, final Cart cart, final CartStatus status, final int position,
                          BlockClientInterface clientBlocker, final BaseOrderActivity activity, final Handler handler) {
        this.user = user;
        this.cart = cart;
        this.status = status;
        this.position = position;
        this.clientBlocker = clientBlocker;
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Fetches the cart user's loyalty cards from the server. It returns the first card that is
     * active, unexpired and has a card type whose refreshed type name is direct or direct_web;
     * that card's client is refreshed and the card is persisted before it is returned. Returns
     * null for a null cart or cart user, or when no card matches. It also returns null when the
     * first matching card has no client, and later cards are then not examined. Request and JSON
     * errors propagate to the caller.
     */
    public static LoyaltyCard findLoyaltyCard(Cart cart, POSlibApp app) throws Exception {
        if (cart == null || cart.getUser() == null) {
            return null;
        }

        LoyaltyCardClientListRequest request = new LoyaltyCardClientListRequest(app, cart.getUser().getId().toString());
        JSONObject response = request.getResponseObject();
        // getJSONArray throws JSONException when "data" is missing, so a reply without it surfaces
        // as an exception rather than an empty list.
        JSONArray dataArray = response.getJSONArray("data");
        List<LoyaltyCard> loyaltyCards = new ArrayList<>();
        for (int i = 0; i < dataArray.length(); i++) {
            loyaltyCards.add(LoyaltyCardClientListAsyncTask.parseCard(dataArray.getJSONObject(i), AbstractBean.getDateFormat()));
        }

        for (LoyaltyCard card : loyaltyCards) {
            if (card.isActive() && card.getCardType() != null && !card.isExpired()) {
                // Refreshed before its type name is read, so the comparison below uses the
                // refreshed value.
                card.getCardType().refresh();
                if (PushableAbstractBean.Source.direct.name().equals(card.getCardType().getCardType())
                        || PushableAbstractBean.Source.direct_web.name().equals(card.getCardType().getCardType())) {
                    if (card.getClient() == null)
                        return null;
                    card.getClient().refresh();
                    card.persist();
                    return card;
                }
            }
        }

        return null;
    }

    /**
     * Runs on the handler's thread; the active check drops the callback if unsubscribe ran after
     * it was posted.
     */
    private void notifyOrderSubmitted() {
        if (this.active.get()) {
            this.listener.onOrderClicked(this.order, this.position);
        }
    }

    /**
     * Same guard as notifyOrderSubmitted; used for in-restaurant carts, which skip the confirm
     * request.
     */
    private void notifyOrderAccepted() {
        if (this.active.get()) {
            this.listener.onOrderClicked(this.order, this.position);
        }
    }

    /**
     * Used when an in-restaurant cart was not accepted but the reply still held order data; it
     * passes 2 as the second argument instead of this.position.
     */
    private void notifyOrderPending() {
        if (this.active.get()) {
            this.listener.onOrderClicked(this.order, 2);
        }
    }

    /**
     * Posted after an exception. It reloads the list for the three listener types handled here and
     * does nothing for any other listener.
     */
    private void refreshOrderListing() {
        if (this.active.get()) {
            if (this.listener instanceof OpenOrdersActivity) {
                ((OpenOrdersActivity) this.listener).refreshPage();
            } else if (this.listener instanceof TMOpenOrdersActivity) {
                TMOpenOrdersActivity tmOpenOrdersActivity = ((TMOpenOrdersActivity) this.listener);
                tmOpenOrdersActivity.loadOrders(tmOpenOrdersActivity.getFilterBundle(), true);
            } else if (this.listener instanceof DeliverySettlementActivity) {
                ((DeliverySettlementActivity) this.listener).refreshPage();
            }
        }
    }

    /**
     * Posted whenever the submit did not produce an accepted cart. It blocks the client when a
     * blocker was given, reloads the listing as refreshOrderListing does, and shows the error
     * toast only when a cashier name is known.
     */
    public final void showCardError(final String cardOwner) {
        if (this.active.get()) {
            if (this.clientBlocker != null) {
                this.clientBlocker.blockClient(this.cart);
            }

            if (this.listener instanceof OpenOrdersActivity) {
                ((OpenOrdersActivity) this.listener).refreshPage();
            } else if (this.listener instanceof TMOpenOrdersActivity) {
                TMOpenOrdersActivity tmOpenOrdersActivity = ((TMOpenOrdersActivity) this.listener);
                tmOpenOrdersActivity.loadOrders(tmOpenOrdersActivity.getFilterBundle(), true);
            } else if (this.listener instanceof DeliverySettlementActivity) {
                ((DeliverySettlementActivity) this.listener).refreshPage();
            }

            if (cardOwner != null) {
                this.activity.showToast(this.activity.getString(R.string.accept_card_error) + " " + cardOwner, 2);
            }
        }
    }

    /**
     * Undoes startWithLoading; because it is posted from run's finally block, it runs after
     * success, failure and exception alike.
     */
    private void hideLoading() {
        if (this.activity != null) {
            this.activity.hideLoadingDialog();
            PBLDisplayUtils.unlockOrientation(this.activity);
        }
    }

    /**
     * Runs on the handler's thread, posted by subscribe. A Thread may be started only once, so
     * subscribing the same task twice makes start throw IllegalThreadStateException.
     */
    public final void startWithLoading() {
        PBDisplayUtils.lockOrientation(this.activity);
        this.activity.showLoadingDialog(this.activity.getString(R.string.please_wait));
        start();
    }

    // Sets a default requested time depending on the print target when none is set
    public final void applyRequestedTime() {
        if (cart.getRequestedAt() != null) return;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(PBLDateUtils.getDate());
        // For example, at 12:00 a delivery cart gets 12:30, catering gets 13:00, and takeout or
        // preorder gets 12:10; any other target keeps a null time. A null target makes the switch
        // throw NullPointerException, which run catches.
        switch (cart.getTargetToPrint()) {
            case delivery:
                calendar.add(Calendar.MINUTE, 30);
                cart.setRequestedAt(calendar.getTime());
                break;
            case catering:
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                cart.setRequestedAt(calendar.getTime());
                break;
            case takeout:
            case preorder:
                calendar.add(Calendar.MINUTE, 10);
                cart.setRequestedAt(calendar.getTime());
                break;
        }
    }

    @Override
    public void run() {
        super.run();
        try {
            // Runs first, so the cart passed to the requests below already carries the defaulted
            // time.
            applyRequestedTime();

            // UpMenu has to accept the cart before the submit. A failed reply throws IOException,
            // which skips the submit and ends in refreshOrderListing.
            if (cart.getSource() == PushableAbstractBean.Source.upmenu && this.status == CartStatus.accepted) {
                UpMenuSettings upMenuSettings = PBLDbUtils.getUpMenuSettings();
                if (upMenuSettings != null) {
                    Response response = new UpMenuCartAcceptRequest(this.cart.getId(),
                            upMenuSettings.getApiKey(), this.cart.getUpMenuTime(), this.activity).execute();
                    // The response is closed on both the failure and the success path.
                    if (!response.isSuccessful()) {
                        String error = String.format(Locale.getDefault(), "invalid response code: %d (%s)",
                                response.code(), response.message());
                        response.close();
                        throw new IOException(error);
                    }
                    response.close();
                }
            }
            final CartSubmitRequest cartSubmitRequest = new CartSubmitRequest(this.user, this.cart, this.status, this.activity.getApp(), true);
            final JSONObject cartSubmitResponse = cartSubmitRequest.getResponseObject();
            // Only a successful submit of an accepted cart takes this branch. Any other outcome,
            // including a successful submit with another status, goes to the else branch below.
            if (cartSubmitResponse.getBoolean("status") && this.status == CartStatus.accepted) {
                Log.e(CartSubmitTask.class.getSimpleName(), cartSubmitResponse.toString());
                // Carts not served in the restaurant need a confirm request. If its status is
                // false, no order is built and only hideLoading follows.
                if (this.cart.getTarget() != Target.in_restaurant) {
                    final CartConfirmRequest cartConfirmRequest = new CartConfirmRequest(this.cart, this.activity.getApp());
                    final JSONObject cartConfirmResponse = cartConfirmRequest.getResponseObject();
                    Log.e(CartSubmitTask.class.getSimpleName(), cartConfirmResponse.toString());
                    if (cartConfirmResponse.getBoolean("status")) {
                        this.order = this.activity.getApp().handleCartSubmitResponse(cartSubmitResponse,
                                this.cart, this.activity, this.user, this.position);
                        this.handler.post(this::notifyOrderSubmitted);
                    }
                } else {
                    this.order = this.activity.getApp().handleCartSubmitResponse(cartSubmitResponse,
                            this.cart, this.activity, this.user, this.position);
                    this.handler.post(this::notifyOrderAccepted);
                }
            } else {
                User cashier = null;
                Log.e(CartSubmitTask.class.getSimpleName(), cartSubmitResponse.toString());
                // getString throws JSONException when the reply has no "code", which sends control
                // to the catch block. An accepted_cart_error may carry a cashier id, which is
                // resolved to a local user so the toast can name them.
                if ("accepted_cart_error".equals(cartSubmitResponse.getString("code"))) {
                    if (cartSubmitResponse.has("cashier_id")) {
                        cashier = UserTableWelroRia.getUser(UUID.fromString(cartSubmitResponse.getString("cashier_id")));
                    }
                } else if (this.cart.getTarget() == Target.in_restaurant &&
                        cartSubmitResponse.has("data") && !cartSubmitResponse.isNull("data")) {
                    // The order is built and opened here, and showCardError is still posted after
                    // it.
                    this.order = this.activity.getApp().handleCartSubmitResponse(cartSubmitResponse, this.cart, this.activity, this.user, this.position);
                    this.handler.post(this::notifyOrderPending);
                }

                // Copied into a final local so the lambda can capture it; a null name makes
                // showCardError skip the toast.
                final String cashierName = cashier != null ? cashier.getFullNameOrEmail() : null;
                this.handler.post(() -> showCardError(cashierName));
            }
        } catch (Exception e) {
            Log.e(CartGetTask.class.getSimpleName(), e.toString(), e);
            // Any failure, including the UpMenu IOException and JSON errors, reloads the visible
            // listing instead of opening an order.
            this.handler.post(this::refreshOrderListing);
        } finally {
            this.handler.post(this::hideLoading);
        }
    }

    @Override
    public void subscribe(final OnBaseOpenOrderViewListener publisher) {
        // The listener is stored before active becomes true and before the thread starts, so a
        // callback that passes the active check has a listener to call.
        this.listener = publisher;
        this.active.set(true);
        this.handler.post(this::startWithLoading);
    }

    @Override
    public void unsubscribe() {
        // Only silences callbacks; the running requests and hideLoading still proceed.
        this.active.set(false);
    }
}
