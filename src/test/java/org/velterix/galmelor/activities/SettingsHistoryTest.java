package org.velterix.galmelor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderPrintEvent;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.printer.PrinterService;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivityTest;
import org.velterix.galmelor.activities.orderactivities.terminal.CustomizeOrderItemPopupActivity;
import org.velterix.galmelor.fragments.settings.cash.reports.CashReportCashierFragment;
import org.velterix.galmelor.fragments.settings.cash.reports.CashReportTabletFragment;
import org.velterix.galmelor.fragments.settings.history.OrderHistoryDetailsFragment;
import org.velterix.galmelor.fragments.settings.history.OrderHistoryListFragment;
import org.velterix.galmelor.fragments.terminal.orderItem.CustomizeOrderItemDiscountsFragment;
import org.velterix.galmelor.testing.PosSession;

import standin.backend.BackendStore;
import standin.printer.StandInPrinter;

/**
 * The order history section of the settings: an order paid in cash found in the list and refunded from its details, the
 * refund slip printed; the refunded orders offer no second refund, and the tablet's and the cashier's cash reports list
 * the refund. Three sales and a refund show four numbers, before the sync and after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class, qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsHistoryTest {

    private PosSession session;
    private StandInPrinter printer;
    private ServiceController<PrinterService> printerService;

    @Before
    public void setUp() throws Exception {
        session = new PosSession();
        session.startProviders();
        printer = SettingsDevicesTest.standInPrinter(StandInPrinter.Kind.POSNET, Printer.Protocol.POSNET.getNetworkPort());
        // the till's printer prints refund slips
        till = pushed(session, till(Mode.REFUND));
    }

    private Printer till;

    /** This terminal's (short id 1) till printer at the Posnet stand-in, in the given modes, selected. */
    public static Printer till(Mode... modes) {
        Printer till = new Printer("Till printer", null, DeviceConnectionType.net, Printer.Protocol.POSNET,
                UUID.fromString("b7e1c3d5-2f4a-4b6c-8d9e-0a1b2c3d4e13"), "1", null);
        till.setDeviceAddress("127.0.0.1");
        for (Mode mode : modes) {
            till.addSupportedMode(mode);
        }
        till.setSelected(true);
        return till;
    }

    /** The printer's settings, as this terminal pushed them before: the back-end hands them over with the sign-in's sync. */
    public static Printer pushed(PosSession session, Printer printer) throws Exception {
        printer.setDataForPersist(new Date());
        session.backend.getStore().push(JsonParser.parseString(
                "[" + PushableAbstractBean.objectToNestedJson("printers", printer) + "]").getAsJsonArray());
        return printer;
    }

    /** Android runs the printer service for the print jobs the app started (the other services started are passed over). */
    public static ServiceController<PrinterService> printJobs(PosSession session, ServiceController<PrinterService> service) {
        for (Intent started = shadowOf(session.app).getNextStartedService(); started != null;
             started = shadowOf(session.app).getNextStartedService()) {
            if (PrinterService.class.getName().equals(started.getComponent().getClassName())) {
                service = service == null ? Robolectric.buildService(PrinterService.class, started).create() : service.withIntent(started);
                service.startCommand(0, 1);
            }
        }
        return service;
    }

    @After
    public void tearDown() {
        if (printerService != null) {
            printerService.destroy();
        }
        printer.close();
        session.stop();
    }

    /** The whole details page: the content of its scroll view. */
    private static View page(SettingsActivity settings) {
        return ((ViewGroup) ((ViewGroup) settings.getCurrentSettingsFragment().getView()).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void paidOrderIsRefundedFromItsDetails() throws Exception {
        SettingsActivity settings = SettingsReportsTest.settingsAfterCashSale(session, "Tomato soup", "Lemonade");
        session.runSyncService();
        // the sale, numbered as it was paid, stored
        PosSession.waitFor(() -> PBLDbUtils.count("SELECT order_no FROM orders WHERE status = ?", Status.paid.name()) == 1);
        Order paid = new Order(PBLDbUtils.getIds("SELECT id FROM orders WHERE status = ?", Status.paid.name()).get(0));
        paid.refresh();

        settings.findViewById(R.id.button_history).performClick();
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof OrderHistoryListFragment);
        ExpandableListView list = settings.findViewById(R.id.list_view);
        PosSession.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        list.expandGroup(0);
        PosSession.idle();
        assertTrue(PosSession.texts(list).contains("1 1"));
        PosSession.snapshot(settings, "settings-history");
        shadowOf(list).performItemClick(1);
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof OrderHistoryDetailsFragment);
        PosSession.waitFor(() -> settings.findViewById(R.id.order_dialog_refund_button) != null);
        // the order's lines load after the page shows
        PosSession.waitFor(() -> ((ViewGroup) settings.findViewById(R.id.order_dialog_history_table_layout)).getChildCount() > 0);
        long refunded = PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE status = ?", Status.refunded.name());
        PosSession.snapshot(page(settings), "settings-history-details");
        // the summary: each amount (taxes, tax total, subtotal, discount, net, total) beside its own label
        TextView labels = settings.findViewById(R.id.order_dialog_summarize_payment_change_label);
        TextView amounts = settings.findViewById(R.id.order_dialog_summarize_payment_change_value);
        assertEquals(amounts.getText().toString().split("\n").length, labels.getText().toString().split("\n").length);
        int[] label = new int[2], value = new int[2];
        labels.getLocationInWindow(label);
        amounts.getLocationInWindow(value);
        assertTrue(label[1] == value[1] && label[0] < value[0]);

        // a line tapped is picked, tapped again let go (it threw: the row's click found no holder), so the whole order goes
        View line = ((ViewGroup) settings.findViewById(R.id.order_dialog_history_table_layout)).getChildAt(0);
        line.performClick();
        line.performClick();
        settings.findViewById(R.id.order_dialog_refund_button).performClick();
        PosSession.waitFor(() -> settings.findViewById(R.id.button_confirm_refund).isShown());
        PosSession.snapshot(page(settings), "settings-history-refund-confirm");
        settings.findViewById(R.id.button_confirm_refund).performClick();
        PosSession.idle();
        PosSession.waitFor(() -> PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE status = ?", Status.refunded.name()) == refunded + 1);
        assertTrue(settings.findViewById(R.id.button_history).isShown());

        // the refund order holds both lines, taken back: minus the paid total
        String refundId = PBLDbUtils.getIds("SELECT id FROM orders WHERE status = ?", Status.refunded.name()).get(0).toString();
        Order refund = new Order(UUID.fromString(refundId));
        refund.refresh();
        assertEquals(2, refund.getOrderItems(true).size());
        assertEquals(-paid.getGrossPriceTotal(), refund.getGrossPriceTotal(), 0.001);
        // the paid order's lines point at their refunds, and it is taken
        String paidId = paid.getId().toString();
        assertEquals(2, PBLDbUtils.count("SELECT COUNT(*) FROM order_items WHERE order_id = ? AND refunded_to_order_item_id IS NOT NULL", paidId));
        assertEquals(1, PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE id = ? AND progress_status = 'taken'", paidId));
        // pushed: the back-end has the refund with its lines
        List<UUID> refundLines = PBLDbUtils.getIds("SELECT id FROM order_items WHERE order_id = ?", refundId);
        PosSession.waitFor(() -> session.backend.getStore().row("orders", refundId) != null
                && refundLines.stream().allMatch(id -> session.backend.getStore().row("order_items", id.toString()) != null));

        // the printer service gets what the app started: the refund slip names both lines
        printerService = printJobs(session, printerService);
        PosSession.waitFor(() -> printer.receivedText().contains("Gross total"));
        String slip = printer.receivedText();
        assertTrue(slip, slip.contains("REFUND") && slip.contains("Tomato soup (Bowl)") && slip.contains("Lemonade (0.3 l)"));

        // both orders, the refunded sale and its refund, are listed; neither one's details offers a second refund:
        // Refund reads Refunded and takes no taps, Confirm refund stays hidden
        for (int position = 1; position <= 2; position++) {
            settings.findViewById(R.id.button_history).performClick();
            PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof OrderHistoryListFragment);
            ExpandableListView orders = settings.findViewById(R.id.list_view);
            PosSession.waitFor(() -> orders.getExpandableListAdapter() != null && orders.getExpandableListAdapter().getGroupCount() > 0
                    && orders.getExpandableListAdapter().getChildrenCount(0) == 2);
            orders.expandGroup(0);
            PosSession.idle();
            if (position == 1) {
                PosSession.snapshot(settings, "settings-history-refunded");
            }
            shadowOf(orders).performItemClick(position);
            PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof OrderHistoryDetailsFragment);
            PosSession.waitFor(() -> settings.findViewById(R.id.order_dialog_refund_button) != null
                    && !settings.findViewById(R.id.order_dialog_refund_button).isClickable());
            assertEquals(settings.getString(R.string.order_history_refunded),
                    ((Button) settings.findViewById(R.id.order_dialog_refund_button)).getText().toString());
            assertFalse(settings.findViewById(R.id.button_confirm_refund).isShown());
            PosSession.snapshot(page(settings), "settings-history-refunded-details-" + position);
        }

        // the tablet's cash report lists the refund, in cash, under Refunds
        settings.findViewById(R.id.button_settings_reports).performClick();
        PosSession.idle();
        settings.findViewById(R.id.button_reports_cash_tablet).performClick();
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof CashReportTabletFragment);
        String amount = PBLStringUtils.getMoneyString(refund.getGrossPriceTotal(), session.app, true);
        PosSession.waitFor(() -> PosSession.texts(settings.findViewById(R.id.report_refund_entries_layout)).containsAll(List.of("Cash:", amount, "(1)")));
        PosSession.snapshot(settings, "settings-tablet-report-refund");

        // Olga's cashier report, from her sale on: the sale under Cash, the refund under Refunds
        settings.findViewById(R.id.button_settings_reports).performClick();
        PosSession.idle();
        settings.findViewById(R.id.button_reports_cash_cashier).performClick();
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof CashReportCashierFragment);
        String sale = PBLStringUtils.getMoneyString(paid.getGrossPriceTotal(), session.app, true);
        PosSession.waitFor(() -> PosSession.texts(settings.findViewById(R.id.report_refund_entries_layout)).containsAll(List.of("Cash:", amount, "(1)")));
        assertEquals(List.of("Cash:", sale, "(1)"), PosSession.texts(settings.findViewById(R.id.report_cash_entries_layout)));
        PosSession.snapshot(settings, "settings-cashier-report-refund");
    }

    /** Settings › Order history, once it lists the orders asked for: each row's terminal and order number. */
    public static List<String> numbers(SettingsActivity settings, int orders) throws Exception {
        settings.findViewById(R.id.button_history).performClick();
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof OrderHistoryListFragment);
        ExpandableListView list = settings.findViewById(R.id.list_view);
        PosSession.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0
                && list.getExpandableListAdapter().getChildrenCount(0) == orders);
        list.expandGroup(0);
        PosSession.idle();
        return PosSession.texts(list).stream().filter(text -> text.matches("1 -?\\d+")).collect(Collectors.toList());
    }

    /**
     * Three cash sales, then one of them refunded from its details before the sync ran: each sale is numbered as it is
     * paid and the refund gets its own number, four in the history, the same after the sync has pushed them.
     */
    @Test
    public void threeSalesAndARefundHaveFourNumbers() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        SettingsReportsTest.cashSale(order, "Tomato soup");
        SettingsReportsTest.cashSale(order, "Lemonade");
        SettingsReportsTest.cashSale(order, "Tomato soup", "Lemonade");
        SettingsActivity settings = SettingsDevicesTest.fling(order);
        List<String> sales = numbers(settings, 3);
        assertEquals(3, new HashSet<>(sales).size());
        assertFalse(sales.contains("1 -1"));

        shadowOf((ExpandableListView) settings.findViewById(R.id.list_view)).performItemClick(1);
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof OrderHistoryDetailsFragment);
        PosSession.waitFor(() -> settings.findViewById(R.id.order_dialog_refund_button) != null);
        settings.findViewById(R.id.order_dialog_refund_button).performClick();
        PosSession.waitFor(() -> settings.findViewById(R.id.button_confirm_refund).isShown());
        settings.findViewById(R.id.button_confirm_refund).performClick();
        PosSession.idle();
        PosSession.waitFor(() -> PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE status = ?", Status.refunded.name()) == 1);
        List<String> before = numbers(settings, 4);
        PosSession.snapshot(settings, "settings-history-four-numbers");
        assertEquals(before.toString(), 4, new HashSet<>(before).size());
        assertTrue(before.containsAll(sales));

        // the sync pushes all four and pulls them back: the numbers stay
        session.runSyncService();
        List<UUID> ids = PBLDbUtils.getIds("SELECT id FROM orders WHERE status IN (?, ?)", Status.paid.name(), Status.refunded.name());
        assertEquals(4, ids.size());
        PosSession.waitFor(() -> ids.stream().allMatch(id -> session.backend.getStore().row("orders", id.toString()) != null)
                && PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE is_synced = 0") == 0);
        assertEquals(before, numbers(settings, 4));
    }

    /** A soup sold with its 10% line discount: the details show the discount once as minus 1.20 (it read "- -1.20"). */
    @Test
    public void lineDiscountShowsOneMinus() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        PosSession.addItem(order, "Tomato soup");
        RecyclerView lines = order.findViewById(R.id.current_order_items);
        PosSession.waitFor(() -> lines.findViewHolderForAdapterPosition(0) != null);
        lines.findViewHolderForAdapterPosition(0).itemView.performClick();
        CustomizeOrderItemPopupActivity customize = PosSession.next(order, CustomizeOrderItemPopupActivity.class);
        ComposeOrderActivityTest.tapTab(customize, "Discounts");
        PosSession.waitFor(() -> CustomizeOrderItemDiscountsFragment.instance != null && CustomizeOrderItemDiscountsFragment.instance.isResumed());
        ListView discounts = CustomizeOrderItemDiscountsFragment.instance.requireView().findViewById(R.id.list_view);
        PosSession.waitFor(() -> discounts.getCount() == 1);
        shadowOf(discounts).performItemClick(0);
        PosSession.unlock(customize, "1234");
        shadowOf(discounts).performItemClick(0);
        customize.findViewById(R.id.close_button).performClick();
        shadowOf(order).receiveResult(customize.getIntent(), shadowOf(customize).getResultCode(), shadowOf(customize).getResultIntent());
        PosSession.idle();
        SettingsReportsTest.cashSale(order);
        SettingsActivity settings = SettingsDevicesTest.fling(order);
        numbers(settings, 1);
        shadowOf((ExpandableListView) settings.findViewById(R.id.list_view)).performItemClick(1);
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof OrderHistoryDetailsFragment);
        PosSession.waitFor(() -> settings.findViewById(R.id.order_dialog_history_table_layout) != null
                && settings.findViewById(R.id.order_dialog_history_table_layout).findViewWithTag("bundle_discount") != null);
        View row = settings.findViewById(R.id.order_dialog_history_table_layout).findViewWithTag("bundle_discount");
        assertEquals("-", ((TextView) row.findViewById(R.id.history_sign)).getText().toString());
        assertEquals("1.20", ((TextView) row.findViewById(R.id.history_price)).getText().toString());
    }

    /**
     * A sale of another terminal that this one has not pulled: typed as "7 1" in the history's search, the back-end
     * sends it with its lines (it said "The order could not be loaded."), and its details open.
     */
    @Test
    public void anotherTerminalsOrderIsFoundByItsNumber() throws Exception {
        SettingsReportsTest.settingsAfterCashSale(session, "Tomato soup");
        session.runSyncService();
        PosSession.waitFor(() -> PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE status = ? AND is_synced = 1", Status.paid.name()) == 1);
        String paidId = PBLDbUtils.getIds("SELECT id FROM orders WHERE status = ?", Status.paid.name()).get(0).toString();
        session.otherDevice();
        SettingsActivity settings = SettingsDevicesTest.fling(PosSession.openTerminal(session.signIn()));
        // this terminal's sync has not run since its sign-in: terminal 7's sale, pushed now, is not here
        String sold = pushedAsTerminal7(session, paidId);
        assertEquals(0, PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE id = ?", sold));

        settings.findViewById(R.id.button_history).performClick();
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof OrderHistoryListFragment);
        settings.findViewById(R.id.search_button).performClick();
        ((TextView) settings.findViewById(R.id.edit_filter)).setText("7 1");
        PosSession.idle();
        settings.findViewById(R.id.button_search_order).performClick();
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof OrderHistoryDetailsFragment);
        PosSession.waitFor(() -> PosSession.texts(settings.findViewById(R.id.order_dialog_history_table_layout)).contains("Tomato soup"));
        assertEquals(1, PBLDbUtils.count("SELECT COUNT(*) FROM order_items WHERE order_id = ?", sold));
        PosSession.snapshot(page(settings), "settings-history-found-by-number");
    }

    /**
     * Two sales here, the till printer fiscal: the first one's receipt printed on it, the second one's print job never
     * run; then the history's search and filters ({@link #searchAndFilters}).
     */
    @Test
    public void searchAndFiltersOpenAndClose() throws Exception {
        till.addSupportedMode(Mode.FISCAL);
        pushed(session, till);
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        session.runSyncService();
        SettingsReportsTest.cashSale(order, "Tomato soup");
        printerService = printJobs(session, printerService);
        SettingsReportsTest.cashSale(order, "Lemonade");
        searchAndFilters(session, SettingsDevicesTest.fling(order), "settings-history");
    }

    /**
     * After this terminal's sales 1 1 and 1 2, terminal 7's sale by Vic (7 1) comes with the sync. Settings › Order
     * history lists all three; Settings shows the filters' panel over the list, its header opens the filters; Ok hides
     * it; Search opens the field and closes the filters, "1 2" leaves that order, Search again closes the field and all
     * return; Olga under "All users" leaves her two (Ok to see them), Clear filters all three; after a sync round that
     * follows 1 1's printed receipt, the receipt-state spinner (its first row worded unlike the status spinner's) under
     * Printed leaves 1 1, under Unknown the other two; a tap beside the panel hides it.
     */
    public static void searchAndFilters(PosSession session, SettingsActivity settings, String name) throws Exception {
        PosSession.waitFor(() -> PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE status = ? AND is_synced = 1", Status.paid.name()) == 2);
        // the receipt printed for 1 1 is pushed, and a sync round runs after it
        session.syncRoundAfter(() -> PBLDbUtils.count("SELECT COUNT(*) FROM order_print_events WHERE type = ? AND is_synced = 1", "receipt") == 1);
        String vics = pushedAsTerminal7(session, PBLDbUtils.getIds("SELECT id FROM orders WHERE status = ?", Status.paid.name()).get(0).toString());
        session.backend.getStore().push(JsonParser.parseString("[{\"table_name\": \"orders\", \"attributes\": [\"cashier_id\"],"
                + " \"data\": [{\"key\": \"" + vics + "\", \"row\": [\"2c3d4e5f-0001-4b6c-9d7e-8f9a0b1c2d31\"]}]}]").getAsJsonArray());
        PosSession.waitFor(() -> PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE id = ?", vics) == 1);

        settings.findViewById(R.id.button_history).performClick();
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof OrderHistoryListFragment);
        View page = settings.getCurrentSettingsFragment().requireView();
        ExpandableListView list = page.findViewById(R.id.list_view);
        View search = page.findViewById(R.id.filters_search), filters = page.findViewById(R.id.filter_layout), panel = page.findViewById(R.id.dialog);
        List<String> all = List.of("1 1", "1 2", "7 1");
        PosSession.waitFor(() -> listed(list).equals(all));
        assertFalse(search.isShown() || panel.isShown());
        PosSession.snapshot(settings, name + "-list");
        noIdWords(page);

        page.findViewById(R.id.settings_button).performClick();
        assertTrue(panel.isShown() && !filters.isShown());
        page.findViewById(R.id.settings_layout).performClick();
        assertTrue(filters.isShown() && page.findViewById(R.id.button_clear_filters).isShown());
        PosSession.snapshot(settings, name + "-filters");
        noIdWords(page);
        page.findViewById(R.id.ok).performClick();
        assertFalse(panel.isShown());

        page.findViewById(R.id.search_button).performClick();
        assertTrue(search.isShown() && page.findViewById(R.id.button_search_order).isShown());
        assertEquals(View.GONE, filters.getVisibility());
        ((TextView) page.findViewById(R.id.edit_filter)).setText("1 2");
        PosSession.waitFor(() -> listed(list).equals(List.of("1 2")));
        PosSession.snapshot(settings, name + "-search");
        noIdWords(page);
        page.findViewById(R.id.search_button).performClick();
        assertFalse(search.isShown());
        PosSession.waitFor(() -> listed(list).equals(all));

        page.findViewById(R.id.settings_button).performClick();
        page.findViewById(R.id.settings_layout).performClick();
        Spinner users = page.findViewById(R.id.filter_by_user_spinner);
        assertEquals("All users", ((User) users.getSelectedItem()).getName());
        for (int i = 0; i < users.getCount(); i++) {
            if ("Olga".equals(((User) users.getItemAtPosition(i)).getName())) {
                users.setSelection(i);
            }
        }
        PosSession.waitFor(() -> listed(list).equals(List.of("1 1", "1 2")));
        assertEquals("1", ((TextView) page.findViewById(R.id.filter_count)).getText().toString());
        page.findViewById(R.id.ok).performClick();
        PosSession.snapshot(settings, name + "-cashier");
        page.findViewById(R.id.settings_button).performClick();
        page.findViewById(R.id.button_clear_filters).performClick();
        PosSession.waitFor(() -> listed(list).equals(all));

        // the receipt-state spinner, its first row in words of its own beside the status spinner's: Printed leaves 1 1,
        // whose receipt the till printed, Unknown the other two (the back-end gives each order its receipt state)
        Spinner receipts = page.findViewById(R.id.filter_by_fiscal_status_spinner);
        assertNotEquals(PosSession.texts(page.findViewById(R.id.filter_by_status_spinner)), PosSession.texts(receipts));
        select(receipts, OrderPrintEvent.OrderPrintEventStatus.printed);
        PosSession.waitFor(() -> listed(list).equals(List.of("1 1")));
        assertEquals(List.of("Printed"), PosSession.texts(receipts));
        page.findViewById(R.id.ok).performClick();
        PosSession.snapshot(settings, name + "-printed");
        page.findViewById(R.id.settings_button).performClick();
        select(receipts, OrderPrintEvent.OrderPrintEventStatus.unknown);
        PosSession.waitFor(() -> listed(list).equals(List.of("1 2", "7 1")));
        page.findViewById(R.id.button_clear_filters).performClick();
        PosSession.waitFor(() -> listed(list).equals(all));
        panel.performClick();
        assertFalse(panel.isShown());
    }

    /** The spinner's row of this item picked (setSelection, as its drop-down does). */
    private static void select(Spinner spinner, Object item) {
        int position = 0;
        while (position < spinner.getCount() && !item.equals(spinner.getItemAtPosition(position))) {
            position++;
        }
        assertTrue(item + " offered", position < spinner.getCount());
        spinner.setSelection(position);
    }

    /** No text or hint shown under the view reads "Filters search" or "Dialog", the blocks' ids. */
    private static void noIdWords(View view) {
        if (view instanceof TextView && view.isShown()) {
            String words = ((TextView) view).getText() + " " + ((TextView) view).getHint();
            assertFalse(words, words.contains("Filters search") || words.contains("Dialog"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                noIdWords(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The order numbers the history's list shows, in order. */
    private static List<String> listed(ExpandableListView list) {
        PosSession.idle();
        return PosSession.texts(list).stream().filter(text -> text.matches("\\d+ -?\\d+")).sorted().collect(Collectors.toList());
    }

    /**
     * What terminal 7 pushes for a sale like this one's (its order, lines, tax totals and payments under ids of its
     * own, as its number 1), put in the back-end's store. Returns the new order's id.
     */
    private static String pushedAsTerminal7(PosSession session, String orderId) {
        BackendStore store = session.backend.getStore();
        BackendStore.Terminal terminal = store.terminalFor(Preferences.getPreferences().getAccessToken());
        String copy = UUID.randomUUID().toString();
        JsonArray collections = new JsonArray();
        for (String table : List.of("orders", "order_items", "order_tax_totalizers", "payments")) {
            JsonObject collection = new JsonObject();
            collection.addProperty("table_name", table);
            JsonArray attributes = new JsonArray();
            JsonArray data = new JsonArray();
            for (JsonObject row : store.rowsFor(terminal, table)) {
                boolean order = table.equals("orders") && row.get("id").getAsString().equals(orderId);
                if (!order && !(row.has("order_id") && orderId.equals(row.get("order_id").getAsString()))) {
                    continue;
                }
                row.remove("id");
                row.addProperty(order ? "terminal_short_id" : "order_id", order ? "7" : copy);
                JsonArray values = new JsonArray();
                attributes = new JsonArray();
                for (String column : row.keySet()) {
                    attributes.add(column);
                    values.add(row.get(column));
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("key", order ? copy : UUID.randomUUID().toString());
                entry.add("row", values);
                data.add(entry);
            }
            collection.add("attributes", attributes);
            collection.add("data", data);
            collections.add(collection);
        }
        store.push(collections);
        return copy;
    }
}
