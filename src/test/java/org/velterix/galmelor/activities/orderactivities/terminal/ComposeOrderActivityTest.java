package org.velterix.galmelor.activities.orderactivities.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bratania.android.lockpattern.LockPatternActivity;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuMenuTest;
import org.velterix.galmelor.fragments.terminal.orderItem.CustomizeOrderItemDiscountsFragment;
import org.velterix.galmelor.fragments.terminal.orderItem.CustomizeOrderItemIngredientsFragment;
import org.velterix.galmelor.fragments.terminal.orderItem.CustomizeOrderItemNoteFragment;
import com.galmelor.poslib.sync.SyncService;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.google.gson.JsonParser;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.RefundSettings;
import com.galmelor.poslib.printer.app.PBAppConnectionUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;
import org.robolectric.shadows.ShadowToast;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.activities.orderactivities.kitchen.KitchenActivity;
import org.velterix.galmelor.activities.tm.TerminalMiniTest;
import org.velterix.galmelor.adapters.KitchenSecondaryFilterObject;
import org.velterix.galmelor.adapters.kitchen.KitchenOrdersHandler;
import org.velterix.galmelor.enums.ButtonType;
import org.velterix.galmelor.activities.orderactivities.booking.BookingActivity;
import org.velterix.galmelor.fragments.dialogs.BistroErrorDialog;
import org.velterix.galmelor.fragments.dialogs.CustomizableButtonDialogFragment;
import org.velterix.galmelor.fragments.dialogs.DiscountsDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ItemDescriptionDialogFragment;
import org.velterix.galmelor.fragments.dialogs.KitchenSendAskDialogFragment;
import org.velterix.galmelor.fragments.dialogs.MaxPriceDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PagerDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RecommendedPaymentTypeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.SplitPositionDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RefundDialogFragment;
import org.velterix.galmelor.fragments.dialogs.SetDescriptionDialogFragment;
import org.velterix.galmelor.fragments.settings.other.InfoSettingsFragment;
import org.velterix.galmelor.fragments.settings.other.OnlineOrdersSettingsFragment;
import org.osmdroid.util.GeoPoint;
import org.velterix.galmelor.testing.PosSession;
import org.velterix.galmelor.views.OpenOrderView;
import standin.backend.BackendStore;

