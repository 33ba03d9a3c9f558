package org.velterix.galmelor.activities.orderactivities.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.terminal.users.CurrentUserWorkFragment;
import org.velterix.galmelor.fragments.terminal.users.OrderTransferFragment;
import org.velterix.galmelor.fragments.terminal.users.UsersWorkFragment;
import org.velterix.galmelor.testing.PosSession;
import org.velterix.galmelor.views.OpenOrderView;
import org.welroria.generated.WorkTimeTableWelroRia;

/** The order screen's users popup: the users' work time, the current cashier's own work and the order transfer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsersPopupTest {

    private static final String VIC = "2c3d4e5f-0001-4b6c-9d7e-8f9a0b1c2d31";
    private static final String OLGA = "6f1c2a40-3b1e-4c55-9a51-0c7d2f5e8a01";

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

    /**
     * Vic starts other work (an owner's PIN allows it; a wrong PIN is refused) and Olga starts as
     * cashier; Olga ends her work from her own page (the avatar), Vic from his cell. Each start and
     * stop is a work_times row that the sync pushes to the back-end.
     */
    @Test
    public void usersStartAndStopWork() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        session.runSyncService();

        UsersPopupActivity users = openUsers(order);
        cell(users, "Vic Van").findViewById(R.id.button_toggle_other).performClick();
        LockPatternActivity lock = PosSession.unlock(users, "0000");
        assertFalse(lock.isFinishing());
        assertEquals(users.getString(R.string.pattern_no_users_permited), ShadowToast.getTextOfLatestToast());
        assertTrue(PosSession.enterPin(users, lock, "1234"));
        assertEquals(1, openWork(VIC, "other"));

        users = openUsers(order);
        PosSession.snapshot(users, "users-work-grid");
        cell(users, "Olga Owner").findViewById(R.id.button_toggle_cashier).performClick();
        PosSession.unlock(users, "1234");
        assertEquals(1, openWork(OLGA, "cashier"));
        assertEquals("Olga Owner", ((TextView) order.findViewById(R.id.user_cashier_text)).getText().toString());

        // Olga's own page: her running work; Logout ends it (her PIN) and she is no cashier any more
        users = openUsers(order);
        UsersPopupActivity popup = users;
        assertEquals(View.VISIBLE, users.getCurrentUserLayout().getVisibility());
        users.findViewById(R.id.current_user).performClick();
        PosSession.idle();
        CurrentUserWorkFragment own = (CurrentUserWorkFragment) users.getCurrentFragment();
        assertEquals("Olga Owner", ((TextView) own.requireView().findViewById(R.id.user_name)).getText().toString());
        PosSession.snapshot(users, "users-current-user-work");
        own.requireView().findViewById(R.id.btn_logout).performClick();
        PosSession.unlock(users, "1234");
        assertEquals(0, openWork(OLGA, "cashier"));
        // a users load begun before (the popup's, or a screen's on a synced users change) may still
        // bring her back as cashier; the next load, after the sync brings her ended work, clears her
        PosSession.waitFor(() -> session.app.getCurrentCashier() == null);
        PosSession.waitFor(() -> popup.getCurrentFragment() instanceof UsersWorkFragment);

        // Vic's cell now offers Stop; it ends his work
        TextView stop = cell(users, "Vic Van").findViewById(R.id.button_toggle_other);
        assertEquals(users.getString(R.string.user_stop).toUpperCase(), stop.getText().toString());
        stop.performClick();
        PosSession.unlock(users, "1234");
        assertEquals(0, openWork(VIC, "other"));
        // the sync pushes both ended work times to the back-end
        List<WorkTime> worked = WorkTimeTableWelroRia.get("active=1", null);
        assertEquals(2, worked.size());
        for (WorkTime workTime : worked) {
            PosSession.waitFor(() -> {
                JsonObject row = session.backend.getStore().row("work_times", workTime.getId().toString());
                return row != null && row.has("ends_at") && !row.get("ends_at").isJsonNull();
            });
        }
    }

    /** Vic ends his other work while Olga is the cashier: she stays the cashier. */
    @Test
    public void otherUserStopsWorkKeepsCashier() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        session.runSyncService();
        UsersPopupActivity users = openUsers(order);
        cell(users, "Olga Owner").findViewById(R.id.button_toggle_cashier).performClick();
        PosSession.unlock(users, "1234");
        users = openUsers(order);
        cell(users, "Vic Van").findViewById(R.id.button_toggle_other).performClick();
        PosSession.unlock(users, "1234");
        users = openUsers(order);
        cell(users, "Vic Van").findViewById(R.id.button_toggle_other).performClick();
        PosSession.unlock(users, "1234");
        assertEquals(0, openWork(VIC, "other"));
        assertEquals(OLGA, String.valueOf(session.app.getCurrentCashier().getId()));
    }

    /**
     * Olga holds two orders, numbered 1 and 2 on the open orders' cards and the transfer tab; while a held
     * order is open on the order screen the transfer tab
     * refuses; then one of her orders, chosen on the transfer tab, goes to Vic: the stored order is
     * his, its count moves from her row to his, and the sync pushes it.
     */
    @Test
    public void orderTransferredToAnotherCashier() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        session.runSyncService();
        PosSession.addItem(order, "Tomato soup");
        order.findViewById(R.id.button_hold).performClick();
        PosSession.unlock(order, "1234");
        PosSession.addItem(order, "Lemonade");
        order.findViewById(R.id.button_hold).performClick();
        PosSession.waitFor(() -> PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE user_id = ? AND active = 1", OLGA) == 2);

        // a held order reopened on the order screen: the transfer tab is refused with the app's message
        order.findViewById(R.id.button_previous_orders).performClick();
        OpenOrdersActivity open = PosSession.next(order, OpenOrdersActivity.class);
        List<OpenOrderView> rows = new ArrayList<>();
        PosSession.waitFor(() -> !views(open.getWindow().getDecorView(), OpenOrderView.class, rows).isEmpty());
        // each held order has its own number on its card (terminal 1: orders 1 and 2)
        assertEquals(Set.of("1 1", "1 2"), rows.stream().map(row -> row.orderTransactionId.getText().toString()).collect(Collectors.toSet()));
        PosSession.snapshot(open, "open-orders-cards");
        rows.get(0).containerInfo.performClick();
        PosSession.idle();
        shadowOf(order).receiveResult(open.getIntent(), shadowOf(open).getResultCode(), shadowOf(open).getResultIntent());
        PosSession.waitFor(() -> order.getCurrentOrder().getOrderItems(true).size() == 1);
        UsersPopupActivity users = openUsers(order);
        shadowOf(users.getFiltersListView()).performItemClick(1);
        PosSession.idle();
        assertEquals(users.getString(R.string.bistro_toast_order_not_empty_transfer), ShadowToast.getTextOfLatestToast());
        assertTrue(users.getCurrentFragment() instanceof UsersWorkFragment);
        users.finish();
        PosSession.hold(order);

        users = openUsers(order);
        shadowOf(users.getFiltersListView()).performItemClick(1);
        PosSession.idle();
        OrderTransferFragment transfer = (OrderTransferFragment) users.getCurrentFragment();
        RecyclerView orders = transfer.requireView().findViewById(R.id.orders);
        PosSession.waitFor(() -> orders.getAdapter().getItemCount() == 2);
        PosSession.snapshot(users, "users-transfer");
        assertTrue(PosSession.texts(orders).containsAll(List.of("Order #1 1", "Order #1 2")));
        String moved = transfer.getOrders().get(0).getId().toString();
        orders.getLayoutManager().findViewByPosition(0).performClick();
        ListView people = transfer.requireView().findViewById(R.id.users);
        int vic = -1;
        for (int i = 0; i < people.getCount(); i++) {
            if ("Vic Van".equals(((User) people.getItemAtPosition(i)).getFullNameOrEmail())) {
                vic = i;
            }
        }
        shadowOf(people).performItemClick(vic);
        PosSession.idle();
        assertEquals(users.getResources().getQuantityString(R.plurals.users_orders_takeover, 1), ShadowToast.getTextOfLatestToast());
        PosSession.waitFor(() -> orders.getAdapter().getItemCount() == 1);
        assertEquals(1, PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE id = ? AND user_id = ? AND cashier_id = ?", moved, VIC, VIC));
        assertEquals(Integer.valueOf(1), transfer.getUsersAdapter().getOrdersPerUser().get(UUID.fromString(VIC)));
        PosSession.waitFor(() -> {
            JsonObject row = session.backend.getStore().row("orders", moved);
            return row != null && VIC.equals(row.get("user_id").getAsString());
        });
    }

    private static <T extends View> List<T> views(View root, Class<T> cls, List<T> found) {
        if (cls.isInstance(root) && root.isShown()) {
            found.add(cls.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), cls, found);
            }
        }
        return found;
    }

    private static UsersPopupActivity openUsers(ComposeOrderActivity order) throws Exception {
        order.findViewById(R.id.user_id).performClick();
        UsersPopupActivity users = PosSession.next(order, UsersPopupActivity.class);
        RecyclerView grid = users.findViewById(R.id.users);
        PosSession.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        return users;
    }

    /** The users grid's cell of that user, scrolled into view. */
    private static View cell(UsersPopupActivity users, String name) {
        RecyclerView grid = users.findViewById(R.id.users);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            PosSession.idle();
            View cell = grid.getLayoutManager().findViewByPosition(i);
            if (name.equals(((TextView) cell.findViewById(R.id.user_name)).getText().toString())) {
                return cell;
            }
        }
        throw new AssertionError("no cell of " + name);
    }

    private static long openWork(String userId, String type) {
        return PBLDbUtils.count("SELECT COUNT(*) FROM work_times WHERE user_id = ? AND type = ? AND ends_at IS NULL AND active = 1",
                userId, type);
    }
}
