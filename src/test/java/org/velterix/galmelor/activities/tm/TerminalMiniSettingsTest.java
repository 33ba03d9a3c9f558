package org.velterix.galmelor.activities.tm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TableLayout;
import android.widget.TextView;


import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.printer.PrinterService;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.SettingsDevicesTest;
import org.velterix.galmelor.activities.SettingsHistoryTest;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuMenuTest;
import org.velterix.galmelor.fragments.settings.history.OrderHistoryDetailsFragment;
import org.velterix.galmelor.fragments.settings.other.CashReportSettingsFragment;
import org.velterix.galmelor.fragments.settings.history.OrderHistoryListFragment;
import org.velterix.galmelor.testing.PosSession;

import standin.printer.StandInPrinter;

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
    private StandInPrinter printer;
    private ServiceController<PrinterService> printerService;

    @Before
    public void setUp() throws Exception {
        session = new PosSession();
        session.startProviders();
    }

    @After
    public void tearDown() {
        if (printerService != null) {
            printerService.destroy();
        }
        if (printer != null) {
            printer.close();
        }
        session.stop();
    }

    @Test
    public void paidOrderLineIsRefundedFromItsDetails() throws Exception {
        LoginActivity login = session.signIn();
        login.findViewById(R.id.button_tm).performClick();
        TMMainActivity tm = PosSession.next(login, TMMainActivity.class);
        TerminalMiniTest.addTwoItems(tm);
        String paid = TerminalMiniTest.cashPaid(tm).toString();

        // settings, order history: the paid order's details, its two lines
        SettingsActivity settings = TerminalMiniTest.settings(tm);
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
        assertTrue(PosSession.texts(lines).containsAll(List.of("Tomato soup", "Lemonade")));
        // each total label beside its amount
        TextView labels = settings.findViewById(R.id.order_dialog_summarize_payment_change_label);
        TextView amounts = settings.findViewById(R.id.order_dialog_summarize_payment_change_value);
        int[] label = new int[2], value = new int[2];
        labels.getLocationInWindow(label);
        amounts.getLocationInWindow(value);
        assertTrue(label[1] == value[1] && label[0] < value[0]);

        // the lemonade's line picked, refunded
        lines.getChildAt(1).findViewById(R.id.order_history_item).performClick();
        EmenuMenuTest.assertReads(lines.getChildAt(1).findViewById(R.id.order_history_item), R.id.order_history_item_name, R.id.order_history_item_price_sum);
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

    /**
     * Two sales on the terminal mini, the till printer fiscal: the first one's receipt printed on it, the second one's
     * print job never run; then the history's search and filters ({@link SettingsHistoryTest#searchAndFilters}).
     */
    @Test
    public void historySearchAndFiltersOpenAndClose() throws Exception {
        printer = SettingsDevicesTest.standInPrinter(StandInPrinter.Kind.POSNET, Printer.Protocol.POSNET.getNetworkPort());
        SettingsHistoryTest.pushed(session, SettingsHistoryTest.till(Mode.FISCAL));
        LoginActivity login = session.signIn();
        login.findViewById(R.id.button_tm).performClick();
        TMMainActivity tm = PosSession.next(login, TMMainActivity.class);
        session.runSyncService();
        TerminalMiniTest.addTwoItems(tm);
        TerminalMiniTest.cashPaid(tm);
        printerService = SettingsHistoryTest.printJobs(session, printerService);
        TerminalMiniTest.addTwoItems(tm);
        TerminalMiniTest.cashPaid(tm);
        SettingsHistoryTest.searchAndFilters(session, TerminalMiniTest.settings(tm), "tm-settings-history");
    }
}
