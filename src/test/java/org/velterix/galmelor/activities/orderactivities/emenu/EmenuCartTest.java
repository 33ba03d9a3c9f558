package org.velterix.galmelor.activities.orderactivities.emenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.CartItemIngredient;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.enums.EmenuMode;
import com.galmelor.poslib.enums.EmenuOption;
import com.galmelor.poslib.sync.SyncCartThread;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLEmenuUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.activities.LoyaltyCardActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.CartDetailsActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ClientsPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivityTest;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.PaymentActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.PaymentScreenTest;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.activities.tm.TMOpenOrdersActivity;
import org.velterix.galmelor.activities.tm.TerminalMiniTest;
import org.velterix.galmelor.adapters.emenu.ItemsAdapter;
import org.velterix.galmelor.enums.ButtonType;
import org.velterix.galmelor.fragments.dialogs.RecommendedPaymentTypeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.tm.TMOpenOrdersFiltersDialogFragment;
import org.velterix.galmelor.fragments.emenu.EmenuAddMultipleIngredientsDialogFragment;
import org.velterix.galmelor.fragments.emenu.EmenuSummaryDialogFragment;
import org.velterix.galmelor.fragments.terminal.UpmenuAddIngredientsDialogFragment;
import org.velterix.galmelor.views.OpenOrderView;
import org.velterix.galmelor.testing.PosSession;
import org.welroria.generated.ItemTableWelroRia;
import org.welroria.generated.MealSizeTableWelroRia;

import standin.backend.BackendStore;

