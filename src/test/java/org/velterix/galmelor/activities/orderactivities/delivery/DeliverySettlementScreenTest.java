package org.velterix.galmelor.activities.orderactivities.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.utils.PBLStringUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.adapters.deliverysettlement.DeliverySettlementAdapter;
import org.velterix.galmelor.fragments.deliverysettlement.CurrentDeliveryListFragment;
import org.velterix.galmelor.fragments.deliverysettlement.OnTheWayDeliveryListFragment;
import org.velterix.galmelor.fragments.deliverysettlement.SettledDeliveryListFragment;
import org.velterix.galmelor.testing.PosSession;

/**
 * The dispatcher's delivery screen (the role's default module): the driver's deliveries on the way
 * are listed under the driver, each is marked delivered after the dispatcher's PIN, and they move
 * to the settled list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeliverySettlementScreenTest {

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
     * The driver's open delivery, its two paid orders on the way and his last position, as the
     * driver's terminal pushes them to the back-end (push_table collections: table, attributes, rows).
     */
    private void pushDriversDelivery() throws Exception {
        push(readDriversDelivery());
    }

    private JsonObject readDriversDelivery() throws Exception {
        try (Reader reader = new InputStreamReader(getClass().getResourceAsStream("drivers-delivery.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private void push(JsonObject tables) {
        JsonArray collections = new JsonArray();
        for (String table : tables.keySet()) {
            for (JsonElement element : tables.getAsJsonArray(table)) {
                JsonObject source = element.getAsJsonObject();
                JsonArray attributes = new JsonArray();
                JsonArray values = new JsonArray();
                for (String column : source.keySet()) {
                    attributes.add(column);
                    values.add(source.get(column));
                }
                JsonObject data = new JsonObject();
                data.addProperty("key", source.get("id").getAsString());
                data.add("row", values);
                JsonArray rows = new JsonArray();
                rows.add(data);
                JsonObject collection = new JsonObject();
                collection.addProperty("table_name", table);
                collection.add("attributes", attributes);
                collection.add("data", rows);
                collections.add(collection);
            }
        }
        session.backend.getStore().push(collections);
    }

    private static View row(DeliverySettlementAdapter adapter, ExpandableListView list, int child) {
        return adapter.getChildView(0, child, false, null, list);
    }

    @Test
    public void aDriversDeliveriesAreListedAndSettled() throws Exception {
        pushDriversDelivery();
        LoginActivity login = session.signInWithModule("dispatch@example.com", "secret123");
        DeliverySettlementActivity screen = PosSession.next(login, DeliverySettlementActivity.class);

        // "On the way": the driver's open delivery with its two orders
        shadowOf(screen.getFiltersListView()).performItemClick(1);
        PosSession.idle();
        OnTheWayDeliveryListFragment onTheWay = (OnTheWayDeliveryListFragment) screen.getCurrentFragment();
        ExpandableListView list = onTheWay.requireView().findViewById(R.id.list_view);
        DeliverySettlementAdapter adapter = (DeliverySettlementAdapter) list.getExpandableListAdapter();
        PosSession.waitFor(() -> adapter.getGroupCount() == 1 && adapter.getChildrenCount(0) == 2);
        View header = adapter.getGroupView(0, true, null, list);
        assertTrue(((TextView) header.findViewById(R.id.cashier)).getText().toString().startsWith("Dave Driver"));
        // the driver's last reported position puts him in the drivers' row, by name beside his picture
        RecyclerView drivers = onTheWay.requireView().findViewById(R.id.list_drivers);
        PosSession.waitFor(() -> drivers.getAdapter().getItemCount() == 1);
        PosSession.snapshot(screen, "delivery-on-the-way");
        assertEquals("Dave Driver", ((TextView) drivers.getChildAt(0).findViewById(R.id.tv_image_driver)).getText().toString());

        // the first order delivered: no cashier signed in, so the dispatcher's PIN is asked
        Order first = (Order) adapter.getChild(0, 0);
        row(adapter, list, 0).findViewById(R.id.delivery_accept).performClick();
        Intent lockIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        LockPatternActivity lock = Robolectric.buildActivity(LockPatternActivity.class, lockIntent).setup().get();
        for (int i = 0; i < lock.usersListView.getCount(); i++) {
            if ("Dan".equals(((User) lock.usersListView.getItemAtPosition(i)).getName())) {
                shadowOf(lock.usersListView).performItemClick(i);
            }
        }
        // a wrong PIN is refused with the lock's own message
        assertFalse(PosSession.enterPin(screen, lock, "4321"));
        assertEquals(screen.getString(R.string.pattern_no_users_permited), ShadowToast.getTextOfLatestToast());
        assertTrue(PosSession.enterPin(screen, lock, "1234"));
        first.refresh();
        assertEquals(ProgressStatus.taken, first.getProgressStatus());

        // the second order the same way
        PosSession.idle();
        int second = ((Order) adapter.getChild(0, 0)).getId().equals(first.getId()) ? 1 : 0;
        Order secondOrder = (Order) adapter.getChild(0, second);
        row(adapter, list, second).findViewById(R.id.delivery_accept).performClick();
        danUnlocks(screen);
        secondOrder.refresh();
        assertEquals(ProgressStatus.taken, secondOrder.getProgressStatus());

        // "Settled": both orders under the driver's delivery
        shadowOf(screen.getFiltersListView()).performItemClick(2);
        PosSession.idle();
        SettledDeliveryListFragment settled = (SettledDeliveryListFragment) screen.getCurrentFragment();
        ExpandableListView settledList = settled.requireView().findViewById(R.id.list_view);
        DeliverySettlementAdapter settledAdapter = (DeliverySettlementAdapter) settledList.getExpandableListAdapter();
        PosSession.waitFor(() -> settledAdapter.getGroupCount() == 1 && settledAdapter.getChildrenCount(0) == 2);
        assertTrue(((TextView) settledAdapter.getGroupView(0, true, null, settledList).findViewById(R.id.cashier)).getText().toString().startsWith("Dave Driver"));
        PosSession.snapshot(screen, "delivery-settled");
    }

    /** Back from "On the way" to the settled list marks "Settled" in the filter bar again. */
    @Test
    public void backToSettledMarksSettled() throws Exception {
        LoginActivity login = session.signInWithModule("dispatch@example.com", "secret123");
        DeliverySettlementActivity screen = PosSession.next(login, DeliverySettlementActivity.class);
        shadowOf(screen.getFiltersListView()).performItemClick(2);
        PosSession.idle();
        shadowOf(screen.getFiltersListView()).performItemClick(1);
        PosSession.idle();
        screen.onBackPressed(); // the system back key
        PosSession.idle();
        assertTrue(screen.getCurrentFragment() instanceof SettledDeliveryListFragment);
        // the drawer is closed, so the rows are asked of the filter bar's adapter
        ListView filters = screen.getFiltersListView();
        assertTrue(filters.getAdapter().getView(2, null, filters).findViewById(R.id.cell_body).isSelected());
        assertFalse(filters.getAdapter().getView(1, null, filters).findViewById(R.id.cell_body).isSelected());
    }

    /** Picks Dan on the lock that the screen opened and types his PIN. */
    private static void danUnlocks(DeliverySettlementActivity screen) {
        LockPatternActivity lock = Robolectric.buildActivity(LockPatternActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        for (int i = 0; i < lock.usersListView.getCount(); i++) {
            if ("Dan".equals(((User) lock.usersListView.getItemAtPosition(i)).getName())) {
                shadowOf(lock.usersListView).performItemClick(i);
            }
        }
        assertTrue(PosSession.enterPin(screen, lock, "1234"));
    }

    @Test
    public void theNewListKeepsTheSelectedOrdersTotalWhenShownAgain() throws Exception {
        // the driver's two orders before anyone took them: paid and completed, no driver yet
        JsonObject tables = readDriversDelivery();
        tables.remove("deliveries");
        for (JsonElement element : tables.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            order.addProperty("progress_status", "completed");
            order.add("driver_id", JsonNull.INSTANCE);
            order.add("delivery_id", JsonNull.INSTANCE);
            order.add("driver_took_at", JsonNull.INSTANCE);
        }
        push(tables);
        LoginActivity login = session.signInWithModule("dispatch@example.com", "secret123");
        DeliverySettlementActivity screen = PosSession.next(login, DeliverySettlementActivity.class);
        PosSession.idle();
        CurrentDeliveryListFragment current = (CurrentDeliveryListFragment) screen.getCurrentFragment();
        ExpandableListView list = current.requireView().findViewById(R.id.list_view);
        DeliverySettlementAdapter adapter = (DeliverySettlementAdapter) list.getExpandableListAdapter();
        PosSession.waitFor(() -> adapter.getGroupCount() == 1 && adapter.getChildrenCount(0) == 2);

        // no cashier yet: the first tap asks for one, Dan signs in with his PIN
        row(adapter, list, 0).findViewById(R.id.delivery_accept).performClick();
        danUnlocks(screen);
        // both orders taken for the delivery: 32.00 + 14.00
        for (int child = 0; child < 2; child++) {
            row(adapter, list, child).findViewById(R.id.delivery_accept).performClick();
            PosSession.idle();
        }
        assertEquals(2, screen.getOrdersToDelivery().size());
        String total = PBLStringUtils.getMoneyString(46.0, screen.getApp());
        assertEquals(total, ((TextView) current.requireView().findViewById(R.id.price)).getText().toString());

        // the map (where more orders can be picked), then "New" again: the same two orders, the same total
        shadowOf(screen.getFiltersListView()).performItemClick(3);
        PosSession.idle();
        shadowOf(screen.getFiltersListView()).performItemClick(0);
        PosSession.idle();
        assertEquals(total, ((TextView) screen.getCurrentFragment().requireView().findViewById(R.id.price)).getText().toString());
    }
}
