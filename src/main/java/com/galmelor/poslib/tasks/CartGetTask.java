/*
 * Loads one page of carts from the backend on its own thread and hands them to an
 * OnLoadCartListener on the handler's thread. parse turns the response into Cart beans with their
 * items, ingredients, addresses, direct user and discounts. When the status filter is the pending
 * one, locally stored waiting carts are put in front of the page. subscribe sets the listener and
 * the active flag before starting the thread. unsubscribe only clears the flag, so a late result
 * is dropped in deliverCarts.
 */
package com.galmelor.poslib.tasks;

import android.os.Handler;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartDiscount;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.CartItemIngredient;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.interfaces.OnLoadCartListener;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.CartGetRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welroria.generated.CartClientTableWelroRia;
import org.welroria.generated.CartDiscountTableWelroRia;
import org.welroria.generated.CartItemIngredientTableWelroRia;
import org.welroria.generated.CartItemTableWelroRia;
import org.welroria.generated.CartTableWelroRia;
import org.welroria.generated.UserTableWelroRia;

public class CartGetTask extends Thread implements Subscriber<OnLoadCartListener> {

    public final int pageNumber;

    public final int pageSize;

    public final String statusFilter;

    public final POSlibApp app;

    public final Handler handler;

    public final AtomicBoolean active = new AtomicBoolean();

    public final boolean showAll;

    public OnLoadCartListener listener;

    /**
     * Written on the worker thread and read by deliverCarts on the handler thread after the post.
     * It is null when parse returned null.
     */
    public List carts;

