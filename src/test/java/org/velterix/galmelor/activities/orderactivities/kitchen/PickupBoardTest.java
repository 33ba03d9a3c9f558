package org.velterix.galmelor.activities.orderactivities.kitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.sync.SyncService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.SettingsDevicesTest;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.enums.ButtonType;
import org.velterix.galmelor.fragments.dialogs.RecentOrdersStatusDialogFragment;
import org.velterix.galmelor.testing.PosSession;
import org.velterix.galmelor.views.OpenOrderView;

/**
 * The pickup board (KitchenActivity with the pickup service type, the pickup role's default
 * module) on its own device: an order of two items sent to the kitchen on the terminal's order
 * screen (status "in progress", held, which gives it its short number) goes to the back-end
 * with the terminal's sync and waits on the board, by its short number, after the board's sign-in; when the kitchen completes its items it moves to the ready
 * side, and once taken it leaves the board.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickupBoardTest {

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

    private static String page(WebView web) {
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static View withTag(View view, Object tag) {
        if (tag.equals(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Settings › Other › Open orders, opened and left as it is (its spinners store their first choices). */
    public static SettingsActivity openOrdersSettings(ComposeOrderActivity terminal) {
        SettingsActivity settings = SettingsDevicesTest.fling(terminal);
        settings.findViewById(R.id.button_settings_other).performClick();
        PosSession.idle();
        settings.findViewById(R.id.button_open_orders).performClick();
        PosSession.idle();
        return settings;
    }

    /** A second order, Lemonade, held "in progress" as the first; its id once the back-end has it. */
    private String holdSecond(ComposeOrderActivity terminal) throws Exception {
        PosSession.addItem(terminal, "Lemonade");
        String id = terminal.getCurrentOrder().getId().toString();
        withTag(terminal.getWindow().getDecorView(), ButtonType.progress_status).performClick();
        PosSession.idle();
        RecentOrdersStatusDialogFragment status = (RecentOrdersStatusDialogFragment) terminal.getSupportFragmentManager()
                .findFragmentByTag(RecentOrdersStatusDialogFragment.class.getSimpleName());
        for (int i = 0; i < status.list.getCount(); i++) {
            if (status.list.getItemAtPosition(i) == ProgressStatus.in_progress) {
                shadowOf(status.list).performItemClick(i);
            }
        }
        PosSession.idle();
        PosSession.hold(terminal);
        PosSession.waitFor(() -> session.backend.getStore().row("orders", id) != null);
        return id;
    }

    /** The short numbers on the held orders' cards (the order screen's Open orders). */
    public static List<String> shortNosOnCards(ComposeOrderActivity terminal, int cards) throws Exception {
        terminal.findViewById(R.id.button_previous_orders).performClick();
        OpenOrdersActivity open = PosSession.next(terminal, OpenOrdersActivity.class);
        List<String> shortNos = new ArrayList<>();
        PosSession.waitFor(() -> {
            shortNos.clear();
            return cards(open.getWindow().getDecorView(), shortNos).size() >= cards;
        });
        PosSession.snapshot(open, "open-orders-short-numbers");
        open.finish();
        Collections.sort(shortNos);
        return shortNos;
    }

    private static List<String> cards(View view, List<String> shortNos) {
        if (view instanceof OpenOrderView && view.isShown()) {
            shortNos.add(((OpenOrderView) view).orderShortNo.getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cards(((ViewGroup) view).getChildAt(i), shortNos);
            }
        }
        return shortNos;
    }

    @Test
    public void anOrderSentToTheKitchenWaitsIsReadyWhenCompletedAndLeavesWhenTaken() throws Exception {
        // the terminal: two items, the order's status set to "in progress" (to the kitchen), held
        // after the cashier's PIN, which gives it its short number; its running sync pushes it
        ComposeOrderActivity terminal = PosSession.openTerminal(session.signIn());
        Intent started;
        do {
            started = shadowOf(session.app).getNextStartedService();
            assertNotNull("the order screen started no sync service", started);
        } while (!SyncService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(SyncService.class, started).create().get().onStartCommand(started, 0, 1);
        openOrdersSettings(terminal).finish();
        PosSession.tapItem(terminal, 0, "Tomato soup");
        PosSession.tapItem(terminal, 0, "Lemonade");
        PosSession.waitFor(() -> terminal.getCurrentOrder().getOrderItems(true).size() == 2);
        withTag(terminal.getWindow().getDecorView(), ButtonType.progress_status).performClick();
        PosSession.idle();
        RecentOrdersStatusDialogFragment status = (RecentOrdersStatusDialogFragment) terminal.getSupportFragmentManager()
                .findFragmentByTag(RecentOrdersStatusDialogFragment.class.getSimpleName());
        PosSession.snapshot(status.requireDialog(), "terminal-progress-status");
        List<String> marked = new ArrayList<>(); // the steps whose mark shows: the order's current one
        for (int i = 0; i < status.list.getChildCount(); i++) {
            ImageView mark = status.list.getChildAt(i).findViewById(R.id.checked);
            if (mark.isShown() && mark.getDrawable() != null) marked.addAll(PosSession.texts(status.list.getChildAt(i)));
        }
        assertEquals(List.of("Created"), marked);
        for (int i = 0; i < status.list.getCount(); i++) {
            if (status.list.getItemAtPosition(i) == ProgressStatus.in_progress) {
                shadowOf(status.list).performItemClick(i);
            }
        }
        PosSession.idle();
        Order sent = terminal.getCurrentOrder();
        String orderId = sent.getId().toString();
        JSONArray itemIds = new JSONArray();
        for (OrderItem item : sent.getOrderItems(true)) {
            itemIds.put(item.getId().toString());
        }
        terminal.findViewById(R.id.button_hold).performClick();
        assertTrue(PosSession.unlock(terminal, "1234").isFinishing());
        int shortNo = sent.getSecondaryOrderNo();
        assertEquals(1, shortNo);
        PosSession.waitFor(() -> session.backend.getStore().row("order_items", itemIds.optString(1)) != null
                && "in_progress".equals(session.backend.getStore().row("order_items", itemIds.optString(1)).get("progress_status").getAsString()));
        String secondId = holdSecond(terminal);
        assertEquals(List.of("1", "2"), shortNosOnCards(terminal, 2));

        // the pickup board's own device
        session.otherDevice();
        LoginActivity login = session.signInWithModule("pickup@example.com", "secret123");
        KitchenActivity board = PosSession.next(login, KitchenActivity.class);
        WebView web = board.findViewById(R.id.webview);
        PosSession.waitFor(() -> page(web).contains("waiting_text order\" data-id=\"" + orderId + "\">" + shortNo + "</div>"));
        PosSession.waitFor(() -> page(web).contains("waiting_text order\" data-id=\"" + secondId + "\">2</div>"));
        PosSession.snapshot(board, "pickup-waiting");

        // the kitchen completes both items: its page calls the Android bridge (Robolectric runs no
        // page script, so the bridge method is called as the page would)
        board.webInterface.actionOrderItem(itemIds.toString(), "completed", "completed");
        PosSession.waitFor(() -> page(web).contains("ready_text order\" data-id=\"" + orderId + "\">" + shortNo + "</div>"));
        Order order = new Order(UUID.fromString(orderId));
        order.refresh();
        assertEquals(ProgressStatus.completed, order.getProgressStatus());

        // handed over: taken, the order leaves the board
        board.webInterface.actionOrderItem(itemIds.toString(), "taken", "taken");
        PosSession.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("removeOrderById('" + orderId + "'")
                || !page(web).contains(orderId));
        order.refresh();
        assertEquals(ProgressStatus.taken, order.getProgressStatus());
        PosSession.snapshot(board, "pickup-board");
    }
}
