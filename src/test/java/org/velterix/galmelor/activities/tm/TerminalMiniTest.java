package org.velterix.galmelor.activities.tm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.Order;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.welroria.generated.OrderItemTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.testing.PosSession;

/**
 * The terminal mini from the module screen's Tm: two items from a category go on the bill; Hold
 * asks for the cashier's PIN (a wrong one is refused) and stores the order, which the open orders
 * screen then lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TerminalMiniTest {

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
    public void orderOfTwoItemsIsHeld() throws Exception {
        LoginActivity login = session.signIn();
        login.findViewById(R.id.button_tm).performClick();
        TMMainActivity tm = PosSession.next(login, TMMainActivity.class);
        PosSession.snapshot(tm, "tm-main");
        tab(tm, 2);
        PosSession.idle();
        RecyclerView categories = tm.getTmMainFragment().getTmMenuFragment().requireView().findViewById(R.id.recycler);
        PosSession.waitFor(() -> categories.getAdapter().getItemCount() > 0);
        PosSession.snapshot(tm, "tm-menu");
        categories.getLayoutManager().findViewByPosition(0).performClick();
        PosSession.idle();
        RecyclerView items = tm.getTmMainFragment().getTmMenuItemsFragment().requireView().findViewById(R.id.recycler);
        PosSession.waitFor(() -> items.getAdapter().getItemCount() > 1);
        PosSession.snapshot(tm, "tm-items");
        items.getLayoutManager().findViewByPosition(1).performClick();
        PosSession.idle();
        items.getLayoutManager().findViewByPosition(2).performClick();
        PosSession.idle();
        assertEquals(2, tm.getCurrentOrder().getOrderItems().size());

        tab(tm, 1);
        PosSession.idle();
        View bill = tm.getTmMainFragment().getTmOrderFragment().requireView();
        PosSession.snapshot(tm, "tm-bill");
        bill.findViewById(R.id.btn_hold).performClick();
        PosSession.idle();
        Order order = tm.getCurrentOrder();
        LockPatternActivity lock = PosSession.unlock(tm, "9999");
        assertEquals(tm.getString(R.string.pattern_no_users_permited), ShadowToast.getTextOfLatestToast());
        assertTrue(PosSession.enterPin(tm, lock, "1234"));
        PosSession.waitFor(() -> held(order) != null);
        assertEquals(2, OrderItemTableWelroRia.countOf("order_id='" + order.getId() + "'"));
        assertNotSame(order, tm.getCurrentOrder());

        tm.getTmMainFragment().getTmOrderFragment().requireView().findViewById(R.id.btn_open_orders).performClick();
        TMOpenOrdersActivity openOrders = PosSession.next(tm, TMOpenOrdersActivity.class);
        RecyclerView list = openOrders.findViewById(R.id.recycler);
        PosSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        PosSession.snapshot(openOrders, "tm-open-orders");
    }

    /** A tap on the pager's tab: 1 the bill, 2 the menu. */
    public static void tab(TMMainActivity tm, int position) {
        ((TabLayout) tm.findViewById(R.id.tabs)).getTabAt(position).select();
        PosSession.idle();
    }

    private static Order held(Order order) {
        List<Order> rows = OrderTableWelroRia.get("id='" + order.getId() + "'", null, 0, 0);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