    public CartGetTask(int pageNumber, int pageSize, String statusFilter, POSlibApp app, Handler handler, boolean showAll) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.statusFilter = statusFilter;
        this.app = app;
        this.handler = handler;
        this.showAll = showAll;
    }

    /**
     * Returns null when the response status is false or when the request throws before the list is
     * created. An exception after that point is logged and the carts parsed so far are returned,
     * so a caller can get a partial page. A response with no entries gives an empty list.
     */
    public static List<Cart> parse(int page, int pageSize, String statusFilter, POSlibApp app, Date dateFrom, DateFormat dateFormat) {
        List<Cart> cartList = null;
        try {
            long begTime = System.currentTimeMillis();
            JSONObject data = new CartGetRequest(page, pageSize, app, statusFilter, dateFrom).getResponseObject();
            // Logs the request time in milliseconds, at error level.
            Log.e(CartGetTask.class.getName(), "Czas: " + (System.currentTimeMillis() - begTime));
            if (data.getBoolean("status")) {
                cartList = new ArrayList<>();
                JSONArray carts = data.getJSONArray("data");
                for (int i = 0; i < carts.length(); i++) {
                    JSONObject json = carts.getJSONObject(i);
                    // Carts and their items use the bean's shared date format. The addresses,
                    // direct user and discounts below use the dateFormat argument.
                    Cart cart = CartTableWelroRia.parseBean(json, AbstractBean.getDateFormat());

                    List<CartItem> cartItems = new ArrayList<>();
                    if (!json.isNull("cart_items")) {
                        JSONArray cartItemJSONArray = json.getJSONArray("cart_items");
                        for (int j = 0; j < cartItemJSONArray.length(); j++) {
                            JSONObject cartItemJSON = cartItemJSONArray.getJSONObject(j);
                            // An item without an id is skipped entirely, along with its
                            // ingredients.
                            if (!cartItemJSON.isNull("id")) {
                                CartItem cartItem = CartItemTableWelroRia.parseBean(cartItemJSON, AbstractBean.getDateFormat());
                                cartItems.add(cartItem);
                                List<CartItemIngredient> ingredients = new ArrayList<>();
                                if (!cartItemJSON.isNull("cart_item_ingredients")) {
                                    JSONArray ingredientJSONArray = cartItemJSON.getJSONArray("cart_item_ingredients");
                                    for (int k = 0; k < ingredientJSONArray.length(); k++) {
                                        JSONObject ingredientJSON = ingredientJSONArray.getJSONObject(k);
                                        CartItemIngredient cartItemIngredient = CartItemIngredientTableWelroRia.parseBean(ingredientJSON, AbstractBean.getDateFormat());
                                        ingredients.add(cartItemIngredient);
                                    }
                                }

                                cartItem.setIngredients(ingredients);
                                // Sorting needs CartItemIngredient to be Comparable, so
                                // ingredients come back in their natural order rather than the
                                // server's.
                                Collections.sort(cartItem.getIngredients());
                            }
                        }
                    }

                    if (!json.isNull("delivery_address")) {
                        JSONObject cartClientJSON = json.getJSONObject("delivery_address");
                        cart.setDeliveryAddress(CartClientTableWelroRia.parseBean(cartClientJSON, dateFormat));
                    }

                    if (!json.isNull("invoice_address")) {
                        JSONObject cartClientJSON = json.getJSONObject("invoice_address");
                        cart.setInvoiceClient(CartClientTableWelroRia.parseBean(cartClientJSON, dateFormat));
                    }

                    if (!json.isNull("direct_user")) {
                        JSONObject userJSON = json.getJSONObject("direct_user");
                        User user = UserTableWelroRia.parseBean(userJSON, dateFormat);
                        cart.setDirectUser(user);
                    }

                    if (!json.isNull("short_address")) {
                        JSONObject cartClientJSON = json.getJSONObject("short_address");
                        cart.setShortAddress(CartClientTableWelroRia.parseBean(cartClientJSON, dateFormat));
                    }

                    cart.setCartItems(cartItems);

                    // refresh relations
                    if (cart.getTable() != null && cart.getRoom() != null) {
                        cart.getTable().refresh();
                        cart.getRoom().refresh();
                        cart.getTable().setRoom(cart.getRoom());
                    }

                    List<CartDiscount> cartDiscounts = new ArrayList<>();
                    if (!json.isNull("cart_discounts")) {
                        JSONArray cartDiscountJSONArray = json.getJSONArray("cart_discounts");
                        for (int j = 0; j < cartDiscountJSONArray.length(); j++) {
                            JSONObject cartDiscountJSON = cartDiscountJSONArray.getJSONObject(j);
                            // A discount without an id is dropped, as items are above.
                            if (!cartDiscountJSON.isNull("id")) {
                                CartDiscount cartDiscount = CartDiscountTableWelroRia.parseBean(cartDiscountJSON, dateFormat);
                                cartDiscounts.add(cartDiscount);
                            }
                        }
                    }
                    cart.setCartDiscounts(cartDiscounts);
                    cartList.add(cart);
                }
            }
        } catch (Exception e) {
            Log.e(CartGetTask.class.getName(), e.toString(), e);
        }
        return cartList;
    }

    /**
     * Runs on the worker thread. Only the pending filter adds local carts, and it selects active
     * carts whose status is waiting, refreshing each. Any other filter gives an empty list.
     */
    public final List loadPendingCarts() {
        if (CartStatus.pending.name().equals(statusFilter)) {
            List<Cart> carts = CartTableWelroRia.get("active=1 AND status='" + CartStatus.waiting.name() + "'", null);
            for (Cart cart : carts) {
                cart.refresh();
            }
            return carts;
        }
        return new ArrayList<>();
    }

    /**
     * Runs on the handler thread. Nothing reaches the listener after unsubscribe or when parse
     * returned null. Otherwise the local carts are inserted at index 0: two waiting carts and a
     * page of ten give twelve, with the two first.
     */
    public final void deliverCarts(List pendingCarts) {
        if (active.get() && carts != null) {
            if (CartStatus.pending.name().equals(statusFilter)) {
                carts.addAll(0, pendingCarts);
            }
            listener.onCartLoaded(carts, showAll);
        }
    }

    @Override
    public void run() {
        super.run();
        // The pattern has no milliseconds or zone and is read as UTC. parse uses it for addresses,
        // users and discounts.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        carts = CartGetTask.parse(pageNumber, pageSize, statusFilter, app, null, dateFormat);
        final List pendingCarts = loadPendingCarts();
        // Pending carts are loaded before the post, so the database read stays off the handler
        // thread.
        handler.post(() -> deliverCarts(pendingCarts));
    }

    @Override
    public void unsubscribe() {
        active.set(false);
    }

    @Override
    public void subscribe(OnLoadCartListener listener) {
        this.listener = listener;
        active.set(true);
        // Thread.start throws IllegalThreadStateException on a second call, so each instance can
        // be subscribed only once.
        start();
    }
}