/** The terminal module's order screen, from sign-in, as a cashier uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeOrderActivityTest {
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
    public void cashierSignsInByPin() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        PosSession.addItem(order, "Tomato soup");
        order.findViewById(R.id.button_hold).performClick();

        LockPatternActivity lock = PosSession.unlock(order, "0000");
        assertFalse(lock.isFinishing());
        PosSession.snapshot(lock, "terminal-lock");
        for (int i = 0; i < lock.usersListView.getChildCount(); i++) { // the user names, Olga's picked
            TerminalMiniTest.assertReadsWhereDrawn(lock.usersListView.getChildAt(i).findViewById(R.id.name_label));
        }
        assertEquals(order.getString(R.string.pattern_no_users_permited), ShadowToast.getTextOfLatestToast());
        assertTrue(PosSession.enterPin(order, lock, "1234"));
        assertEquals("Olga Owner", ((TextView) order.findViewById(R.id.user_cashier_text)).getText().toString());
        PosSession.snapshot(order, "terminal-order");
    }

    /** Android runs the sync service the order screen started; Robolectric needs it handed over. */
    private SyncService runSyncService() {
        Intent started;
        do {
            started = shadowOf(session.app).getNextStartedService();
            assertNotNull("the order screen started no sync service", started);
        } while (!SyncService.class.getName().equals(started.getComponent().getClassName()));
        SyncService service = Robolectric.buildService(SyncService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        return service;
    }

    private static int lines(ComposeOrderActivity order) {
        return order.getCurrentOrder().getOrderItems(true).size();
    }

    @Test
    public void twoItemsHeldAppearAmongOpenOrders() throws Exception {
        // the back-end's refund settings ask for a reason when an open order is removed; the first sync brings them
        askForReasonOnRemove(UUID.randomUUID().toString(), true);
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        Button previousOrders = order.findViewById(R.id.button_previous_orders);
        PosSession.waitFor(() -> previousOrders.getText().toString().matches("\\d+"));
        int openBefore = Integer.parseInt(previousOrders.getText().toString());
        PosSession.addItem(order, "Tomato soup");
        PosSession.addItem(order, "Lemonade");
        String orderId = order.getCurrentOrder().getId().toString();
        // the Note button asks for the cashier first; then its dialog saves the order's note, shown over the lines
        order.findViewById(R.id.activity_button_container_2).performClick();
        assertTrue(PosSession.unlock(order, "1234").isFinishing());
        order.findViewById(R.id.activity_button_container_2).performClick();
        PosSession.idle();
        View note = order.getBistroDialogFragment().requireView();
        ((TextView) note.findViewById(R.id.edit_note)).setText("No onions please");
        note.findViewById(R.id.button_note_save).performClick();
        PosSession.idle();
        assertTrue(PosSession.texts(order.getWindow().getDecorView()).contains("No onions please"));
        String noteId = order.getCurrentOrder().getOrderNote().getId().toString();
        PosSession.snapshot(order, "terminal-two-lines");

        order.findViewById(R.id.button_hold).performClick();
        PosSession.waitFor(() -> PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE id = ? AND active = 1", orderId) == 1);
        assertEquals(0, lines(order));
        assertEquals(1, PBLDbUtils.count("SELECT COUNT(*) FROM notes WHERE id = ? AND order_id = ? AND content = 'No onions please'", noteId, orderId));
        // the sync runs only after both holds: the counter moves with each hold, not with a sync round
        PosSession.waitFor(() -> String.valueOf(openBefore + 1).equals(previousOrders.getText().toString()));
        PosSession.addItem(order, "Burger"); // a second order held
        PosSession.hold(order);
        PosSession.waitFor(() -> String.valueOf(openBefore + 2).equals(previousOrders.getText().toString()));
        // the sync pushes the held order, and its note, to the back-end
        runSyncService();
        PosSession.waitFor(() -> session.backend.getStore().row("orders", orderId) != null);
        PosSession.waitFor(() -> session.backend.getStore().row("notes", noteId) != null);
        assertEquals(orderId, session.backend.getStore().row("notes", noteId).get("order_id").getAsString());

        previousOrders.performClick();
        OpenOrdersActivity open = PosSession.next(order, OpenOrdersActivity.class);
        PosSession.waitFor(() -> PosSession.texts(open.getWindow().getDecorView()).containsAll(List.of("Tomato soup, Lemonade", "Burger")));
        assertTrue(PosSession.texts(open.getWindow().getDecorView()).contains("20.00"));
        PosSession.snapshot(open, "terminal-open-orders");
        // the row's cards share its width: each has its own on the screen (the first took the whole row)
        List<OpenOrderView> cards = views(open.getWindow().getDecorView(), OpenOrderView.class);
        cards.removeIf(card -> !card.isShown());
        assertEquals(2, cards.size());
        for (OpenOrderView card : cards) {
            assertTrue(card.getWidth() > 0 && card.getGlobalVisibleRect(new android.graphics.Rect()));
            TextView status = card.findViewById(R.id.button_status);
            assertEquals("Created", status.getText().toString());
            TerminalMiniTest.assertReadsWhereDrawn(status);
        }

        // its row's "more" opens its details; a tap on the row reopens it on the order screen, which edits it
        OpenOrderView row = views(open.getWindow().getDecorView(), OpenOrderView.class).stream()
                .filter(v -> PosSession.texts(v).contains("Tomato soup, Lemonade")).findFirst().get();
        row.buttonMore.performClick();
        OpenOrdersDetailsActivity details = PaymentScreenTest.nextForResult(open, OpenOrdersDetailsActivity.class);
        PosSession.waitFor(() -> PosSession.texts(details.getWindow().getDecorView()).contains("20.00 PLN"));
        // its lines with their prices
        PosSession.waitFor(() -> PosSession.texts(details.findViewById(R.id.order_details_list)).containsAll(List.of("Tomato soup", "12.00 ", "Lemonade", "8.00 ")));
        PosSession.snapshot(details, "terminal-open-order-details");
        row.containerInfo.performClick();
        PosSession.idle();
        PosSession.returnResult(order, open);
        assertEquals(orderId, order.getCurrentOrder().getId().toString());
        assertEquals(2, lines(order));
        PosSession.waitFor(() -> PosSession.texts(order.getWindow().getDecorView()).contains("No onions please"));
        PosSession.addItem(order, "Burger");

        // Remove order: with items, the reason first (the refund settings ask for it), then the question; the order
        // leaves the open orders, the Burger order stays
        Button clear = order.findViewById(R.id.button_clear_order);
        assertEquals("Remove order", clear.getText().toString());
        clear.performClick();
        PosSession.idle();
        RefundDialogFragment reason = (RefundDialogFragment) order.getSupportFragmentManager()
                .findFragmentByTag(RefundDialogFragment.class.getSimpleName());
        PosSession.snapshot(reason.getDialog(), "terminal-remove-order-reason");
        // it says what it asks for, and a paid cart's warning stays hidden
        assertTrue(PosSession.texts(reason.requireView()).contains("Choose a reason"));
        assertFalse(reason.requireView().findViewById(R.id.warning).isShown());
        ((TextView) reason.requireView().findViewById(R.id.edit_note)).setText("Guest left");
        reason.requireView().findViewById(R.id.button_note_save).performClick();
        PosSession.idle();
        DialogFragment question = (DialogFragment) order.getSupportFragmentManager().findFragmentByTag(BistroErrorDialog.class.getSimpleName());
        PosSession.snapshot(question.getDialog(), "terminal-remove-order-question");
        // the whole order's question under a title that names it
        assertEquals(List.of("Order removal", "Remove this order?", "Yes", "No"), PosSession.texts(question.requireView()));
        question.requireView().findViewById(R.id.ok_button).performClick();
        PosSession.idle();
        PosSession.waitFor(() -> String.valueOf(openBefore + 1).equals(previousOrders.getText().toString()));
        PosSession.waitFor(() -> PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE id = ? AND active = 1 AND is_history = 0", orderId) == 0);
        assertEquals(0, lines(order));
        PosSession.snapshot(order, "terminal-order-removed");
        // an empty order is started anew at once, with no question
        String empty = order.getCurrentOrder().getId().toString();
        clear.performClick();
        PosSession.idle();
        assertFalse(empty.equals(order.getCurrentOrder().getId().toString()));
        assertNull(order.getSupportFragmentManager().findFragmentByTag(BistroErrorDialog.class.getSimpleName()));
        assertNull(order.getSupportFragmentManager().findFragmentByTag(RefundDialogFragment.class.getSimpleName()));
        assertEquals(String.valueOf(openBefore + 1), previousOrders.getText().toString());
    }

    /** The back-end's refund settings row: asks, or not, for a reason when an open order is removed; the sync brings it. */
    private void askForReasonOnRemove(String key, boolean ask) {
        session.backend.getStore().push(JsonParser.parseString("[{\"table_name\": \"refund_settings\", \"attributes\": "
                + "[\"refund_open_order\", \"refund_paid_order\", \"refund_payment_rw\", \"created_at\", \"updated_at\", \"active\"], "
                + "\"data\": [{\"key\": \"" + key + "\", \"row\": [" + ask + ", false, false, \"" + BackendStore.now() + "\", \""
                + BackendStore.now() + "\", true]}]}]").getAsJsonArray());
    }

    @Test
    public void removeOrderAsksTheCashierThenTheReasonOrWithoutTheSettingAtOnce() throws Exception {
        String settings = UUID.randomUUID().toString();
        askForReasonOnRemove(settings, true);
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        runSyncService();
        PosSession.waitFor(RefundSettings::askForReasonRejectOrder);
        PosSession.addItem(order, "Tomato soup");
        Button clear = order.findViewById(R.id.button_clear_order);
        // no cashier yet: Remove order asks for the cashier's PIN first, and no reason before it
        clear.performClick();
        PosSession.idle();
        assertNull(order.getSupportFragmentManager().findFragmentByTag(RefundDialogFragment.class.getSimpleName()));
        assertTrue(PosSession.unlock(order, "1234").isFinishing());
        assertEquals("Olga Owner", ((TextView) order.findViewById(R.id.user_cashier_text)).getText().toString());
        // the second tap asks for the reason; the seed's reason is listed under the blank first choice
        clear.performClick();
        PosSession.idle();
        RefundDialogFragment reason = (RefundDialogFragment) order.getSupportFragmentManager()
                .findFragmentByTag(RefundDialogFragment.class.getSimpleName());
        Spinner reasons = reason.requireView().findViewById(R.id.reject_reason_spinner);
        assertEquals(List.of("", "Guest left"), List.of(reasons.getItemAtPosition(0), reasons.getItemAtPosition(1)));
        // Save with no note is refused with the app's message, and the dialog stays
        reason.requireView().findViewById(R.id.button_note_save).performClick();
        PosSession.idle();
        assertTrue(ShadowToast.showedToast("Enter a note."));
        assertTrue(reason.isAdded());
        PosSession.snapshot(reason.getDialog(), "terminal-remove-order-reason-empty");
        // with a note typed it saves; the question follows, and its OK removes the order
        ((TextView) reason.requireView().findViewById(R.id.edit_note)).setText("Guest left");
        reason.requireView().findViewById(R.id.button_note_save).performClick();
        PosSession.idle();
        String removed = order.getCurrentOrder().getId().toString();
        ((DialogFragment) order.getSupportFragmentManager().findFragmentByTag(BistroErrorDialog.class.getSimpleName()))
                .requireView().findViewById(R.id.ok_button).performClick();
        PosSession.idle();
        assertEquals(0, lines(order));
        assertFalse(removed.equals(order.getCurrentOrder().getId().toString()));

        // the back-end's setting turned off: an order with items is removed after the question alone
        askForReasonOnRemove(settings, false);
        PosSession.waitFor(() -> !RefundSettings.askForReasonRejectOrder());
        PosSession.addItem(order, "Burger");
        String burger = order.getCurrentOrder().getId().toString();
        clear.performClick();
        PosSession.idle();
        assertNull(order.getSupportFragmentManager().findFragmentByTag(RefundDialogFragment.class.getSimpleName()));
        View question = ((DialogFragment) order.getSupportFragmentManager().findFragmentByTag(BistroErrorDialog.class.getSimpleName())).requireView();
        assertEquals(List.of("Order removal", "Remove this order?"), PosSession.texts(question).subList(0, 2));
        question.findViewById(R.id.ok_button).performClick();
        PosSession.idle();
        assertEquals(0, lines(order));
        PosSession.waitFor(() -> PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE id = ? AND active = 1 AND is_history = 0", burger) == 0);
    }

    @Test
    public void connectionOpensTheInfoPage() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        // Android lists the sync service the order screen started among the running ones; Robolectric is told so
        ActivityManager.RunningServiceInfo sync = new ActivityManager.RunningServiceInfo();
        sync.service = new ComponentName(session.app, runSyncService().getClass());
        shadowOf((ActivityManager) session.app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(sync));
        order.findViewById(R.id.activity_button_container_0).performClick();
        SettingsActivity settings = PosSession.next(order, SettingsActivity.class);
        assertTrue(settings.getCurrentSettingsFragment() instanceof InfoSettingsFragment);
        View info = settings.getCurrentSettingsFragment().requireView();
        // the ping to the back-end stand-in ends in a time, or the app's network error where the machine has no ping
        TextView ping = info.findViewById(R.id.ping_info);
        PosSession.waitFor(() -> !settings.getString(R.string.setting_info_waiting).equals(ping.getText().toString()));
        TextView lastSync = info.findViewById(R.id.sync_info);
        PosSession.waitFor(() -> lastSync.getText().toString().endsWith(settings.getString(R.string.time_ago)));
        assertTrue(PosSession.texts(info).containsAll(List.of("Ping to the server", "owner@example.com", session.backend.getUrl())));
        PosSession.snapshot(settings, "terminal-connection-info");
        // one back from the info page is the order screen
        settings.onBackPressed(); // the system back key
        assertTrue(settings.isFinishing());
    }

    /** Taps the tab of that title in a BistroTabBar's tab_container. */
    public static void tapTab(Activity screen, String title) {
        ViewGroup tabs = screen.findViewById(R.id.tab_container);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (PosSession.texts(tabs.getChildAt(i)).contains(title)) {
                tabs.getChildAt(i).performClick();
                PosSession.idle();
                return;
            }
        }
        throw new AssertionError("no tab " + title + " in " + PosSession.texts(tabs));
    }

    @Test
    public void lineDiscountChangesItsPrice() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        PosSession.addItem(order, "Tomato soup");
        PosSession.addItem(order, "Lemonade");

        RecyclerView lines = order.findViewById(R.id.current_order_items);
        PosSession.waitFor(() -> lines.findViewHolderForAdapterPosition(0) != null);
        lines.findViewHolderForAdapterPosition(0).itemView.performClick();
        CustomizeOrderItemPopupActivity customize = PosSession.next(order, CustomizeOrderItemPopupActivity.class);
        PosSession.snapshot(customize, "terminal-customize");
        tapTab(customize, "Discounts");
        PosSession.waitFor(() -> CustomizeOrderItemDiscountsFragment.instance != null && CustomizeOrderItemDiscountsFragment.instance.isResumed());
        ListView discounts = CustomizeOrderItemDiscountsFragment.instance.requireView().findViewById(R.id.list_view);
        PosSession.waitFor(() -> discounts.getCount() == 1);
        PosSession.snapshot(customize, "terminal-customize-discounts");
        // the row's spare text1 once showed "false", its hint taken from an id
        assertNull(((TextView) discounts.getChildAt(0).findViewById(android.R.id.text1)).getHint());
        // with no cashier yet, a discount tap signs the cashier in first; the second tap gives it
        shadowOf(discounts).performItemClick(0);
        assertTrue(PosSession.unlock(customize, "1234").isFinishing());
        shadowOf(discounts).performItemClick(0);
        assertEquals(10.80, customize.getOrderItem().getGrossPriceTotal(), 0.001);
        // the popup's price label shows the discounted price at once
        assertEquals("10.80 PLN", ((TextView) customize.findViewById(R.id.textview_item_price)).getText().toString());
        // the note tab's button saves the note, and says so
        tapTab(customize, "Note");
        PosSession.waitFor(() -> CustomizeOrderItemNoteFragment.instance != null && CustomizeOrderItemNoteFragment.instance.isResumed());
        assertEquals("Save", ((TextView) CustomizeOrderItemNoteFragment.instance.requireView().findViewById(R.id.plus_button)).getText().toString());
        // Save with nothing typed is refused with the app's message
        CustomizeOrderItemNoteFragment.instance.requireView().findViewById(R.id.plus_button).performClick();
        PosSession.idle();
        assertEquals("Enter a note.", ShadowToast.getTextOfLatestToast());
        PosSession.snapshot(customize, "terminal-customize-note");

        customize.findViewById(R.id.close_button).performClick();
        assertTrue(customize.isFinishing());
        shadowOf(order).receiveResult(customize.getIntent(), shadowOf(customize).getResultCode(), shadowOf(customize).getResultIntent());
        PosSession.idle();
        assertEquals(10.80, order.getCurrentOrder().getOrderItems(true).get(0).getGrossPriceTotal(), 0.001);
        assertEquals("18.80 PLN", ((TextView) order.findViewById(R.id.final_price)).getText().toString());
        PosSession.snapshot(order, "terminal-discounted");
    }

    @Test
    public void typedQuantityReachesTheOrderLine() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        PosSession.addItem(order, "Lemonade");
        RecyclerView lines = order.findViewById(R.id.current_order_items);
        PosSession.waitFor(() -> lines.findViewHolderForAdapterPosition(0) != null);
        lines.findViewHolderForAdapterPosition(0).itemView.performClick();
        CustomizeOrderItemPopupActivity customize = PosSession.next(order, CustomizeOrderItemPopupActivity.class);
        ((TextView) customize.findViewById(R.id.editext_quantity)).setText("3");
        PosSession.snapshot(customize, "terminal-customize-quantity");
        customize.findViewById(R.id.close_button).performClick();
        PosSession.returnResult(order, customize);
        assertEquals(3, order.getCurrentOrder().getOrderItems(true).get(0).getQuantity(), 0.001);
        assertEquals("24.00 PLN", ((TextView) order.findViewById(R.id.final_price)).getText().toString());
        PosSession.snapshot(order, "terminal-quantity-line");
    }

    /** A quantity typed on a line of a part-paid order is refused with the app's message: the field keeps the line's 1.00. */
    @Test
    public void typedQuantityOnAPartPaidOrderKeepsTheLinesQuantity() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        PosSession.addItem(order, "Tomato soup");
        order.findViewById(R.id.button_pay).performClick();
        PosSession.idle();
        PosSession.pinWhenAsked(order);
        PaymentActivity payment = PosSession.next(order, PaymentActivity.class);
        PaymentScreenTest.type(payment, "5");
        payment.findViewById(R.id.button_pay).performClick();
        PosSession.idle();
        PaymentScreenTest.confirm(payment);
        payment.onBackPressed();
        PosSession.idle();
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent,
                shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        PosSession.idle();
        RecyclerView lines = order.findViewById(R.id.current_order_items);
        PosSession.waitFor(() -> lines.findViewHolderForAdapterPosition(0) != null);
        lines.findViewHolderForAdapterPosition(0).itemView.performClick();
        CustomizeOrderItemPopupActivity customize = PosSession.next(order, CustomizeOrderItemPopupActivity.class);
        TextView quantity = customize.findViewById(R.id.editext_quantity);
        assertEquals("1.00", quantity.getText().toString());
        quantity.onCreateInputConnection(new EditorInfo()).commitText("3", 1);
        PosSession.idle();
        assertEquals(customize.getString(R.string.order_item_multipayment_info), ShadowToast.getTextOfLatestToast());
        assertEquals("1.00", quantity.getText().toString());
        assertEquals(1, customize.getOrderItem().getQuantity(), 0.001);
    }

    /** Taps the order summary's customizable button of that type. */
    public static void tapSummaryButton(ComposeOrderActivity order, ButtonType type) {
        int[] ids = {R.id.summary_button_container_0, R.id.summary_button_container_1, R.id.summary_button_container_2,
                R.id.summary_button_container_3, R.id.summary_button_container_4, R.id.summary_button_container_5,
                R.id.summary_button_container_6, R.id.summary_button_container_7, R.id.summary_button_container_8};
        for (int id : ids) {
            View button = order.findViewById(id);
            if (button.getTag() == type) {
                button.performClick();
                PosSession.idle();
                return;
            }
        }
        throw new AssertionError("no " + type + " button on the order summary");
    }

    /** Picks the type in the open button-type chooser (a long-pressed summary button's, the master's). */
    public static void pickType(ComposeOrderActivity order, ButtonType type) {
        ListView types = order.getBistroDialogFragment().requireView().findViewById(R.id.list_button_types);
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i) == type) {
                shadowOf(types).performItemClick(i);
                PosSession.idle();
                return;
            }
        }
        throw new AssertionError("no " + type + " in the chooser");
    }

    /** Places a button of that type on the order summary's second slot through its long-press chooser, then taps it. */
    private static void placeAndTap(ComposeOrderActivity order, ButtonType type) {
        assertTrue(order.findViewById(R.id.summary_button_container_1).performLongClick());
        PosSession.idle();
        pickType(order, type);
        tapSummaryButton(order, type);
    }

    /** The screen of that class that {@code from} started last (earlier starts passed over), built as Android would. */
    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> cls) throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 300 && (intent == null || !cls.getName().equals(intent.getComponent().getClassName())); i++) {
            intent = shadowOf(from).getNextStartedActivity();
            if (intent == null) {
                // a tap may load its data on a worker before the screen starts
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
        }
        assertNotNull("no " + cls.getSimpleName() + " started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        PosSession.idle();
        return controller;
    }

    private static <T extends View> List<T> views(View root, Class<T> cls) {
        List<T> found = new ArrayList<>();
        if (cls.isInstance(root)) {
            found.add(cls.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), cls));
            }
        }
        return found;
    }

    @Test
    public void orderPutOnTable() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        PosSession.addItem(order, "Tomato soup");
        tapSummaryButton(order, ButtonType.table_number);
        TablesPopupActivity tables = started(order, TablesPopupActivity.class).get();
        // the room's tables are drawn on its page, each a view that takes a tap
        PosSession.waitFor(() -> tables.getPage().getChildCount() > 0);
        PosSession.snapshot(tables, "terminal-tables");
        // the OK / Smaller / Larger row is closed until More opens it; Larger and Smaller zoom the plan, OK closes the row
        View options = tables.findViewById(R.id.dialog_options);
        assertFalse(PosSession.texts(tables.getWindow().getDecorView()).contains("Larger"));
        tables.findViewById(R.id.more).performClick();
        PosSession.idle();
        PosSession.snapshot(tables, "terminal-tables-more");
        assertEquals(Arrays.asList("OK", "Smaller", "Larger"), PosSession.texts(options));
        int width = tables.getPage().getLayoutParams().width;
        options.findViewById(R.id.scale_up).performClick();
        PosSession.idle();
        assertTrue(tables.getPage().getLayoutParams().width > width);
        options.findViewById(R.id.scale_down).performClick();
        PosSession.idle();
        assertEquals(width, tables.getPage().getLayoutParams().width);
        options.findViewById(R.id.ok_button).performClick();
        PosSession.idle();
        assertFalse(PosSession.texts(tables.getWindow().getDecorView()).contains("Larger"));
        // the room filter opens the drawer: one zoom row (the previous orders' filters below reuse its layout without it)
        tables.getMainFilterButton().performClick();
        PosSession.idle();
        PosSession.snapshot(tables, "terminal-tables-drawer");
        assertEquals(1, Collections.frequency(PosSession.texts(tables.getWindow().getDecorView()), "Zoom"));
        View table = null;
        for (int i = 0; i < tables.getPage().getChildCount(); i++) {
            if (tables.getPage().getChildAt(i).hasOnClickListeners() && PosSession.texts(tables.getPage().getChildAt(i)).contains("Table 1")) {
                table = tables.getPage().getChildAt(i);
            }
        }
        assertNotNull("no table 1 on the room's page: " + PosSession.texts(tables.getPage()), table);
        table.performClick();
        PosSession.idle();
        tables.buttonClose.performClick();
        PosSession.idle();
        PosSession.returnResult(order, tables);
        assertEquals("Table 1", order.getCurrentOrder().getTable().getName());
        PosSession.snapshot(order, "terminal-on-table");
    }

    /**
     * Two orders held on Table 1, the first with 5.00 of its 12.00 paid: the occupied tables' Table 1 lists both, and
     * the cashier's own part-paid one, picked there, opens again on the order screen.
     */
    @Test
    public void ownPartPaidOrderPickedAmongItsTablesOrdersOpensAgain() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        String paid = partPaidOnTable1(order);
        PosSession.addItem(order, "Lemonade");
        putOnTable1(order);
        PosSession.hold(order);
        TablesPopupActivity occupied = occupiedTables(order);
        tapTable1(occupied);
        String title = occupied.getOrderMap().values().stream().flatMap(Set::stream)
                .filter(o -> paid.equals(o.getId().toString())).findFirst().get().getTransactionId(occupied);
        ViewGroup popup = (ViewGroup) ((ViewGroup) shadowOf(session.app).getLatestPopupWindow().getContentView()).getChildAt(0);
        assertEquals(2, popup.getChildCount());
        for (int i = 0; i < popup.getChildCount(); i++) {
            if (title.equals(((TextView) popup.getChildAt(i)).getText().toString())) {
                popup.getChildAt(i).performClick();
            }
        }
        PosSession.idle();
        PosSession.returnResult(order, occupied);
        assertEquals(paid, order.getCurrentOrder().getId().toString());
    }

    /** The cashier's own order held on Table 1 with a part paid, alone there: the occupied tables' Table 1 opens it again. */
    @Test
    public void ownPartPaidOrderAloneOnItsTableOpensAgain() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        String paid = partPaidOnTable1(order);
        TablesPopupActivity occupied = occupiedTables(order);
        tapTable1(occupied);
        PosSession.returnResult(order, occupied);
        assertEquals(paid, order.getCurrentOrder().getId().toString());
    }

    /** Tomato soup (12.00) put on Table 1, 5.00 of it paid in cash (the cashier's PIN when asked), then held: its id. */
    private static String partPaidOnTable1(ComposeOrderActivity order) throws Exception {
        PosSession.addItem(order, "Tomato soup");
        putOnTable1(order);
        order.findViewById(R.id.button_pay).performClick();
        PosSession.idle();
        PosSession.pinWhenAsked(order);
        PaymentActivity payment = PosSession.next(order, PaymentActivity.class);
        PaymentScreenTest.type(payment, "5");
        payment.findViewById(R.id.button_pay).performClick();
        PosSession.idle();
        PaymentScreenTest.confirm(payment);
        assertEquals(1, payment.getCurrentOrder().getPayments().size());
        payment.onBackPressed();
        PosSession.idle();
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent,
                shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        PosSession.idle();
        String id = order.getCurrentOrder().getId().toString();
        PosSession.hold(order);
        return id;
    }

    /** The table button, Table 1 tapped on the tables screen, closed: the order is on Table 1. */
    private static void putOnTable1(ComposeOrderActivity order) throws Exception {
        tapSummaryButton(order, ButtonType.table_number);
        TablesPopupActivity tables = started(order, TablesPopupActivity.class).get();
        PosSession.waitFor(() -> tables.getPage().getChildCount() > 0);
        tapTable1(tables);
        tables.buttonClose.performClick();
        PosSession.idle();
        PosSession.returnResult(order, tables);
    }

    /** The order screen's occupied tables button: the tables screen it opens, with its tables drawn. */
    private static TablesPopupActivity occupiedTables(ComposeOrderActivity order) throws Exception {
        order.findViewById(R.id.button_occupied_tables).performClick();
        TablesPopupActivity tables = started(order, TablesPopupActivity.class).get();
        PosSession.waitFor(() -> tables.getPage().getChildCount() > 0);
        return tables;
    }

    /** A tap on Table 1 on the tables screen's page. */
    private static void tapTable1(TablesPopupActivity tables) {
        for (int i = 0; i < tables.getPage().getChildCount(); i++) {
            View table = tables.getPage().getChildAt(i);
            if (table.hasOnClickListeners() && PosSession.texts(table).contains("Table 1")) {
                table.performClick();
            }
        }
        PosSession.idle();
    }

    @Test
    public void lineSplitToNewBill() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        PosSession.addItem(order, "Tomato soup");
        PosSession.addItem(order, "Lemonade");
        String orderId = order.getCurrentOrder().getId().toString();
        // the split button asks for the cashier first, then opens the split screen
        order.findViewById(R.id.activity_button_container_1).performClick();
        assertTrue(PosSession.unlock(order, "1234").isFinishing());
        order.findViewById(R.id.activity_button_container_1).performClick();
        ActivityController<SplitOrdersPopupActivity> controller = started(order, SplitOrdersPopupActivity.class);
        SplitOrdersPopupActivity split = controller.get();

        ListView current = split.findViewById(R.id.current_order_items);
        PosSession.waitFor(() -> current.getChildCount() == 2);
        // the split dialog: in 2, 3 or 4; no "Split by guest", as the lines carry no guest numbers
        DialogFragment splitDialog = splitDialog(split);
        assertFalse(splitDialog.requireView().findViewById(R.id.button_split_guest_no).isShown());
        PosSession.snapshot(splitDialog.requireDialog(), "terminal-split-dialog");
        splitDialog.requireDialog().cancel(); // the back key
        PosSession.idle();
        current.getChildAt(0).performClick();
        split.findViewById(R.id.split_order_new_bill).performClick();
        ListView bills = split.findViewById(R.id.other_order_items);
        PosSession.waitFor(() -> bills.getChildCount() > 0);
        bills.getChildAt(0).findViewById(R.id.split_orders_button_arrow_right).performClick();
        PosSession.idle();
        PosSession.snapshot(split, "terminal-split");
        split.findViewById(R.id.close_button).performClick();
        PosSession.returnResult(order, split);
        controller.pause().stop().destroy();

        // both bills are stored: the soup on a new open order, the lemonade left on the first
        PosSession.waitFor(() -> PBLDbUtils.count("SELECT COUNT(*) FROM order_items i JOIN orders o ON o.id = i.order_id"
                + " WHERE i.active = 1 AND i.item_name = 'Tomato soup' AND o.id <> ? AND o.status = 'open'", orderId) == 1
                && PBLDbUtils.count("SELECT COUNT(*) FROM order_items i JOIN orders o ON o.id = i.order_id"
                + " WHERE i.active = 1 AND o.id = ?", orderId) == 1);
    }

    @Test
    public void setMembersShowTheirNames() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        PosSession.tapItem(order, 0, "Lunch set");
        CreateSetActivity set = started(order, CreateSetActivity.class).get();
        PosSession.waitFor(() -> PosSession.texts(set.getWindow().getDecorView()).contains("Orange juice"));
        assertTrue(PosSession.texts(set.getWindow().getDecorView()).contains("Lemonade"));
        PosSession.snapshot(set, "terminal-set");
    }

    @Test
    public void setLineOpensItsSummary() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        PosSession.tapItem(order, 0, "Lunch set");
        CreateSetActivity set = started(order, CreateSetActivity.class).get();
        // the one soup is chosen for the user; leaving with no drink keeps the composer open
        set.onBackPressed(); // the system back key
        PosSession.idle();
        assertEquals(set.getString(R.string.sets_select_one_product_from_group), ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
        shadowOf((ExpandableListView) set.findViewById(R.id.list_view)).performItemClick(3); // Soup, Tomato soup, Drink, Lemonade
        set.findViewById(R.id.close_button).performClick();
        PosSession.returnResult(order, set);
        assertEquals("30.00 PLN", ((TextView) order.findViewById(R.id.final_price)).getText().toString());

        // the set's line opens its summary: its members, then Modify (after the cashier's PIN) swaps the drink
        RecyclerView lines = order.findViewById(R.id.current_order_items);
        PosSession.waitFor(() -> lines.findViewHolderForAdapterPosition(0) != null);
        lines.findViewHolderForAdapterPosition(0).itemView.performClick();
        SetSummaryPopupActivity summary = PosSession.next(order, SetSummaryPopupActivity.class);
        assertTrue(PosSession.texts(summary.getWindow().getDecorView()).containsAll(List.of("Tomato soup", "Lemonade", "30.00")));
        PosSession.snapshot(summary, "terminal-set-summary");
        summary.findViewById(R.id.modify_button).performClick();
        assertTrue(PosSession.unlock(summary, "1234").isFinishing());
        CreateSetActivity modify = started(summary, CreateSetActivity.class).get();
        shadowOf((ExpandableListView) modify.findViewById(R.id.list_view)).performItemClick(4); // Orange juice
        modify.findViewById(R.id.close_button).performClick();
        PosSession.returnResult(summary, modify);
        assertTrue(PosSession.texts(summary.getWindow().getDecorView()).containsAll(List.of("Tomato soup", "Orange juice")));
        // a member's button opens that member's customization
        tapText(summary.getWindow().getDecorView(), "Orange juice");
        CustomizeOrderItemPopupActivity member = started(summary, CustomizeOrderItemPopupActivity.class).get();
        assertEquals("Orange juice", member.getOrderItem().getItemName());
        member.findViewById(R.id.close_button).performClick();
        PosSession.returnResult(summary, member);
        summary.findViewById(R.id.close_button).performClick();
        PosSession.returnResult(order, summary);
        assertEquals("31.00 PLN", ((TextView) order.findViewById(R.id.final_price)).getText().toString());
        assertTrue(PosSession.texts(lines).contains("Orange juice (+1.00)"));
    }

    @Test
    public void heldItemAndSetShowTheirDetailsInPlainWords() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        PosSession.holdItem(order, 0, "Lemonade");
        // the kitchen module is on: the place shows with its caption; no stock is known, so none shows
        assertEquals(List.of("Size", "0.3 l", "8.00 PLN", "Tax", "VAT 8% B 8%", "Lemonade", "This item has no description.", "Place", "Bar", "Close"),
                details(order, ItemDescriptionDialogFragment.class, "terminal-item-details"));
        PosSession.holdItem(order, 0, "Lunch set");
        assertEquals(List.of("Price", "30.00 PLN", "Tax", "VAT 8% B 8%", "Lunch set", "Close"),
                details(order, SetDescriptionDialogFragment.class, "terminal-set-details"));
    }

    /** The words an item's or a set's details dialog shows (with no grey hint), before its Close closes it. */
    public static List<String> details(FragmentActivity screen, Class<? extends DialogFragment> cls, String snapshot) throws Exception {
        PosSession.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName()) instanceof DialogFragment
                && ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName())).getView() != null);
        DialogFragment details = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName());
        PosSession.snapshot(details.requireDialog(), snapshot);
        View view = details.requireView();
        EmenuMenuTest.assertWords(view);
        List<String> words = PosSession.texts(view).stream().filter(word -> !word.isEmpty()).collect(Collectors.toList());
        tapText(view, "Close");
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName()));
        return words;
    }

    /** Clicks the clickable view that shows that text (a grid cell, a list row). */
    public static void tapText(View root, String text) {
        for (TextView label : views(root, TextView.class)) {
            if (label.isShown() && text.equals(label.getText().toString())) {
                View view = label;
                while (!view.hasOnClickListeners()) {
                    view = (View) view.getParent();
                }
                view.performClick();
                PosSession.idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + PosSession.texts(root));
    }

    @Test
    public void halfAndHalfPizzaWithCheese() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        PosSession.tapItem(order, 0, "Margherita");
        PizzaActivity pizza = started(order, PizzaActivity.class).get();
        View screen = pizza.getWindow().getDecorView();
        PosSession.waitFor(() -> PosSession.texts(screen).contains("Cheese (3.00)"));
        // each extra's price stands in its name: the tile shows no empty price field beside it
        PosSession.snapshot(pizza, "terminal-pizza-extras");
        solidStepperIcons(screen);
        List<TextView> prices = views(pizza.findViewById(R.id.ingriedents_list), TextView.class).stream()
                .filter(label -> label.getId() == R.id.price_label).collect(Collectors.toList());
        assertFalse(prices.isEmpty());
        assertTrue(prices.stream().noneMatch(View::isShown));
        tapText(pizza.findViewById(R.id.ingriedents_list), "Cheese (3.00)");
        assertEquals("31.00 PLN", ((TextView) pizza.findViewById(R.id.total_label)).getText().toString());
        View extras = pizza.findViewById(R.id.ingriedents_list);
        assertEquals("1 green, mark green", groupHeader(extras));
        // a second Cheese by its tile's "+" passes the Extras' one of each: red, and Ok asks first
        tapText(extras, "Cheese (3.00)");
        assertEquals("34.00 PLN", ((TextView) pizza.findViewById(R.id.total_label)).getText().toString());
        assertEquals("2 red, mark red", groupHeader(extras));
        PosSession.snapshot(pizza, "terminal-pizza-past-limit");
        pizza.findViewById(R.id.ok_button).performClick();
        PosSession.idle();
        cancelNotEnoughIngredients(pizza);
        removeExtra(pizza, "2x Cheese");
        assertEquals("0 green, mark green", groupHeader(extras));
        assertEquals("28.00 PLN", ((TextView) pizza.findViewById(R.id.total_label)).getText().toString());
        tapText(extras, "Cheese (3.00)");
        // split in two: the second half is not chosen yet, so Ok is refused
        pizza.findViewById(R.id.split_navigation).findViewById(R.id.plus_button).performClick();
        PosSession.idle();
        pizza.findViewById(R.id.ok_button).performClick();
        PosSession.idle();
        assertEquals(pizza.getString(R.string.pizza_not_selected), ShadowToast.getTextOfLatestToast());
        PosSession.waitFor(() -> PosSession.texts(screen).contains("Pepperoni"));
        tapText(pizza.findViewById(R.id.ingriedents_list), "Pepperoni");
        // the dearer half prices the pizza (32.00), the cheese on its half adds 1.50
        assertEquals("33.50 PLN", ((TextView) pizza.findViewById(R.id.total_label)).getText().toString());
        PosSession.snapshot(pizza, "terminal-pizza");
        pizza.findViewById(R.id.ok_button).performClick();
        PosSession.returnResult(order, pizza);
        assertEquals(1, lines(order));
        assertTrue(PosSession.texts(order.findViewById(R.id.current_order_items)).containsAll(List.of("Pepperoni", "Margherita", "Cheese")));
        assertEquals("33.50 PLN", ((TextView) order.findViewById(R.id.final_price)).getText().toString());
    }

    /**
     * The pizza steppers' icons (Slices, Plates, Split), as drawn on the screen: each of one colour,
     * no border around a lighter inside that reads as an empty check box, darker than the white screen.
     */
    public static void solidStepperIcons(View screen) {
        for (int id : new int[] {R.id.slices_navigation, R.id.plates_navigation, R.id.split_navigation}) {
            View icon = screen.findViewById(id).findViewById(R.id.icon_view);
            Bitmap bitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
            icon.draw(new Canvas(bitmap));
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            Set<Integer> colours = Arrays.stream(pixels).filter(pixel -> Color.alpha(pixel) == 255).boxed().collect(Collectors.toSet());
            assertEquals(icon.getContentDescription() + " icon's colours " + colours, 1, colours.size());
            assertTrue(icon.getContentDescription() + " icon too light", Color.luminance(colours.iterator().next()) < 0.6f);
        }
    }

    /** The pizza screen's group header as drawn: its count, then the colour of the count and of the mark beside it. */
    public static String groupHeader(View list) {
        TextView count = list.findViewById(R.id.ingredients_count_label);
        View mark = list.findViewById(R.id.ingredients_count_check);
        assertTrue(count.isShown() && mark.isShown());
        drawnWhole(mark);
        Bitmap bitmap = Bitmap.createBitmap(mark.getWidth(), mark.getHeight(), Bitmap.Config.ARGB_8888);
        mark.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        long red = Arrays.stream(pixels).filter(pixel -> Color.red(pixel) > Color.green(pixel) + 64).count();
        long green = Arrays.stream(pixels).filter(pixel -> Color.green(pixel) > Color.red(pixel) + 64).count();
        int text = count.getCurrentTextColor();
        return count.getText() + (Color.red(text) > Color.green(text) ? " red" : " green") + (red > green ? ", mark red" : ", mark green");
    }

    /** Taps Remove on the pizza summary's row of that extra. */
    public static void removeExtra(Activity pizza, String name) {
        ListView rows = pizza.findViewById(R.id.ingredients_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (PosSession.texts(rows.getChildAt(i)).contains(name)) {
                rows.getChildAt(i).findViewById(R.id.remove_button).performClick();
                PosSession.idle();
                return;
            }
        }
        throw new AssertionError("no " + name + " in " + PosSession.texts(rows));
    }

    /**
     * The kitchen's announcement of an order it changed to the connected devices. The real one runs,
     * then the kitchen display waits until its own queue has taken the order in (as on a busier
     * device, where that queue's thread gets there first), so "Complete all orders" meets the
     * list the queue changes under it every time.
     */
    @Implements(PBAppConnectionUtils.class)
    public static class KitchenQueueFirst {
        @Implementation
        public static void sendProgressStatusToAllDevices(String data, POSlibApp app) throws InterruptedException {
            reflector(ConnectionUtils.class).sendProgressStatusToAllDevices(data, app);
            KitchenActivity kitchen = ((GalmelorApplication) app).getKitchenBroadcastReceiver().getKitchenActivity();
            if (kitchen != null) {
                List<Order> orders = ((KitchenOrdersHandler) kitchen.getKitchenHandler()).getOrders();
                int size = orders.size();
                for (int i = 0; i < 50 && orders.size() == size; i++) {
                    Thread.sleep(100);
                }
            }
        }
    }

    @ForType(PBAppConnectionUtils.class)
    interface ConnectionUtils {
        @Static @Direct
        void sendProgressStatusToAllDevices(String data, POSlibApp app);
    }

    @Test
    @Config(shadows = KitchenQueueFirst.class)
    public void holdQuestionSendsTheOrderToTheKitchen() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        Button previousOrders = order.findViewById(R.id.button_previous_orders);
        // settings: other, open orders, "ask to send to the kitchen"
        SettingsActivity settings = ScaleAndScannerTest.openSettings(order);
        settings.findViewById(R.id.button_settings_other).performClick();
        PosSession.idle();
        settings.findViewById(R.id.button_open_orders).performClick();
        PosSession.idle();
        // the secondary number's print choices read as words, the stored first one shown
        Spinner printType = settings.findViewById(R.id.order_secondary_print_type);
        assertEquals("After payment", ((TextView) printType.getSelectedView()).getText().toString());
        assertEquals(List.of("After payment", "After holding", "After holding and after payment", "Once, after holding or payment"),
                IntStream.range(0, printType.getCount()).mapToObj(i -> printType.getItemAtPosition(i).toString()).toList());
        PosSession.snapshot(settings, "terminal-settings-open-orders");
        ((CheckBox) settings.findViewById(R.id.send_kitchen)).performClick();
        settings.finish();
        // an empty order is not held
        order.findViewById(R.id.button_hold).performClick();
        PosSession.idle();
        assertEquals(order.getString(R.string.bistro_toast_order_empty), ShadowToast.getTextOfLatestToast());
        PosSession.addItem(order, "Tomato soup");
        PosSession.addItem(order, "Lemonade");
        // the Burger goes to no kitchen place: no kitchen gets it
        PosSession.addItem(order, "Burger");
        String orderId = order.getCurrentOrder().getId().toString();
        String soupId = order.getCurrentOrder().getOrderItems(true).stream()
                .filter(item -> "Tomato soup".equals(item.getItemName())).findFirst().get().getId().toString();
        order.findViewById(R.id.button_hold).performClick();
        assertTrue(PosSession.unlock(order, "1234").isFinishing());
        KitchenSendAskDialogFragment ask = (KitchenSendAskDialogFragment) order.getSupportFragmentManager()
                .findFragmentByTag(KitchenSendAskDialogFragment.class.getSimpleName());
        assertTrue(PosSession.texts(ask.requireView()).contains("Send the order to the kitchen?"));
        PosSession.snapshot(ask.requireDialog(), "terminal-send-to-kitchen");
        ask.requireView().findViewById(R.id.button_yes).performClick();
        PosSession.idle();
        assertEquals(0, lines(order));
        // held and enqueued for the kitchen with both items; the open orders' counter moves with the hold (no sync runs yet)
        PosSession.waitFor(() -> PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE id = ? AND progress_status = 'enqueued'", orderId) == 1);
        assertEquals(2, PBLDbUtils.count("SELECT COUNT(*) FROM order_items WHERE order_id = ? AND progress_status = 'enqueued'", orderId));
        PosSession.waitFor(() -> "1".equals(previousOrders.getText().toString()));
        // a second order, held and sent to the kitchen the same way
        PosSession.addItem(order, "Lemonade");
        String secondId = order.getCurrentOrder().getId().toString();
        order.findViewById(R.id.button_hold).performClick();
        PosSession.idle();
        ((KitchenSendAskDialogFragment) order.getSupportFragmentManager().findFragmentByTag(KitchenSendAskDialogFragment.class.getSimpleName()))
                .requireView().findViewById(R.id.button_yes).performClick();
        PosSession.idle();
        PosSession.waitFor(() -> "2".equals(previousOrders.getText().toString()));
        PosSession.snapshot(order, "terminal-two-held");
        // the sync pushes both
        runSyncService();
        PosSession.waitFor(() -> session.backend.getStore().row("orders", orderId) != null);
        PosSession.waitFor(() -> session.backend.getStore().row("orders", secondId) != null);

        // the kitchen's display, on its own device, shows both, each by its own number (terminal 1: orders 1 and 2)
        session.otherDevice();
        KitchenActivity kitchen = PosSession.next(session.signInAs("kitchen@example.com"), KitchenActivity.class);
        WebView web = kitchen.findViewById(R.id.webview);
        PosSession.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(orderId)
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(secondId));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<span class=\"order-number\">#1 1</span>"));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<span class=\"order-number\">#1 2</span>"));
        PosSession.snapshot(kitchen, "kitchen-sent-order");
        // the cook completes all orders from the drawer its top-right button opens: both orders are
        // done (the first's Burger aside), stored and pushed with their lines by the kitchen's own sync
        session.runSyncService();
        kitchen.mainFiltersButton.performClick();
        kitchen.findViewById(R.id.finish_kitchen_all).performClick();
        PosSession.idle();
        assertEquals(2, PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE id IN (?, ?) AND progress_status = 'completed'", orderId, secondId));
        PosSession.waitFor(() -> "completed".equals(session.backend.getStore().row("orders", orderId).get("progress_status").getAsString())
                && "completed".equals(session.backend.getStore().row("order_items", soupId).get("progress_status").getAsString())
                && "completed".equals(session.backend.getStore().row("orders", secondId).get("progress_status").getAsString()));
        // it leaves the orders being prepared: the side menu's orders counter falls to 0
        PosSession.waitFor(() -> "0".equals(((KitchenSecondaryFilterObject) kitchen.getFiltersListView().getItemAtPosition(3)).text));
        PosSession.snapshot(kitchen, "kitchen-completed");
        // the Taken page, from the drawer: its summary, not active there, reads on the side menu, dimmer than when active
        ListView side = kitchen.getFiltersListView();
        int active = ((TextView) side.getChildAt(0).findViewById(R.id.title_label)).getCurrentTextColor();
        shadowOf((ListView) kitchen.getMainFiltersFragmentInstance().requireView().findViewById(R.id.list)).performItemClick(4);
        PosSession.idle();
        PosSession.snapshot(kitchen, "kitchen-taken");
        // the drawer still covers the side menu here (Robolectric runs no frames to slide it away): the menu's own colour
        int menu = ((ColorDrawable) kitchen.findViewById(R.id.menu_layout).getBackground()).getColor();
        TextView summary = side.getChildAt(0).findViewById(R.id.title_label);
        double reads = EmenuMenuTest.contrast(menu, summary.getCurrentTextColor());
        assertTrue("Active orders reads " + reads, "Active orders".equals(summary.getText().toString()) && reads >= 4.5
                && reads < EmenuMenuTest.contrast(menu, active));
    }

    @Test
    @Config(shadows = {PaymentScreenTest.RealTabHost.class, PaymentScreenTest.RealTabSpec.class})
    public void clientButtonSignsTheCashierInFirst() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        PosSession.addItem(order, "Tomato soup");
        tapSummaryButton(order, ButtonType.client);
        assertTrue(PosSession.unlock(order, "1234").isFinishing());
        assertEquals("Olga", session.app.getCurrentCashier().getName());
        assertEquals("Olga Owner", ((TextView) order.findViewById(R.id.user_cashier_text)).getText().toString());
        // signed in, the same button opens the clients for the order; the seeded client is chosen there
        tapSummaryButton(order, ButtonType.client);
        ClientsPopupActivity clients = PaymentScreenTest.nextForResult(order, ClientsPopupActivity.class);
        ListView list = clients.findViewById(R.id.clients_list);
        PosSession.waitFor(() -> list.getCount() > 0);
        // New client: its form refuses a save with nothing typed; typed, the client is stored and listed
        clients.findViewById(R.id.button_new_client).performClick();
        clients.findViewById(R.id.button_add_new_client).performClick();
        PosSession.idle();
        assertEquals(clients.getString(R.string.bistro_toast_clients_edit_input), ShadowToast.getTextOfLatestToast());
        // Get company data: a valid tax id the registry lacks is not found; Acme's fills her name and address
        ((TextView) clients.findViewById(R.id.edit_client_nip)).setText("1234563218");
        clients.findViewById(R.id.button_nip_number_get).performClick();
        PosSession.waitFor(() -> clients.getString(R.string.client_nip_number_unknown).equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) clients.findViewById(R.id.edit_client_nip)).setText("5261040828");
        clients.findViewById(R.id.button_nip_number_get).performClick();
        PosSession.waitFor(() -> "Acme Catering".equals(((TextView) clients.findViewById(R.id.edit_client_name)).getText().toString()));
        assertEquals(List.of("Long Street", "5", "00-950", "Warsaw"), Stream.of(R.id.edit_client_street, R.id.edit_client_building,
                R.id.edit_client_postcode, R.id.edit_client_city).map(id -> ((TextView) clients.findViewById(id)).getText().toString()).collect(Collectors.toList()));
        PosSession.snapshot(clients, "terminal-new-client-company-data");
        ((TextView) clients.findViewById(R.id.edit_client_nip)).setText("");
        ((TextView) clients.findViewById(R.id.edit_client_name)).setText("Jan Kowalski");
        ((TextView) clients.findViewById(R.id.edit_client_phone)).setText("+48 600 100 200");
        PosSession.snapshot(clients, "terminal-new-client");
        clients.findViewById(R.id.button_add_new_client).performClick();
        assertEquals(1, PBLDbUtils.count("SELECT COUNT(*) FROM clients WHERE name = ? AND phone = ?", "Jan Kowalski", "+48 600 100 200"));
        PosSession.waitFor(() -> IntStream.range(0, list.getCount()).anyMatch(i -> "Jan Kowalski".equals(((Client) list.getItemAtPosition(i)).getName())));
        pickClient(list, "Anna Nowak");
        // taken off, the Client tab reads "None" (her name and the monthly figures) and none of her details stay
        clients.findViewById(R.id.clients_remove_client).performClick();
        PosSession.idle();
        assertEquals(List.of("None", "None", "None"), PosSession.texts((View) clients.findViewById(R.id.client_container).getParent()));
        // picked again, her details are back, each caption beside its value
        pickClient(list, "Anna Nowak");
        assertEquals(List.of("Phone", "+48 501 601 701"), PosSession.texts((View) clients.findViewById(R.id.client_phone).getParent()));
        // the client's page: this month's orders, of all the client's orders (none of hers yet)
        assertEquals("0 orders this month, of 0", ((TextView) clients.findViewById(R.id.client_monthly_order_count)).getText().toString());
        // Delivery, with no note and no driver: "Add note" and "Add driver", no empty note, drivers spinner or Remove driver beside them;
        // Add driver shows the spinner on the driver the order now has with Remove driver, which takes both away
        // (Car, Pre-order and Takeout opened in between: Add driver and a saved note still show on Delivery at once)
        TabWidget tabs = clients.getTabHost().getTabWidget();
        for (int tab : new int[] {1, 3, 5, 6, 1}) { // Delivery, Car, Pre-order, Takeout, Delivery
            tabs.getChildTabViewAt(tab).performClick();
            PosSession.idle();
        }
        assertEquals(List.of(false, true, false, true, false), shown(clients, R.id.note, R.id.add_note, R.id.add_driver_spinner, R.id.add_driver_button, R.id.remove_driver_button));
        clients.findViewById(R.id.add_driver_button).performClick();
        PosSession.idle();
        Spinner drivers = clients.findViewById(R.id.add_driver_spinner);
        assertEquals(List.of(true, false, true), shown(clients, R.id.add_driver_spinner, R.id.add_driver_button, R.id.remove_driver_button));
        assertEquals(drivers.getSelectedItem(), clients.getCurrentOrder().getDriver());
        PosSession.snapshot(clients, "terminal-clients-delivery-driver");
        clients.findViewById(R.id.remove_driver_button).performClick();
        PosSession.idle();
        assertEquals(List.of(false, true, false), shown(clients, R.id.add_driver_spinner, R.id.add_driver_button, R.id.remove_driver_button));
        // a saved note shows in place of "Add note"
        clients.findViewById(R.id.add_note).performClick();
        PosSession.idle();
        View noteDialog = clients.getBistroDialogFragment().requireView();
        ((TextView) noteDialog.findViewById(R.id.edit_note)).setText("Leave at the door");
        noteDialog.findViewById(R.id.button_note_save).performClick();
        PosSession.idle();
        assertEquals(List.of(true, false), shown(clients, R.id.note, R.id.add_note));
        assertEquals("Leave at the door", ((TextView) clients.findViewById(R.id.note)).getText().toString());
        PosSession.snapshot(clients, "terminal-clients-delivery-note");
        // Requested payment type: its dialog's captions say what it asks, not "Item name" / "Payment method select"
        clients.findViewById(R.id.button_requested_payment_type).performClick();
        PosSession.pinWhenAsked(clients);
        PosSession.idle();
        RecommendedPaymentTypeDialogFragment payment = (RecommendedPaymentTypeDialogFragment) clients.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RecommendedPaymentTypeDialogFragment).findFirst().get();
        assertEquals(List.of(clients.getString(R.string.recommended_payment_type_title), clients.getString(R.string.payment_method_select)),
                List.of(((TextView) payment.requireView().findViewById(R.id.item_name)).getHint().toString(),
                        ((TextView) payment.requireView().findViewById(R.id.payment_method_select)).getHint().toString()));
        PosSession.snapshot(payment.requireDialog(), "terminal-requested-payment-type");
        payment.requireView().findViewById(R.id.close_button).performClick();
        PosSession.idle();
        clients.findViewById(R.id.close_button).performClick();
        PosSession.returnResult(order, clients);
        assertEquals("Anna Nowak", order.getCurrentOrder().getOrderClient().getName());
        // the order screen shows the order's client over its lines
        assertTrue(PosSession.texts(order.getWindow().getDecorView()).contains("Anna Nowak, +48 501 601 701"));
        PosSession.snapshot(order, "terminal-client-set");

        // her order held and pushed, the back-end counts it; the next sync brings her figures
        String linkId = order.getCurrentOrder().getOrderClient().getId().toString();
        runSyncService();
        PosSession.hold(order);
        session.syncRoundAfter(() -> session.backend.getStore().row("order_clients", linkId) != null);
        tapSummaryButton(order, ButtonType.client);
        PosSession.pinWhenAsked(order);
        ClientsPopupActivity again = PaymentScreenTest.nextForResult(order, ClientsPopupActivity.class);
        ListView listAgain = again.findViewById(R.id.clients_list);
        PosSession.waitFor(() -> listAgain.getCount() > 0);
        pickClient(listAgain, "Acme Catering"); // no orders: still 0
        assertEquals("0 orders this month, of 0", ((TextView) again.findViewById(R.id.client_monthly_order_count)).getText().toString());
        // her loyalty cards, as the back-end lists them
        ViewGroup cards = again.findViewById(R.id.linear_listview);
        PosSession.waitFor(() -> PosSession.texts(cards).contains("xxxxx0300"));
        assertEquals(List.of("xxxxx0300", "Points card"), PosSession.texts(cards).subList(0, 2));
        assertTrue(again.findViewById(R.id.loyalty_cards_title).isShown());
        PosSession.snapshot(again, "terminal-client-cards");
        pickClient(listAgain, "Anna Nowak");
        assertEquals("1 orders this month, of 1", ((TextView) again.findViewById(R.id.client_monthly_order_count)).getText().toString());
        assertEquals("12.00 PLN", ((TextView) again.findViewById(R.id.client_monthly_order_total)).getText().toString());
        PosSession.snapshot(again, "terminal-clients");
        // the next order's tabs, with no note and no driver: "Add note", and "Add driver" only where a driver is taken (Delivery, Catering)
        for (int tab : new int[] {1, 3, 4, 5, 6}) { // Delivery, Car, Catering, Pre-order, Takeout
            again.getTabHost().getTabWidget().getChildTabViewAt(tab).performClick();
            PosSession.idle();
            assertEquals(List.of(false, true, false, tab == 1 || tab == 4), shown(again, R.id.note, R.id.add_note, R.id.add_driver_spinner, R.id.add_driver_button));
            if (tab == 4) { // Catering as Delivery: Add driver shows the spinner with Remove driver, which takes both away
                assertFalse(again.findViewById(R.id.remove_driver_button).isShown());
                again.findViewById(R.id.add_driver_button).performClick();
                PosSession.idle();
                assertEquals(List.of(true, false, true), shown(again, R.id.add_driver_spinner, R.id.add_driver_button, R.id.remove_driver_button));
                again.findViewById(R.id.remove_driver_button).performClick();
                PosSession.idle();
                assertEquals(List.of(false, true, false), shown(again, R.id.add_driver_spinner, R.id.add_driver_button, R.id.remove_driver_button));
            }
        }
        PosSession.snapshot(again, "terminal-clients-takeout");
    }

    /** The split screen's split button tapped: the split dialog it opens. */
    public static DialogFragment splitDialog(SplitOrdersPopupActivity split) {
        split.findViewById(R.id.button_split_order_main).performClick();
        PosSession.idle();
        return (DialogFragment) split.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SplitPositionDialogFragment).findFirst().get();
    }

    /** Whether each of the views is shown. */
    static List<Boolean> shown(Activity screen, int... ids) {
        return Arrays.stream(ids).mapToObj(id -> screen.findViewById(id).isShown()).collect(Collectors.toList());
    }

    public static void pickClient(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((Client) list.getItemAtPosition(i)).getName())) {
                shadowOf(list).performItemClick(i);
            }
        }
        PosSession.idle();
    }

    /**
     * The clients screen's Delivery tab against the back-end: new clients' addresses geocoded (an unknown
     * street told so), Delivery cost by distance (too far refused, near adds the charge), Deligoo and
     * Stava sent, their status shown and the deliveries cancelled.
     */
    @Test
    @Config(shadows = {PaymentScreenTest.RealTabHost.class, PaymentScreenTest.RealTabSpec.class})
    public void deliveryTabFindsAddressesPricesTheDeliveryAndSendsCouriers() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        runSyncService();
        tapSummaryButton(order, ButtonType.client);
        PosSession.unlock(order, "1234");
        tapSummaryButton(order, ButtonType.client);
        ClientsPopupActivity clients = PaymentScreenTest.nextForResult(order, ClientsPopupActivity.class);
        ((TabHost) clients.findViewById(R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        PosSession.idle();
        newClient(clients, "Jan Kowalski", "Nowhere Street", "9", "Warsaw");
        PosSession.waitFor(() -> ShadowToast.showedToast(clients.getString(R.string.settings_map_saved_geo_coded_failed)));
        clients.findViewById(R.id.location_cancel).performClick();
        newClient(clients, "Piotr Daleki", "Far Lane", "7", "Pruszkow");
        PosSession.waitFor(() -> ShadowToast.showedToast(clients.getString(R.string.settings_map_saved_geo_coded)));
        clients.findViewById(R.id.location_cancel).performClick();
        clients.findViewById(R.id.calc_delivery).performClick();
        PosSession.waitFor(() -> clients.getString(R.string.delivery_too_far).equals(ShadowToast.getTextOfLatestToast()));
        // a seeded street: the map pin at its coordinates; Delivery cost adds the 0-3 km charge
        newClient(clients, "Ewa Lis", "Baker Street", "10", "Warsaw");
        PosSession.waitFor(() -> clients.mapMarker != null && clients.mapMarker.getPosition().getLatitude() == 52.223);
        assertEquals(20.995, clients.mapMarker.getPosition().getLongitude(), 1e-9);
        PosSession.snapshot(clients, "terminal-delivery-geocoded");
        clients.findViewById(R.id.location_cancel).performClick();
        PosSession.idle();
        clients.findViewById(R.id.calc_delivery).performClick();
        PosSession.waitFor(() -> clients.getCurrentOrder().getOrderItems(true).size() == 1);
        assertEquals("Delivery 0-3 km", clients.getCurrentOrder().getOrderItems(true).get(0).getItemName() + " " + clients.getCurrentOrder().getOrderItems(true).get(0).getItemSizeName());
        assertEquals(clients.getString(R.string.delivery_item_added_min_price, "30.00 PLN"), ShadowToast.getTextOfLatestToast());
        // the line is the charge: a second Delivery cost adds none
        clients.findViewById(R.id.calc_delivery).performClick();
        PosSession.idle();
        assertEquals(clients.getString(R.string.delivery_item_already_added), ShadowToast.getTextOfLatestToast());
        assertEquals(1, clients.getCurrentOrder().getOrderItems(true).size());
        PosSession.snapshot(clients, "terminal-delivery-tab");

        // Deligoo: sent with two pizza boxes, its status row shown, cancelled; the sync brings each state
        Order current = clients.getCurrentOrder();
        clients.findViewById(R.id.deligoo_start).performClick();
        PosSession.idle();
        DialogFragment ask = (DialogFragment) clients.getSupportFragmentManager().findFragmentByTag("DeligooAskDialogFragment");
        for (int i = 0; i < 2; i++) {
            ask.requireView().findViewById(R.id.pizza_plus).performClick();
            PosSession.idle(); // ButterKnife's debouncing lets the next click through after the frame
        }
        assertEquals(List.of("Payment type", "Online", "Own packaging", "−", "0", "+", "Big pizza", "−", "2", "+", "Standard dish", "−", "0", "+", "Cancel", "Yes"),
                PosSession.texts(ask.requireView()));
        PosSession.snapshot(ask.requireDialog(), "terminal-deligoo-ask");
        ask.requireView().findViewById(R.id.yes_button).performClick();
        PosSession.waitFor(() -> clients.getString(R.string.deligoo_success).equals(ShadowToast.getTextOfLatestToast()));
        PosSession.waitFor(() -> PBLDbUtils.getDeligooOrder(current) != null);
        clients.findViewById(R.id.deligoo_hooks).performClick();
        PosSession.waitFor(() -> clients.getSupportFragmentManager().findFragmentByTag("DeligooTimelineDialogFragment") != null);
        DialogFragment timeline = (DialogFragment) clients.getSupportFragmentManager().findFragmentByTag("DeligooTimelineDialogFragment");
        PosSession.idle();
        assertEquals(1, ((RecyclerView) timeline.requireView().findViewById(R.id.recycler)).getAdapter().getItemCount());
        timeline.dismiss();
        clients.findViewById(R.id.deligoo_return).performClick();
        PosSession.waitFor(() -> clients.getString(R.string.deligoo_return_success).equals(ShadowToast.getTextOfLatestToast()));
        PosSession.waitFor(() -> PBLDbUtils.getDeligooOrder(current).isCanceled());

        // Stava: sent, status shown, cancelled once the sync has brought the delivery
        clients.findViewById(R.id.stava_start).performClick();
        PosSession.idle();
        DialogFragment stava = (DialogFragment) clients.getSupportFragmentManager().findFragmentByTag("StavaAskDialogFragment");
        assertEquals(List.of("Payment type", "Online", "Packages", "−", "1", "+", "Cancel", "Yes"), PosSession.texts(stava.requireView()));
        PosSession.snapshot(stava.requireDialog(), "terminal-stava-ask");
        stava.requireView().findViewById(R.id.yes_button).performClick();
        PosSession.waitFor(() -> clients.getString(R.string.deligoo_success).equals(ShadowToast.getTextOfLatestToast()));
        PosSession.waitFor(() -> PBLDbUtils.getStavaOrder(current) != null);
        clients.findViewById(R.id.stava_hooks).performClick();
        PosSession.waitFor(() -> clients.getSupportFragmentManager().findFragmentByTag("StavaTimelineDialogFragment") != null);
        ((DialogFragment) clients.getSupportFragmentManager().findFragmentByTag("StavaTimelineDialogFragment")).dismiss();
        ((TabHost) clients.findViewById(R.id.tabhost)).getTabWidget().getChildAt(0).performClick();
        ((TabHost) clients.findViewById(R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        PosSession.idle();
        assertTrue(clients.findViewById(R.id.stava_return).isShown());
        clients.findViewById(R.id.stava_return).performClick();
        PosSession.waitFor(() -> clients.getString(R.string.deligoo_return_success).equals(ShadowToast.getTextOfLatestToast()));
        PosSession.waitFor(() -> PBLDbUtils.getStavaOrder(current).isCanceled());
    }

    /** Settings › Other › Online orders › Set coordinates: the spot picked on the map is kept at the back-end and comes back with the sync. */
    @Test
    public void onlineOrdersKeepTheLocationsCoordinates() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        runSyncService();
        SettingsActivity settings = ScaleAndScannerTest.openSettings(order);
        settings.findViewById(R.id.button_settings_other).performClick();
        PosSession.idle();
        settings.findViewById(R.id.button_orders_online).performClick();
        PosSession.idle();
        OnlineOrdersSettingsFragment online = (OnlineOrdersSettingsFragment) settings.getCurrentSettingsFragment();
        settings.findViewById(R.id.button_set_coordinates).performClick();
        PosSession.idle();
        // the tap on the map: osmdroid confirms a single tap through its gesture detector after the
        // double-tap timeout, which a Robolectric click doesn't drive, so its handler's call is made here
        online.showLocationMarker(new GeoPoint(52.2301, 21.0111), false);
        PosSession.snapshot(settings, "terminal-settings-location-map");
        settings.findViewById(R.id.location_set).performClick();
        PosSession.waitFor(() -> settings.getString(R.string.settings_reports_info).equals(ShadowToast.getTextOfLatestToast()));
        String id = session.app.getCurrentLocation().getId().toString();
        assertEquals(52.2301, session.backend.getStore().row("locations", id).get("latitude").getAsDouble(), 1e-9);
        String stored = session.backend.getStore().row("locations", id).get("sync_order_column").getAsString();
        PosSession.waitFor(() -> PBLDbUtils.count("SELECT COUNT(*) FROM locations WHERE id = ? AND sync_order_column = ? AND latitude = 52.2301 AND longitude = 21.0111", id, stored) == 1);
    }

    /** The clients screen's New client form filled with a name, phone and address, saved. */
    private static void newClient(ClientsPopupActivity clients, String name, String street, String building, String city) {
        clients.findViewById(R.id.button_new_client).performClick();
        PosSession.idle();
        ((TextView) clients.findViewById(R.id.edit_client_name)).setText(name);
        ((TextView) clients.findViewById(R.id.edit_client_phone)).setText("+48 600 100 200");
        ((TextView) clients.findViewById(R.id.edit_client_street)).setText(street);
        ((TextView) clients.findViewById(R.id.edit_client_building)).setText(building);
        ((TextView) clients.findViewById(R.id.edit_client_postcode)).setText("00-003");
        ((TextView) clients.findViewById(R.id.edit_client_city)).setText(city);
        clients.findViewById(R.id.button_add_new_client).performClick();
        PosSession.idle();
    }

    @Test
    public void hotDogSaucePickedInIngredientsPopup() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        // the hot dog's sauces group asks for one sauce: the tap opens the ingredients popup
        PosSession.tapItem(order, 0, "Hot dog");
        ItemIngredientsPopupActivity popup = started(order, ItemIngredientsPopupActivity.class).get();
        ExpandableListView list = popup.findViewById(R.id.list_view);
        PosSession.waitFor(() -> PosSession.texts(list).contains("Mustard"));
        PosSession.snapshot(popup, "terminal-ingredients");
        // closed with no sauce, the popup asks first
        popup.findViewById(R.id.close_button).performClick();
        PosSession.idle();
        cancelNotEnoughIngredients(popup);
        clickChild(list, "Ketchup");
        clickChild(list, "Mustard");
        clickChild(list, "1x Ketchup");
        // a third Ketchup by its "+" passes the group's 2 of one: the count turns red with the alert mark and the
        // close asks first; Cancel stays, its "-" brings the group back to green
        row(list, "2x Ketchup").findViewById(R.id.increase_button).performClick();
        PosSession.idle();
        groupShows(row(list, "Sauces"), "4", R.color.pizza_ingredients_count_red, R.drawable.alert);
        PosSession.snapshot(popup, "terminal-ingredients-past-limit");
        popup.findViewById(R.id.close_button).performClick();
        PosSession.idle();
        cancelNotEnoughIngredients(popup);
        row(list, "3x Ketchup").findViewById(R.id.decrease_button).performClick();
        PosSession.idle();
        groupShows(row(list, "Sauces"), "3", R.color.pizza_ingredients_count_green, R.drawable.check_green);
        // a chosen sauce's minus takes one off
        row(list, "2x Ketchup").findViewById(R.id.decrease_button).performClick();
        row(list, "1x Mustard").findViewById(R.id.decrease_button).performClick();
        PosSession.idle();
        popup.findViewById(R.id.close_button).performClick();
        PosSession.returnResult(order, popup);
        assertEquals(16.00, order.getCurrentOrder().getOrderItems(true).get(0).getGrossPriceTotal(), 0.001);
        PosSession.waitFor(() -> PosSession.texts(order.findViewById(R.id.current_order_items)).containsAll(List.of("Hot dog", "Ketchup", "(1.00)")));
        assertFalse(PosSession.texts(order.findViewById(R.id.current_order_items)).contains("Mustard"));
        assertEquals("16.00 PLN", ((TextView) order.findViewById(R.id.final_price)).getText().toString());
        PosSession.snapshot(order, "terminal-ingredients-line");

        // the line's customizer, Ingredients: the sauce taken and one not taken read on their rows;
        // Mustard added back, each taken sauce's decrease button shows a minus
        RecyclerView lines = order.findViewById(R.id.current_order_items);
        lines.findViewHolderForAdapterPosition(0).itemView.performClick();
        CustomizeOrderItemPopupActivity customize = PosSession.next(order, CustomizeOrderItemPopupActivity.class);
        tapTab(customize, "Ingredients");
        ExpandableListView taken = CustomizeOrderItemIngredientsFragment.instance.requireView().findViewById(R.id.list_view);
        PosSession.waitFor(() -> PosSession.texts(taken).contains("Mustard"));
        for (String name : List.of("1x Ketchup", "Mustard")) {
            TextView label = row(taken, name).findViewById(R.id.name_label);
            assertTrue(name + " reads", EmenuMenuTest.contrast(EmenuMenuTest.shade(customize, label), label.getCurrentTextColor()) >= 4.5);
        }
        clickChild(taken, "Mustard");
        PosSession.snapshot(customize, "terminal-customize-sauces");
        // the Sauces header (1 to 3, 2 of one): its count green beside the OK mark while within, red beside
        // the alert mark past a maximum
        assertTrue(PosSession.texts(row(taken, "Sauces")).contains("Choose from 1 to 3"));
        groupShows(row(taken, "Sauces"), "2", R.color.pizza_ingredients_count_green, R.drawable.check_green);
        // a second Ketchup by its "+" is charged on the line and the order, its "-" takes it off
        TextView price = customize.findViewById(R.id.textview_item_price);
        assertEquals("17.50 PLN", price.getText().toString());
        row(taken, "1x Ketchup").findViewById(R.id.increase_button).performClick();
        PosSession.idle();
        assertEquals("18.50 PLN", price.getText().toString());
        assertEquals(18.50, order.getCurrentOrder().getGrossPriceTotal(), 0.001);
        PosSession.snapshot(customize, "terminal-customize-two-ketchups");
        // a second Mustard: 4 sauces of 3; Close asks first, Cancel stays on the line, its "-" brings it back
        row(taken, "1x Mustard").findViewById(R.id.increase_button).performClick();
        PosSession.idle();
        groupShows(row(taken, "Sauces"), "4", R.color.pizza_ingredients_count_red, R.drawable.alert);
        PosSession.snapshot(customize, "terminal-customize-sauces-past-max");
        customize.findViewById(R.id.close_button).performClick();
        PosSession.idle();
        DialogFragment question = (DialogFragment) customize.getSupportFragmentManager().findFragmentByTag("NotEnoughIngredientsDialogFragment");
        PosSession.snapshot(question.requireDialog(), "terminal-customize-question");
        assertTrue(PosSession.contrast(question.requireView().findViewById(R.id.message_label)) >= 4.5); // on its own ground
        cancelNotEnoughIngredients(customize);
        row(taken, "2x Mustard").findViewById(R.id.decrease_button).performClick();
        PosSession.idle();
        groupShows(row(taken, "Sauces"), "3", R.color.pizza_ingredients_count_green, R.drawable.check_green);
        row(taken, "2x Ketchup").findViewById(R.id.decrease_button).performClick();
        PosSession.idle();
        assertEquals("17.50 PLN", price.getText().toString());
        assertEquals(17.50, order.getCurrentOrder().getGrossPriceTotal(), 0.001);
        minusOnRed(row(taken, "1x Ketchup").findViewById(R.id.decrease_button));
        minusOnRed(row(taken, "1x Mustard").findViewById(R.id.decrease_button));
        row(taken, "1x Mustard").findViewById(R.id.decrease_button).performClick();
        PosSession.idle();
        assertTrue(PosSession.texts(taken).containsAll(List.of("1x Ketchup", "Mustard")));
        // three Ketchup: 3 of one past its 2; a "-" brings it back and Close closes
        row(taken, "1x Ketchup").findViewById(R.id.increase_button).performClick();
        PosSession.idle();
        row(taken, "2x Ketchup").findViewById(R.id.increase_button).performClick();
        PosSession.idle();
        groupShows(row(taken, "Sauces"), "3", R.color.pizza_ingredients_count_red, R.drawable.alert);
        row(taken, "3x Ketchup").findViewById(R.id.decrease_button).performClick();
        PosSession.idle();
        groupShows(row(taken, "Sauces"), "2", R.color.pizza_ingredients_count_green, R.drawable.check_green);
        customize.findViewById(R.id.close_button).performClick(); // closed, it lets go of its pages for the next line's
        PosSession.returnResult(order, customize);
    }

    /** A taken ingredient's decrease button as drawn: a light minus in its middle, readable on the red around it. */
    public static void minusOnRed(View button) {
        assertTrue(button.isShown());
        Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        int minus = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        int red = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2 - bitmap.getHeight() / 8);
        assertTrue("red around the minus", Color.red(red) > 2 * Color.green(red));
        assertTrue("minus reads on the red", (Color.luminance(minus) + 0.05) / (Color.luminance(red) + 0.05) >= 4.5);
    }

    /** The "not enough ingredients" question shows the app's words; its Cancel goes back to the choice. */
    public static void cancelNotEnoughIngredients(BaseOrderActivity popup) {
        DialogFragment question = (DialogFragment) popup.getSupportFragmentManager().findFragmentByTag("NotEnoughIngredientsDialogFragment");
        assertTrue(PosSession.texts(question.requireView()).contains(popup.getString(R.string.not_enough_ingredients)));
        question.requireView().findViewById(R.id.cancel_button).performClick();
        PosSession.idle();
        assertFalse(popup.isFinishing());
    }

    /** An ingredient group's count as shown under the view, in its colour, beside its mark. */
    public static void groupShows(View group, String count, int color, int mark) {
        TextView label = group.findViewById(R.id.count_label);
        assertEquals(count, label.getText().toString());
        assertEquals(group.getContext().getColor(color), label.getCurrentTextColor());
        assertEquals(mark, shadowOf(((android.widget.ImageView) group.findViewById(R.id.check_view)).getDrawable()).getCreatedFromResId());
        if (group.getParent() instanceof ExpandableListView) {
            drawnWhole(group.findViewById(R.id.check_view));
        }
    }

    /** A group's mark as its list draws it: nothing of the list (its own expand arrow) over it, beyond smoothing. */
    public static void drawnWhole(View mark) {
        View list = mark;
        while (!(list instanceof ExpandableListView)) {
            list = (View) list.getParent();
        }
        Bitmap alone = Bitmap.createBitmap(mark.getWidth(), mark.getHeight(), Bitmap.Config.ARGB_8888);
        mark.draw(new Canvas(alone));
        Bitmap drawn = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(drawn));
        int[] at = new int[2];
        int[] origin = new int[2];
        mark.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        for (int x = 0; x < alone.getWidth(); x++) {
            for (int y = 0; y < alone.getHeight(); y++) {
                int pixel = alone.getPixel(x, y);
                int seen = drawn.getPixel(at[0] - origin[0] + x, at[1] - origin[1] + y);
                if (Color.alpha(pixel) == 255) {
                    assertTrue("mark's pixel " + x + "," + y, Math.abs(Color.red(pixel) - Color.red(seen)) + Math.abs(Color.green(pixel) - Color.green(seen))
                            + Math.abs(Color.blue(pixel) - Color.blue(seen)) <= 12);
                }
            }
        }
    }

    /** Taps the list's row that shows that name (a child row of an expandable list takes the tap as the list's item). */
    public static void clickChild(ExpandableListView list, String name) {
        View row = row(list, name);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        PosSession.idle();
    }

    public static View row(ExpandableListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (PosSession.texts(list.getChildAt(i)).stream().anyMatch(t -> t.startsWith(name))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + PosSession.texts(list));
    }

    @Test
    public void saladBowlBuiltStepByStepInMultipleIngredientsPopup() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        // a multiple-ingredients item whose base group asks for one: the tap opens the popup of steps
        PosSession.tapItem(order, 0, "Salad bowl");
        ItemMultipleIngredientsPopupActivity popup = started(order, ItemMultipleIngredientsPopupActivity.class).get();
        TextView group = popup.findViewById(R.id.group_name);
        PosSession.waitFor(() -> "Base".equals(group.getText().toString()));
        PosSession.snapshot(popup, "terminal-multiple-ingredients");
        // no base chosen: Next asks first
        popup.findViewById(R.id.next).performClick();
        PosSession.idle();
        cancelNotEnoughIngredients(popup);
        tapTile(popup, "Rice");
        popup.findViewById(R.id.next).performClick();
        PosSession.idle();
        assertEquals("Extras", group.getText().toString());
        tapTile(popup, "Cheese");
        assertEquals("25.00 PLN", ((TextView) popup.findViewById(R.id.price)).getText().toString());
        // a second Cheese passes the Extras' 1 of one: the count turns red with the alert mark and Next asks
        // first; Cancel stays on the step, the tile's "-" brings the group back to green
        tapTile(popup, "Cheese");
        View header = popup.getWindow().getDecorView();
        groupShows(header, "2", R.color.pizza_ingredients_count_red, R.drawable.alert);
        PosSession.snapshot(popup, "terminal-multiple-ingredients-past-limit");
        popup.findViewById(R.id.next).performClick();
        PosSession.idle();
        cancelNotEnoughIngredients(popup);
        assertEquals("Extras", group.getText().toString());
        tile(popup, "Cheese").findViewById(R.id.button_minus).performClick();
        PosSession.idle();
        groupShows(header, "1", R.color.pizza_ingredients_count_green, R.drawable.check_green);
        popup.findViewById(R.id.next).performClick();
        PosSession.returnResult(order, popup);
        assertEquals(25.00, order.getCurrentOrder().getOrderItems(true).get(0).getGrossPriceTotal(), 0.001);
        PosSession.waitFor(() -> PosSession.texts(order.findViewById(R.id.current_order_items)).containsAll(List.of("Rice", "Cheese")));
        PosSession.snapshot(order, "terminal-multiple-ingredients-line");
    }

    /** Taps the tile of that ingredient on the popup's current step. */
    public static void tapTile(ItemMultipleIngredientsPopupActivity popup, String name) {
        tile(popup, name).findViewById(R.id.body).performClick();
        PosSession.idle();
    }

    /** The tile of that ingredient on the popup's current step. */
    public static View tile(ItemMultipleIngredientsPopupActivity popup, String name) {
        RecyclerView tiles = popup.ingredientsFragment.requireView().findViewById(R.id.recycler);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (PosSession.texts(tiles.getChildAt(i)).stream().anyMatch(t -> t.startsWith(name))) {
                return tiles.getChildAt(i);
            }
        }
        throw new AssertionError("no tile " + name + " in " + PosSession.texts(tiles));
    }

    @Test
    public void steakRecommendationsAddTheirDrinks() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        // the steak recommends two drinks: the tap opens them
        PosSession.tapItem(order, 0, "Steak");
        ItemRecommendationsActivity recommendations = started(order, ItemRecommendationsActivity.class).get();
        ExpandableListView list = recommendations.findViewById(R.id.list_view);
        PosSession.waitFor(() -> PosSession.texts(list).contains("Orange juice (0.3 l, 9.00 PLN)"));
        PosSession.snapshot(recommendations, "terminal-recommendations");
        clickChild(list, "Lemonade");
        clickChild(list, "Orange juice");
        recommendations.findViewById(R.id.close_button).performClick();
        PosSession.returnResult(order, recommendations);
        PosSession.waitFor(() -> lines(order) == 3);
        assertEquals("62.00 PLN", ((TextView) order.findViewById(R.id.final_price)).getText().toString());
        PosSession.snapshot(order, "terminal-recommended-lines");
    }

    @Test
    public void emenuFromTheMasterButtonPutsTheGuestsItemsOnTheOrder() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        // the master button's chooser runs the type picked there: E-menu, in simple access
        tapSummaryButton(order, ButtonType.master);
        PosSession.snapshot(order.getBistroDialogFragment().requireDialog(), "terminal-master-chooser");
        pickType(order, ButtonType.emenu);
        EmenuActivity emenu = PaymentScreenTest.nextForResult(order, EmenuActivity.class);
        PosSession.waitFor(() -> emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout) != null);
        RecyclerView categories = emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.categories_or_items);
        PosSession.waitFor(() -> categories.getAdapter() != null && categories.getLayoutManager().findViewByPosition(0) != null);
        categories.getLayoutManager().findViewByPosition(0).performClick();
        PosSession.idle();
        RecyclerView items = emenu.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.categories_or_items);
        PosSession.waitFor(() -> items.getAdapter() != null && items.getLayoutManager().findViewByPosition(1) != null);
        items.getLayoutManager().findViewByPosition(0).findViewById(R.id.add).performClick();
        items.getLayoutManager().findViewByPosition(1).findViewById(R.id.add).performClick();
        PosSession.idle();
        PosSession.snapshot(emenu, "terminal-emenu");
        // its back button leaves the e-menu; back on the order screen the two lines show with their total
        emenu.findViewById(R.id.button_settings).performClick();
        PosSession.returnResult(order, emenu);
        PosSession.waitFor(() -> lines(order) == 2);
        assertTrue(PosSession.texts(order.findViewById(R.id.current_order_items)).containsAll(List.of("Margherita", "Tomato soup")));
        assertEquals("40.00 PLN", ((TextView) order.findViewById(R.id.final_price)).getText().toString());
        PosSession.snapshot(order, "terminal-emenu-lines");
    }

    @Test
    public void bookingButtonBooksTheOrder() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        PosSession.addItem(order, "Tomato soup");
        // the order has no booking yet: its button opens a new one
        placeAndTap(order, ButtonType.booking);
        BookingActivity booking = PaymentScreenTest.nextForResult(order, BookingActivity.class);
        View form = booking.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView();
        ((AutoCompleteTextView) form.findViewById(R.id.client_input)).onCreateInputConnection(new EditorInfo()).commitText("Anna Nowak", 1);
        form.findViewById(R.id.starts_at_button).performClick();
        PosSession.idle();
        booking.getSupportFragmentManager().findFragmentByTag(PickTimeDialogFragment.class.getSimpleName()).requireView().findViewById(R.id.ok_button).performClick();
        PosSession.idle();
        PosSession.snapshot(booking, "terminal-summary-booking");
        form.findViewById(R.id.save_button).performClick();
        assertTrue(PosSession.unlock(booking, "1234").isFinishing());
        PosSession.returnResult(order, booking);
        assertEquals("Anna Nowak", order.getCurrentOrder().getReservation().getClientName());
        assertEquals(1, PBLDbUtils.count("SELECT COUNT(*) FROM order_reservations WHERE client_name = ?", "Anna Nowak"));
    }

    /** A summary button's long-press chooser, open when the system restores the order screen (process ended): the type then picked goes on that button. */
    @Test
    public void buttonTypeChooserOutlivesARestore() throws Exception {
        LoginActivity login = session.signIn();
        login.findViewById(R.id.button_selection_menu).performClick();
        ActivityController<ComposeOrderActivity> screen = started(login, ComposeOrderActivity.class);
        assertTrue(screen.get().findViewById(R.id.summary_button_container_1).performLongClick());
        PosSession.idle();
        Bundle saved = new Bundle();
        screen.pause().stop().saveInstanceState(saved).destroy();
        ComposeOrderActivity again = Robolectric.buildActivity(ComposeOrderActivity.class, screen.get().getIntent()).setup(saved).get();
        PosSession.idle();
        ListView types = again.getSupportFragmentManager().findFragmentByTag(CustomizableButtonDialogFragment.class.getSimpleName())
                .requireView().findViewById(R.id.list_button_types);
        int pager = IntStream.range(0, types.getCount()).filter(i -> types.getItemAtPosition(i) == ButtonType.pager).findFirst().getAsInt();
        shadowOf(types).performItemClick(pager);
        PosSession.idle();
        assertEquals(ButtonType.pager, again.findViewById(R.id.summary_button_container_1).getTag());
    }

    @Test
    public void maxPriceAfterThePin() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        PosSession.addItem(order, "Tomato soup");
        placeAndTap(order, ButtonType.max_price);
        assertTrue(PosSession.unlock(order, "1234").isFinishing());
        DialogFragment dialog = (DialogFragment) order.getSupportFragmentManager().findFragmentByTag(MaxPriceDialogFragment.class.getSimpleName());
        TextView input = dialog.requireView().findViewById(R.id.edit_max_price);
        // not above the order's 12.00: the dialog's own message
        input.setText("10");
        dialog.requireView().findViewById(R.id.save_max_price_button).performClick();
        PosSession.idle();
        assertEquals(order.getString(R.string.max_price_input_error_price), ShadowToast.getTextOfLatestToast());
        input.setText("50");
        PosSession.snapshot(dialog.requireDialog(), "terminal-summary-max-price");
        dialog.requireView().findViewById(R.id.save_max_price_button).performClick();
        PosSession.idle();
        assertEquals(50.0, order.getCurrentOrder().getMaxPrice(), 0.001);
    }

    @Test
    public void pagerKeypadSetsThePagerNumber() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        PosSession.addItem(order, "Tomato soup");
        String orderId = order.getCurrentOrder().getId().toString();
        // no cashier yet: the first tap signs her in, the second opens the pager dialog
        placeAndTap(order, ButtonType.pager);
        assertTrue(PosSession.unlock(order, "1234").isFinishing());
        tapSummaryButton(order, ButtonType.pager);
        DialogFragment pager = (DialogFragment) order.getSupportFragmentManager().findFragmentByTag(PagerDialogFragment.class.getSimpleName());
        View keys = pager.requireView();
        keys.findViewById(R.id.button_1).performClick();
        PosSession.idle(); // the keys take one tap a frame
        keys.findViewById(R.id.button_2).performClick();
        PosSession.idle();
        assertEquals("12", ((TextView) keys.findViewById(R.id.edit_pager_number)).getText().toString());
        // the Pager tab shows the pager's number, keys, Save and Close, none of the other tabs'
        assertEquals(Arrays.asList("Pager", "Card", "Phone", "Email", "12", "1", "2", "3", "4", "5", "6", "7", "8", "9",
                "Delete", "0", "Save", "Close"), PosSession.texts(keys));
        PosSession.snapshot(pager.requireDialog(), "terminal-summary-pager");
        assertTrue(pager.requireDialog().getWindow().getDecorView().getWidth() > 400);
        keys.findViewById(R.id.save).performClick();
        PosSession.idle();
        assertEquals(Integer.valueOf(12), order.getCurrentOrder().getPagerNo());
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
        // the Phone tab shows its own language, keys and Save; its keys type the number
        ((ViewGroup) keys.findViewById(R.id.tab_container)).getChildAt(2).performClick();
        keys.findViewById(R.id.button_sms_5).performClick();
        assertEquals(Arrays.asList("Pager", "Card", "Phone", "Email", "5", "Polish SMS", "English SMS", "1", "2", "3", "4", "5",
                "6", "7", "8", "9", "Delete", "0", "Pause", "Save SMS", "Close"), PosSession.texts(keys));
        PosSession.idle();
        PosSession.snapshot(pager.requireDialog(), "terminal-summary-pager-phone");
        // the Close shown closes the dialog; held, the order is stored with its pager number
        View close = keys.findViewById(R.id.close_button);
        assertTrue(close.isShown());
        close.performClick();
        PosSession.idle();
        assertFalse(pager.isAdded());
        PosSession.hold(order);
        PosSession.waitFor(() -> PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE id = ? AND pager_no = 12", orderId) == 1);

        // pushed, then Open orders › its details › Call pager: the stand-in's pager system has the call (it said "The
        // pager could not be called.")
        runSyncService();
        PosSession.waitFor(() -> session.backend.getStore().row("orders", orderId) != null);
        order.findViewById(R.id.button_previous_orders).performClick();
        OpenOrdersActivity open = PosSession.next(order, OpenOrdersActivity.class);
        PosSession.waitFor(() -> PosSession.texts(open.getWindow().getDecorView()).contains("Tomato soup"));
        views(open.getWindow().getDecorView(), OpenOrderView.class).stream()
                .filter(v -> PosSession.texts(v).contains("Tomato soup")).findFirst().get().buttonMore.performClick();
        OpenOrdersDetailsActivity details = PaymentScreenTest.nextForResult(open, OpenOrdersDetailsActivity.class);
        PosSession.waitFor(() -> views(details.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(v -> v.isShown() && "Call pager".equals(v.getText().toString())));
        views(details.getWindow().getDecorView(), TextView.class).stream()
                .filter(v -> v.isShown() && "Call pager".equals(v.getText().toString())).findFirst().get().performClick();
        PosSession.waitFor(() -> "The pager was called.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, session.backend.getStore().pagerCalls().size());
        assertEquals(orderId, session.backend.getStore().pagerCalls().get(0).get("order_id").getAsString());
        PosSession.snapshot(details, "terminal-open-order-pager-called");
    }

    @Test
    public void discountsDialogShowsWhole() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        PosSession.addItem(order, "Tomato soup");
        tapSummaryButton(order, ButtonType.client); // a discount needs a cashier: this button signs her in
        assertTrue(PosSession.unlock(order, "1234").isFinishing());
        tapSummaryButton(order, ButtonType.discounts);
        DialogFragment discounts = (DialogFragment) order.getSupportFragmentManager().findFragmentByTag(DiscountsDialogFragment.class.getSimpleName());
        ListView list = discounts.requireView().findViewById(R.id.list_discounts);
        PosSession.waitFor(() -> list.getChildCount() == 1);
        PosSession.snapshot(discounts.requireDialog(), "terminal-summary-discounts");
        // whole: its last row shows in full (the window was 225 px high, the rows cut)
        View close = discounts.requireView().findViewById(R.id.close_button);
        Rect shown = new Rect();
        assertTrue(close.getGlobalVisibleRect(shown) && shown.height() == close.getHeight());
        // the seed's global discount is listed; a tap on its row takes 5% off the 12.00 soup
        assertEquals("Order 5% off", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        PaymentScreenTest.touch(list);
        PosSession.waitFor(() -> "11.40 PLN".equals(((TextView) order.findViewById(R.id.final_price)).getText().toString()));
        PosSession.snapshot(discounts.requireDialog(), "terminal-summary-discount-applied");
    }
}
