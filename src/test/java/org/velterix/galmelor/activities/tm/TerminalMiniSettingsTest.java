package org.velterix.galmelor.activities.tm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.PaymentActivity;
import org.velterix.galmelor.fragments.settings.history.OrderHistoryDetailsFragment;
import org.velterix.galmelor.fragments.settings.other.CashReportSettingsFragment;
import org.velterix.galmelor.fragments.settings.history.OrderHistoryListFragment;
import org.velterix.galmelor.testing.PosSession;

/**
 * The terminal mini's settings (its top-left button): a sale paid in cash is found in the order history, its
 * details show its lines in the terminal mini's skin, and one line is refunded from there. The Other page lists each of
 * its entries once; Cash reports opens the cash report settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TerminalMiniSettingsTest {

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
    public void paidOrderLineIsRefundedFromItsDetails() throws Exception {
        LoginActivity login = session.signIn();
        login.findViewById(R.id.button_tm).performClick();
        TMMainActivity tm = PosSession.next(login, TMMainActivity.class);
        drink(tm, "Orange juice");
        drink(tm, "Still water");
        TerminalMiniTest.tab(tm, 1);
        View bill = tm.getTmMainFragment().getTmOrderFragment().requireView();
        bill.findViewById(R.id.btn_pay).performClick();
        PosSession.idle();
        PosSession.unlock(tm, "1234");
        bill.findViewById(R.id.btn_pay).performClick();
        PosSession.idle();
        TerminalMiniTest.ActivityForResult<PaymentActivity> payment = new TerminalMiniTest.ActivityForResult<>(tm, PaymentActivity.class);
        ((EditText) payment.screen.findViewById(R.id.edit_cash)).setText("50");
        payment.screen.findViewById(R.id.button_pay).performClick();
        PosSession.idle();
        shadowOf(tm).receiveResult(payment.intent, shadowOf(payment.screen).getResultCode(), shadowOf(payment.screen).getResultIntent());
        PosSession.idle();
        String paid = PBLDbUtils.getIds("SELECT id FROM orders WHERE status = ?", Status.paid.name()).get(0).toString();

        // settings, order history: the paid order's details, its two lines
        tm.findViewById(R.id.navigation_action_button).performClick();
        PosSession.idle();
        SettingsActivity settings = new TerminalMiniTest.ActivityForResult<>(tm, SettingsActivity.class).screen;
        settings.findViewById(R.id.button_history).performClick();
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof OrderHistoryListFragment);
        ExpandableListView list = settings.findViewById(R.id.list_view);
        PosSession.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        list.expandGroup(0);
        PosSession.idle();
        PosSession.snapshot(settings, "tm-settings-history");
        shadowOf(list).performItemClick(1);
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof OrderHistoryDetailsFragment);
        PosSession.waitFor(() -> ((TableLayout) settings.findViewById(R.id.order_dialog_history_table_layout)).getChildCount() == 2);
        TableLayout lines = settings.findViewById(R.id.order_dialog_history_table_layout);
        PosSession.snapshot(((ViewGroup) ((ViewGroup) settings.getCurrentSettingsFragment().getView()).getChildAt(0)).getChildAt(0), "tm-settings-history-details");
        assertTrue(PosSession.texts(lines).containsAll(List.of("Orange juice", "Still water")));
        // each total label beside its amount
        TextView labels = settings.findViewById(R.id.order_dialog_summarize_payment_change_label);
        TextView amounts = settings.findViewById(R.id.order_dialog_summarize_payment_change_value);
        int[] label = new int[2], value = new int[2];
        labels.getLocationInWindow(label);
        amounts.getLocationInWindow(value);
        assertTrue(label[1] == value[1] && label[0] < value[0]);

        // the still water's line picked, refunded
        lines.getChildAt(1).findViewById(R.id.order_history_item).performClick();
        settings.findViewById(R.id.order_dialog_refund_button).performClick();
        PosSession.waitFor(() -> settings.findViewById(R.id.button_confirm_refund).isShown());
        PosSession.snapshot(((ViewGroup) ((ViewGroup) settings.getCurrentSettingsFragment().getView()).getChildAt(0)).getChildAt(0), "tm-settings-history-refund-confirm");
        settings.findViewById(R.id.button_confirm_refund).performClick();
        PosSession.waitFor(() -> PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE status = ?", Status.refunded.name()) == 1);
        String refund = PBLDbUtils.getIds("SELECT id FROM orders WHERE status = ?", Status.refunded.name()).get(0).toString();
        assertEquals(1, PBLDbUtils.count("SELECT COUNT(*) FROM order_items WHERE order_id = ?", refund));
        assertEquals(1, PBLDbUtils.count("SELECT COUNT(*) FROM order_items WHERE order_id = ? AND refunded_to_order_item_id IS NOT NULL", paid));

        // Other: each entry once, in the words of the order screen's skin
        settings.findViewById(R.id.button_settings_other).performClick();
        PosSession.idle();
        PosSession.snapshot(settings, "tm-settings-other");
        assertEquals(List.of("Devices", "Open orders", "Online orders", "Cash reports", "Other settings", "Rooms", "Sync on", "Change menu", "Back", "Exit"),
                PosSession.texts(settings.getCurrentSettingsFragment().requireView()));
        settings.findViewById(R.id.button_cash_reports).performClick();
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof CashReportSettingsFragment);
    }

    /** The menu tab, the Drinks category: the item of that name. */
    private static void drink(TMMainActivity tm, String name) throws Exception {
        TerminalMiniTest.tab(tm, 2);
        RecyclerView categories = tm.getTmMainFragment().getTmMenuFragment().requireView().findViewById(R.id.recycler);
        PosSession.waitFor(() -> categories.getAdapter().getItemCount() > 1);
        categories.getLayoutManager().findViewByPosition(1).performClick();
        PosSession.idle();
        RecyclerView items = tm.getTmMainFragment().getTmMenuItemsFragment().requireView().findViewById(R.id.recycler);
        PosSession.waitFor(() -> PosSession.texts(items).contains(name));
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView tile = items.getChildAt(i).findViewById(R.id.name);
            if (tile != null && name.contentEquals(tile.getText())) {
                items.getChildAt(i).performClick();
            }
        }
        PosSession.idle();
    }
}