/**
 * A guest at a table orders from the e-menu; the order reaches the back-end as a cart for the location's terminals,
 * where the waiter sees its lines in the cart details and accepts it into an order of the order screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmenuCartTest {

    private static final String TABLE_1 = "d8e9f0a1-b2c3-4d4e-5f6a-7b8c9d0e1f11";
    /** The seed's takeaway cart from the web shop's guest Piotr Zielinski. */
    private static final String WEB_TAKEAWAY = "78c00002-0000-4000-8000-000000000078";

    private PosSession session;

    @Before
    public void setUp() throws Exception {
        session = new PosSession();
        session.startProviders();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void guestOrderReachesTheTerminalsAsACart() throws Exception {
        LoginActivity login = session.signInAs("tablet@example.com");
        // Staff would set the mode, the options and the table in StartEmenuSettingsFragment, but only
        // ModulesSettingsFragment opens it and nothing in the app creates that: the test
        // stores the same three settings that screen stores.
        PBLPreferencesUtils.putEmenuMode(EmenuMode.order_emenu);
        PBLPreferencesUtils.putSelectedEmenuOptionsSet(new LinkedHashSet<>(Collections.singleton(EmenuOption.order)));
        PBLPreferencesUtils.setEmenuTable(TABLE_1);
        EmenuActivity emenu = PosSession.next(login, EmenuActivity.class);
        PosSession.idle();
        PosSession.waitFor(() -> emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout) != null);
        RecyclerView categories = emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.categories_or_items);
        PosSession.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 2);
        categories.getLayoutManager().findViewByPosition(0).performClick();
        PosSession.idle();
        RecyclerView items = emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.categories_or_items);
        PosSession.waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 2
                && items.getLayoutManager().findViewByPosition(2) != null);
        for (int i = 0; i < 3; i++) {
            items.getLayoutManager().findViewByPosition(i).findViewById(R.id.add).performClick();
        }
        PosSession.idle();
        assertEquals(3, emenu.getCart().getCartItemParents().size());

        emenu.findViewById(R.id.order).performClick();
        PosSession.idle();
        View order = emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView();
        PosSession.snapshot(emenu, "emenu-order");
        // each line's minus and plus show their sign on their round button, not a blank box
        View line = ((ListView) order.findViewById(R.id.current_order_items)).getChildAt(0);
        Bitmap minus = drawn(line.findViewById(R.id.button_minus));
        Bitmap plus = drawn(line.findViewById(R.id.button_plus));
        assertTrue("minus shows -", at(minus, 0.5, 0.5) != at(minus, 0.3, 0.3) && at(minus, 0.5, 0.33) == at(minus, 0.3, 0.3));
        assertTrue("plus shows +", at(plus, 0.5, 0.5) != at(plus, 0.3, 0.3) && at(plus, 0.5, 0.33) != at(plus, 0.3, 0.3));
        // − on the third line, of one piece, asks in words: Cancel keeps the line, OK takes it off
        for (int tap = 0; tap < 2; tap++) {
            ((ListView) order.findViewById(R.id.current_order_items)).getChildAt(2).findViewById(R.id.button_minus).performClick();
            DialogFragment ask = EmenuMenuTest.dialog(emenu, EmenuSummaryDialogFragment.class); // CartItemsAdapter's tag for it
            PosSession.snapshot(ask.getDialog(), "emenu-remove-line");
            assertEquals("Remove this item from your order?", ((TextView) ask.requireView().findViewById(R.id.title_label)).getText().toString());
            ask.requireView().findViewById(tap == 0 ? R.id.cancel : R.id.ok).performClick();
            PosSession.idle();
            assertEquals(3 - tap, emenu.getCart().getCartItemParents().size());
        }
        order.findViewById(R.id.order).performClick();
        PosSession.idle();
        // The cart thread pushes waiting carts on its own timer; the test runs its push once.
        SyncCartThread.pushCarts(session.app);

        JsonObject cart = storedCart("emenu");
        assertEquals(TABLE_1, cart.get("table_id").getAsString());
        assertEquals(2, cart.getAsJsonArray("cart_items").size());

        // The waiter's terminal of the same location lists it among the open orders' carts.
        session.otherDevice();
        ComposeOrderActivity terminal = PosSession.openTerminal(session.signIn());
        OpenOrdersActivity open = openCarts(terminal);
        OpenOrderView row = cartRow(open, "Margherita, Tomato soup");
        PosSession.snapshot(open, "terminal-carts");
        // No cashier has logged in on this terminal yet: the cart stays shut with the app's message.
        row.findViewById(R.id.container_info).performClick();
        PosSession.idle();
        assertEquals("No cashier is logged in.", ShadowToast.getTextOfLatestToast());
        open.finish();
        shadowOf(terminal).getNextStartedActivityForResult(); // the open orders screen, now closed

        // The waiter logs in by holding an order of his own (the terminal's cashier lock), then opens the cart.
        PosSession.addItem(terminal, "Lemonade");
        terminal.findViewById(R.id.button_hold).performClick();
        PosSession.idle();
        PosSession.idle();
        assertTrue(PosSession.unlock(terminal, "1234").isFinishing());
        open = openCarts(terminal);
        CartDetailsActivity details = details(open, "Margherita, Tomato soup");
        PosSession.snapshot(details, "users-cart-details");
        // the table's cart: Ready at shows its time as plain text that reads
        TextView readyAt = details.findViewById(R.id.predicted_time);
        assertTrue(!readyAt.isEnabled() && readyAt.getText().length() > 0 && PosSession.contrast(readyAt) >= 4.5);
        String lines = String.join("|", PosSession.texts(details.getWindow().getDecorView()));
        // the cart's table and its two lines, each once with its price
        assertTrue(lines, lines.contains("Table 1"));
        RecyclerView cartLines = details.findViewById(R.id.current_order_items);
        assertEquals(2, cartLines.getAdapter().getItemCount());
        assertTrue(lines, lines.contains("Margherita|1.00x|") && lines.contains("Tomato soup|1.00x|"));

        // Accept and open: the back-end holds the cart accepted, and the order screen gets its two lines.
        button(details, details.getString(R.string.cart_accept_and_load)).performClick();
        shadowOf(open).receiveResult(details.getIntent(), Activity.RESULT_OK, shadowOf(details).getResultIntent());
        OpenOrdersActivity openOrders = open;
        PosSession.waitFor(() -> openOrders.isFinishing());
        assertNull(storedCart("emenu"));
        shadowOf(terminal).receiveResult(open.getIntent(), Activity.RESULT_OK, shadowOf(open).getResultIntent());
        PosSession.waitFor(() -> terminal.getCurrentOrder().getOrderItems(true).size() == 2);
        assertEquals("Margherita", terminal.getCurrentOrder().getOrderItems(true).get(0).getItemName());
    }

    /**
     * Guests' orders from the restaurant's web shop: the Carts tab lists the seed's two; the delivery one,
     * accepted and held, becomes an open order for the guest at her address, pushed with her as its recipient; the
     * takeaway one, rejected with "Reject and block client", leaves its guest blocked at the back-end.
     */
    @Test
    public void webShopCartsAcceptedForDeliveryOrRejectedWithTheGuestBlocked() throws Exception {
        ComposeOrderActivity terminal = PosSession.openTerminal(session.signIn());
        session.runSyncService();
        PosSession.addItem(terminal, "Lemonade");
        PosSession.hold(terminal); // the cashier logs in with an order of his own
        OpenOrdersActivity open = openCarts(terminal);
        // a waiting cart's green strip: Accept and More both read on it
        OpenOrderView waiting = cartRow(open, "Burger, Orange juice");
        assertTrue(PosSession.contrast(waiting.buttonStatus) >= 4.5 && PosSession.contrast(waiting.buttonMore) >= 4.5);
        CartDetailsActivity details = details(open, "Margherita, Lemonade");
        PosSession.snapshot(details, "terminal-web-cart-delivery");
        assertTrue(PosSession.texts(details.getWindow().getDecorView()).contains("Ewa Kowalska"));
        button(details, details.getString(R.string.cart_accept_and_hold)).performClick();
        shadowOf(open).receiveResult(details.getIntent(), Activity.RESULT_OK, shadowOf(details).getResultIntent());
        PosSession.waitFor(() -> recipient("Ewa Kowalska") != null);
        JsonObject recipient = recipient("Ewa Kowalska");
        assertEquals("Long Street", recipient.get("street").getAsString());
        assertEquals("+48 502 602 702", recipient.get("phone").getAsString());
        assertNotNull(session.backend.getStore().row("orders", recipient.get("order_id").getAsString()));
        shadowOf((ListView) open.findViewById(R.id.filters_list)).performItemClick(0);
        OpenOrderView order = cartRow(open, "Margherita, Lemonade");
        PosSession.snapshot(open, "terminal-web-cart-order");
        assertTrue(PosSession.contrast(order.buttonMore) >= 4.5); // More on an order's status bar
        assertTrue(PosSession.texts(order).toString(), String.join("|", PosSession.texts(order)).contains("Long Street"));

        shadowOf((ListView) open.findViewById(R.id.filters_list)).performItemClick(2);
        details = details(open, "Burger, Orange juice");
        PosSession.snapshot(details, "terminal-web-cart-takeaway");
        button(details, details.getString(R.string.cart_reject_and_block_client)).performClick();
        shadowOf(open).receiveResult(details.getIntent(), Activity.RESULT_OK, shadowOf(details).getResultIntent());
        PosSession.waitFor(() -> "Client blocked".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject rejected = session.backend.getStore().row("api/carts", WEB_TAKEAWAY);
        assertEquals("rejected", rejected.get("status").getAsString());
        assertTrue(rejected.getAsJsonObject("user").get("blocked").getAsBoolean());
    }

    /**
     * The web shop's delivery order, accepted and held, then reopened: Anna Nowak as its client and a loyalty card as
     * its requested payment (the clients' Delivery tab); paid by loyalty points while the terminal is offline, her
     * cards can't be listed, and the card screen opens for the card to be found by hand.
     */
    @Test
    @Config(shadows = {PaymentScreenTest.RealTabHost.class, PaymentScreenTest.RealTabSpec.class})
    public void webShopOrderAskingForALoyaltyCardOpensTheCardScreenWhenOffline() throws Exception {
        ComposeOrderActivity terminal = PosSession.openTerminal(session.signIn());
        session.runSyncService();
        PosSession.addItem(terminal, "Lemonade");
        PosSession.hold(terminal);
        OpenOrdersActivity open = openCarts(terminal);
        CartDetailsActivity details = details(open, "Margherita, Lemonade");
        button(details, details.getString(R.string.cart_accept_and_hold)).performClick();
        shadowOf(open).receiveResult(details.getIntent(), Activity.RESULT_OK, shadowOf(details).getResultIntent());
        PosSession.waitFor(() -> recipient("Ewa Kowalska") != null);
        shadowOf((ListView) open.findViewById(R.id.filters_list)).performItemClick(0);
        cartRow(open, "Margherita, Lemonade").containerInfo.performClick();
        PosSession.idle();
        PosSession.returnResult(terminal, open);
        ComposeOrderActivityTest.tapSummaryButton(terminal, ButtonType.client);
        ClientsPopupActivity clients = PaymentScreenTest.nextForResult(terminal, ClientsPopupActivity.class);
        ListView list = clients.findViewById(R.id.clients_list);
        PosSession.waitFor(() -> list.getCount() > 0);
        ComposeOrderActivityTest.pickClient(list, "Anna Nowak");
        clients.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
        PosSession.idle();
        clients.findViewById(R.id.button_requested_payment_type).performClick();
        PosSession.pinWhenAsked(clients);
        PosSession.idle();
        ListView methods = clients.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RecommendedPaymentTypeDialogFragment).findFirst().get()
                .requireView().findViewById(R.id.listview_recommended_payment_type);
        for (int i = 1; i < methods.getCount(); i++) {
            if (((PaymentMethod) methods.getItemAtPosition(i)).isLoyaltyCard()) {
                shadowOf(methods).performItemClick(i);
            }
        }
        PosSession.idle();
        clients.findViewById(R.id.close_button).performClick();
        PosSession.returnResult(terminal, clients);
        // the terminal goes offline
        ConnectivityManager network = (ConnectivityManager) session.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET}) {
            shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        terminal.findViewById(R.id.button_pay).performClick();
        PosSession.idle();
        PaymentActivity payment = PosSession.next(terminal, PaymentActivity.class);
        ((Spinner) payment.findViewById(R.id.spinner_payment_type)).setSelection(1);
        PosSession.idle();
        payment.findViewById(R.id.button_pay).performClick();
        PosSession.waitFor(() -> ShadowToast.showedToast(payment.getString(R.string.error_connection_api_title)));
        PosSession.idle();
        PaymentScreenTest.nextForResult(payment, LoyaltyCardActivity.class);
    }

    /**
     * A tap on a line of a waiting cart (an UpMenu cart kept on the device: UpMenu is not on this machine) whose lines
     * are all on the menu, once the overlay permission's screen comes back: nothing is left to pick on the order screen
     * and the details stay open (the app stopped on the empty list of lines to pick).
     */
    @Test
    public void tapOnALineOfAWaitingCartWithEveryLineOnTheMenu() throws Exception {
        ComposeOrderActivity terminal = PosSession.openTerminal(session.signIn());
        PosSession.addItem(terminal, "Lemonade");
        PosSession.hold(terminal);
        Cart cart = PBLEmenuUtils.createCart(null, PushableAbstractBean.Source.upmenu);
        PBLEmenuUtils.addCartItem(cart, PBLEmenuUtils.createItem(ItemTableWelroRia.getFirst("name='Hot dog'", null),
                MealSizeTableWelroRia.getFirst("item_id IN (SELECT id FROM items WHERE name='Hot dog')", null), 1.0));
        PBLEmenuUtils.calculateCart(cart);
        cart.setStatus(CartStatus.waiting);
        cart.persistWithTime(PBLDateUtils.getDate());
        CartDetailsActivity details = details(openCarts(terminal), "Hot dog");
        RecyclerView lines = details.findViewById(R.id.current_order_items);
        lines.getChildAt(0).performClick();
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        PosSession.idle();
        assertTrue(!details.isFinishing() && lines.getAdapter().getItemCount() == 1);
    }

    /**
     * A waiting UpMenu cart's Hot dog with a sauce that the menu lacks: the order screen asks for its ingredients, and
     * the question, open when the system restores the order screen (process ended), still asks them for Hot dog.
     */
    @Test
    public void ingredientsQuestionOfAnUpmenuLineOutlivesARestore() throws Exception {
        LoginActivity login = session.signIn();
        login.findViewById(R.id.button_selection_menu).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        ActivityController<ComposeOrderActivity> screen = Robolectric.buildActivity(ComposeOrderActivity.class, intent).setup();
        PosSession.idle();
        PosSession.addItem(screen.get(), "Lemonade");
        PosSession.hold(screen.get());
        Cart cart = PBLEmenuUtils.createCart(null, PushableAbstractBean.Source.upmenu);
        CartItem hotDog = PBLEmenuUtils.createItem(ItemTableWelroRia.getFirst("name='Hot dog'", null),
                MealSizeTableWelroRia.getFirst("item_id IN (SELECT id FROM items WHERE name='Hot dog')", null), 1.0);
        CartItemIngredient sauce = new CartItemIngredient(UUID.randomUUID());
        sauce.setName("Chili sauce");
        PBLEmenuUtils.addCartItem(cart, hotDog);
        PBLEmenuUtils.calculateCart(cart);
        PBLEmenuUtils.addIngredient(hotDog, sauce);
        cart.setStatus(CartStatus.waiting);
        cart.persistWithTime(PBLDateUtils.getDate());
        CartDetailsActivity details = details(openCarts(screen.get()), "Hot dog");
        ((RecyclerView) details.findViewById(R.id.current_order_items)).getChildAt(0).performClick();
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        String tag = UpmenuAddIngredientsDialogFragment.class.getSimpleName();
        PosSession.waitFor(() -> screen.get().getSupportFragmentManager().findFragmentByTag(tag) != null);

        Bundle saved = new Bundle();
        screen.pause().stop().saveInstanceState(saved).destroy();
        ComposeOrderActivity again = Robolectric.buildActivity(ComposeOrderActivity.class, intent).setup(saved).get();
        PosSession.idle();
        TextView title = ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag(tag)).requireView().findViewById(R.id.title_label);
        assertEquals(again.getString(R.string.emenu_select_ingredients) + " - Hot dog", title.getText().toString());
    }

    /**
     * The same carts in the terminal mini's open orders (Filters › Carts): the takeaway one, rejected with "Reject and
     * block client" from its details, leaves its guest blocked (the details' result came back under a request code
     * that no screen handled).
     */
    @Test
    public void webShopCartRejectedWithTheGuestBlockedInTheTerminalMini() throws Exception {
        LoginActivity login = session.signIn();
        login.findViewById(R.id.button_tm).performClick();
        TMMainActivity tm = PosSession.next(login, TMMainActivity.class);
        TerminalMiniTest.addTwoItems(tm);
        TerminalMiniTest.tab(tm, 1);
        tm.getTmMainFragment().getTmOrderFragment().requireView().findViewById(R.id.btn_hold).performClick();
        PosSession.idle();
        PosSession.unlock(tm, "1234"); // the cashier logs in with an order of his own
        tm.getTmMainFragment().getTmOrderFragment().requireView().findViewById(R.id.btn_open_orders).performClick();
        TMOpenOrdersActivity open = PosSession.next(tm, TMOpenOrdersActivity.class);
        open.findViewById(R.id.open_order_filters).performClick();
        PosSession.idle();
        ExpandableListView filters = ((DialogFragment) open.getSupportFragmentManager()
                .findFragmentByTag(TMOpenOrdersFiltersDialogFragment.class.getSimpleName())).requireView().findViewById(R.id.list);
        filters.expandGroup(1); // the category
        PosSession.idle();
        int carts = filters.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2));
        filters.performItemClick(filters.getChildAt(carts - filters.getFirstVisiblePosition()), carts, 0);
        PosSession.idle();
        RecyclerView rows = open.findViewById(R.id.recycler);
        PosSession.waitFor(() -> String.join("|", PosSession.texts(rows)).contains("Margherita, Lemonade|44.00"));
        PosSession.snapshot(open, "tm-web-carts");
        View takeaway = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            takeaway = PosSession.texts(rows.getChildAt(i)).contains("Burger, Orange juice") ? rows.getChildAt(i) : takeaway;
        }
        takeaway.performClick();
        PosSession.idle();
        CartDetailsActivity details = PosSession.next(open, CartDetailsActivity.class);
        PosSession.idle();
        PosSession.snapshot(details, "tm-web-cart-takeaway");
        View reject = button(details, details.getString(R.string.cart_reject_and_block_client));
        ((View) reject.getParent().getParent().getParent()).performClick(); // the word's row (open_orders_button_tm)
        shadowOf(open).receiveResult(details.getIntent(), Activity.RESULT_OK, shadowOf(details).getResultIntent());
        PosSession.waitFor(() -> "Client blocked".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(session.backend.getStore().row("api/carts", WEB_TAKEAWAY).getAsJsonObject("user").get("blocked").getAsBoolean());
    }

    /** The order client the back-end holds for the location with that name as a recipient, or null. */
    private JsonObject recipient(String name) {
        for (JsonObject row : session.backend.getStore().rowsFor(terminal(), "order_clients")) {
            if ("recipient".equals(row.get("type").getAsString()) && row.has("name") && name.equals(row.get("name").getAsString())) {
                return row;
            }
        }
        return null;
    }

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The pixel at a fraction of the bitmap's width and height. */
    private static int at(Bitmap bitmap, double x, double y) {
        return bitmap.getPixel((int) (bitmap.getWidth() * x), (int) (bitmap.getHeight() * y));
    }

    private static View button(Activity screen, String text) {
        ArrayList<View> views = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, views.size());
        return views.get(0);
    }

    private static OpenOrdersActivity openCarts(ComposeOrderActivity terminal) {
        terminal.findViewById(R.id.button_previous_orders).performClick();
        OpenOrdersActivity open = PosSession.next(terminal, OpenOrdersActivity.class);
        PosSession.idle();
        shadowOf((ListView) open.findViewById(R.id.filters_list)).performItemClick(2);
        PosSession.idle();
        return open;
    }

    /** The one row of the list that shows these lines. */
    private static OpenOrderView cartRow(OpenOrdersActivity open, String lines) throws Exception {
        List<OpenOrderView> rows = new ArrayList<>();
        PosSession.waitFor(() -> {
            rows.clear();
            find(open.getWindow().getDecorView(), rows);
            rows.removeIf(row -> !PosSession.texts(row).contains(lines));
            return rows.size() == 1;
        });
        return rows.get(0);
    }

    /** A tap on the cart's row opens its details. */
    private static CartDetailsActivity details(OpenOrdersActivity open, String lines) throws Exception {
        cartRow(open, lines).findViewById(R.id.container_info).performClick();
        PosSession.idle();
        CartDetailsActivity details = PosSession.next(open, CartDetailsActivity.class);
        PosSession.idle();
        return details;
    }

    private static void find(View view, List<OpenOrderView> rows) {
        if (view instanceof OpenOrderView && view.isShown()) {
            rows.add((OpenOrderView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    /** The pending cart from that source that the stand-in back-end holds for this terminal's location, or null. */
    private JsonObject storedCart(String source) {
        JsonArray pending = session.backend.getStore().carts(terminal(), "pending", 0, 100);
        for (int i = 0; i < pending.size(); i++) {
            if (source.equals(pending.get(i).getAsJsonObject().get("source").getAsString())) {
                return pending.get(i).getAsJsonObject();
            }
        }
        return null;
    }

    private BackendStore.Terminal terminal() {
        return session.backend.getStore().terminalFor(com.galmelor.poslib.db.beans.Preferences.getPreferences().getAccessToken());
    }

    /**
     * From the order screen's master button the guest takes Hot dog with two sauces and Salad bowl with its
     * base and an extra; each line holds both ingredients in the e-menu's cart and on the order screen once the guest
     * leaves (the second ingredient of a line stopped the app: the e-menu gave its ingredients no time to sort by).
     */
    @Test
    public void twoIngredientsOnALineFromTheEmenuReachTheOrder() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        ComposeOrderActivityTest.tapSummaryButton(order, ButtonType.master);
        ComposeOrderActivityTest.pickType(order, ButtonType.emenu);
        EmenuActivity emenu = PaymentScreenTest.nextForResult(order, EmenuActivity.class);
        PosSession.waitFor(() -> emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout) != null);
        RecyclerView categories = page(emenu).findViewById(R.id.categories_or_items);
        PosSession.waitFor(() -> categories.getAdapter() != null && categories.getLayoutManager().findViewByPosition(0) != null);
        categories.getLayoutManager().findViewByPosition(0).performClick(); // Mains
        PosSession.idle();
        addWithIngredients(emenu, "Hot dog", "Ketchup", "Mustard");
        addWithIngredients(emenu, "Salad bowl", "Rice", null, "Cheese");
        emenu.findViewById(R.id.order).performClick();
        PosSession.idle();
        PosSession.snapshot(emenu, "emenu-two-ingredients");
        String cart = String.join("|", PosSession.texts(page(emenu)));
        assertTrue(cart, cart.contains("Hot dog (Regular)|17.50 |Ketchup|+|(1.00)|Mustard|+|(1.50)|")
                && cart.contains("Salad bowl (Regular)|25.00 |Rice|+|(2.00)|Cheese|+|(3.00)|"));

        emenu.findViewById(R.id.button_settings).performClick();
        PosSession.returnResult(order, emenu);
        PosSession.waitFor(() -> order.getCurrentOrder().getOrderItems(true).size() == 2);
        PosSession.snapshot(order, "emenu-two-ingredients-order");
        String lines = String.join("|", PosSession.texts(order.findViewById(R.id.current_order_items)));
        assertTrue(lines, lines.contains("Hot dog|17.50 |Ketchup|(1.00)|+|Mustard|(1.50)|+|")
                && lines.contains("Salad bowl|25.00 |Rice|(2.00)|+|Cheese|(3.00)|+"));
    }

    /**
     * Hot dog's ingredient steps, open when the system restores the e-menu (process ended): the e-menu comes back on its
     * page without them (the steps' cart item is gone), and the guest adds the item again.
     */
    @Test
    public void ingredientStepsOpenWhenTheEmenuIsRestoredClose() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        ComposeOrderActivityTest.tapSummaryButton(order, ButtonType.master);
        ComposeOrderActivityTest.pickType(order, ButtonType.emenu);
        Intent intent = shadowOf(order).getNextStartedActivityForResult().intent;
        ActivityController<EmenuActivity> screen = Robolectric.buildActivity(EmenuActivity.class, intent).setup();
        EmenuActivity emenu = screen.get();
        PosSession.waitFor(() -> emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout) != null);
        RecyclerView categories = page(emenu).findViewById(R.id.categories_or_items);
        PosSession.waitFor(() -> categories.getAdapter() != null && categories.getLayoutManager().findViewByPosition(0) != null);
        categories.getLayoutManager().findViewByPosition(0).performClick(); // Mains
        PosSession.idle();
        RecyclerView items = page(emenu).findViewById(R.id.categories_or_items);
        PosSession.waitFor(() -> items.getAdapter() instanceof ItemsAdapter && items.getAdapter().getItemCount() > 0);
        int at = 0;
        while (!"Hot dog".equals(((ItemsAdapter) items.getAdapter()).getItems().get(at).getName())) at++;
        int position = at;
        items.scrollToPosition(position);
        PosSession.waitFor(() -> items.getLayoutManager().findViewByPosition(position) != null);
        items.getLayoutManager().findViewByPosition(position).findViewById(R.id.add).performClick();
        PosSession.idle();
        page(emenu).findViewById(R.id.add_button).performClick();
        EmenuMenuTest.dialog(emenu, EmenuAddMultipleIngredientsDialogFragment.class);

        Bundle saved = new Bundle();
        screen.pause().stop().saveInstanceState(saved).destroy();
        EmenuActivity again = Robolectric.buildActivity(EmenuActivity.class, intent).setup(saved).get();
        PosSession.idle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag(EmenuAddMultipleIngredientsDialogFragment.class.getSimpleName()));
        assertNotNull(page(again));
    }

    private static View page(EmenuActivity emenu) {
        return emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView();
    }

    /** The item's Add on the items page, Add on its details, then each step's tile (null: Next), the last Next and OK. */
    private static void addWithIngredients(EmenuActivity emenu, String item, String... tiles) throws Exception {
        RecyclerView items = page(emenu).findViewById(R.id.categories_or_items);
        PosSession.waitFor(() -> items.getAdapter() instanceof ItemsAdapter && items.getAdapter().getItemCount() > 0);
        int at = 0;
        while (!item.equals(((ItemsAdapter) items.getAdapter()).getItems().get(at).getName())) at++;
        int position = at;
        items.scrollToPosition(position);
        PosSession.waitFor(() -> items.getLayoutManager().findViewByPosition(position) != null);
        items.getLayoutManager().findViewByPosition(position).findViewById(R.id.add).performClick();
        PosSession.idle();
        page(emenu).findViewById(R.id.add_button).performClick();
        View steps = EmenuMenuTest.dialog(emenu, EmenuAddMultipleIngredientsDialogFragment.class).requireView();
        for (String tile : tiles) {
            if (tile == null) {
                steps.findViewById(R.id.next).performClick();
                PosSession.idle();
                continue;
            }
            EmenuMenuTest.tile(steps.findViewById(R.id.recycler), tile + "\n").findViewById(R.id.body).performClick();
            PosSession.idle();
        }
        steps.findViewById(R.id.next).performClick();
        EmenuMenuTest.dialog(emenu, EmenuSummaryDialogFragment.class).requireView().findViewById(R.id.ok).performClick();
        PosSession.idle();
    }
}
