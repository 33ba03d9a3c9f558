package org.velterix.galmelor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.printer.PrinterService;
import com.galmelor.poslib.sync.SyncService;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuMenuTest;
import org.velterix.galmelor.activities.orderactivities.kitchen.PickupBoardTest;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.PaymentActivity;
import org.velterix.galmelor.fragments.settings.cash.reports.CashReportAbstractFragment;
import org.velterix.galmelor.fragments.settings.cash.reports.CashReportEntriesFragment;
import org.velterix.galmelor.fragments.settings.cash.reports.CashReportShiftFragment;
import org.velterix.galmelor.fragments.settings.cash.reports.CashReportTabletFragment;
import org.velterix.galmelor.fragments.settings.reports.CheckOrdersStateFragment;
import org.velterix.galmelor.fragments.settings.reports.NonFiscalizedOrdersReportFragment;
import org.velterix.galmelor.fragments.settings.reports.PrintReportFragment;
import org.velterix.galmelor.testing.PosSession;
import org.welroria.generated.CashReportEntriesTableWelroRia;
import org.welroria.generated.OrderPrintEventTableWelroRia;

import standin.printer.StandInPrinter;

/**
 * The reports section of the settings, from the order screen with the cashier signed in: the
 * tablet's cash report opened, closed with Logout ticked (the cashier's work time ends) and printed; the
 * shift's report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class, qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsReportsTest {

    private PosSession session;
    private StandInPrinter printer;

    @Before
    public void setUp() throws Exception {
        session = new PosSession();
        session.startProviders();
    }

    @After
    public void tearDown() {
        if (printer != null) {
            printer.close();
        }
        session.stop();
    }

    /**
     * The order screen: the items tapped, Pay (the cashier's PIN 1234 asked first), paid in cash;
     * then settings by a fling over the menu.
     */
    static SettingsActivity settingsAfterCashSale(PosSession session, String... names) throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        cashSale(order, names);
        return SettingsDevicesTest.fling(order);
    }

    /**
     * One sale on the order screen: the items tapped, Pay (the cashier's PIN first when asked), 100 in cash
     * (the swipe to the settings also taps the item it starts on, and that item is sold with the next sale).
     */
    public static void cashSale(ComposeOrderActivity order, String... names) throws Exception {
        for (String name : names) {
            PosSession.addItem(order, name);
        }
        // the screens started before (an earlier sale's, the settings) are behind
        while (shadowOf(order).getNextStartedActivity() != null || shadowOf(order).getNextStartedActivityForResult() != null) {
            // dropped
        }
        order.findViewById(R.id.button_pay).performClick();
        PosSession.idle();
        PosSession.pinWhenAsked(order);
        PaymentActivity payment = PosSession.next(order, PaymentActivity.class);
        ViewGroup keys = payment.findViewById(android.R.id.content);
        for (char c : "100".toCharArray()) {
            keys.findViewWithTag(String.valueOf(c)).performClick();
        }
        payment.findViewById(R.id.button_pay).performClick();
        PosSession.idle();
        assertEquals(Status.paid, payment.getCurrentOrder().getStatus());
        // the sale is stored, printed and sent on the app's executor: done before the next tap
        PosSession.waitFor(() -> !order.getApp().isSaving(payment.getCurrentOrder().getId()));
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent,
                shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        PosSession.idle();
    }

    /** Android runs the sync service the order screen started; Robolectric needs it handed over. */
    static void runSyncService(PosSession session) {
        Intent started;
        do {
            started = shadowOf(session.app).getNextStartedService();
            assertNotNull("the order screen started no sync service", started);
        } while (!SyncService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(SyncService.class, started).create().get().onStartCommand(started, 0, 1);
    }

    /** The till's fiscal printer, saved on this terminal (short id 1) before: the back-end hands it over with the initial sync. */
    static StandInPrinter tillPrinter(PosSession session) throws Exception {
        StandInPrinter printer = SettingsDevicesTest.standInPrinter(StandInPrinter.Kind.POSNET, Printer.Protocol.POSNET.getNetworkPort());
        SettingsHistoryTest.pushed(session, SettingsHistoryTest.till(Mode.FISCAL, Mode.PRINT_REPORTS));
        return printer;
    }

    /**
     * The last sale's fiscal receipt printed on the till's printer (Android runs the printer service
     * the sale started; Robolectric needs it handed over), then a sync round once the printout is sent.
     */
    static void printLastReceipt(PosSession session) throws Exception {
        Intent print = null;
        for (Intent started; (started = shadowOf(session.app).getNextStartedService()) != null; ) {
            if ("org.velterix.galmelor.printer.PRINT_ORDER".equals(started.getAction())) {
                print = started;
            }
        }
        Robolectric.buildService(PrinterService.class, print).create().startCommand(0, 1);
        session.syncRoundAfter(() -> OrderPrintEventTableWelroRia.countOf("type='receipt' AND receipt_status='printed' AND is_synced=1") == 1);
    }

    /** The report, refreshed until it is online: everything sent, the back-end's figures in. */
    private static void online(SettingsActivity settings) throws InterruptedException {
        settings.sendBroadcast(new Intent("sync_on_demand"));
        PosSession.waitFor(() -> PBLDbUtils.getUnsyncedBeansCount(CashReportAbstractFragment.getTablesToIgnore()) == 0);
        settings.findViewById(R.id.cash_report_refresh_button).performClick();
        PosSession.waitFor(() -> {
            if (PBLDbUtils.getUnsyncedBeansCount(CashReportAbstractFragment.getTablesToIgnore()) > 0) {
                settings.sendBroadcast(new Intent("sync_on_demand"));
            } else if (settings.findViewById(R.id.cash_report_refresh_button).isEnabled()) {
                settings.findViewById(R.id.cash_report_refresh_button).performClick();
            }
            return settings.getString(R.string.report_cash_status_online)
                    .equals(((TextView) settings.findViewById(R.id.report_cash_state)).getText().toString());
        });
    }

    /** The report's receipt-state lines (name, sum, count), scrolled to and drawn. */
    private static List<String> receiptLines(SettingsActivity settings, String shot) throws Exception {
        TableLayout lines = settings.findViewById(R.id.fiscal_report_entries_layout);
        lines.requestRectangleOnScreen(new Rect(0, 0, lines.getWidth(), lines.getHeight()), true);
        PosSession.idle();
        PosSession.snapshot(settings, shot);
        return IntStream.range(0, lines.getChildCount()).mapToObj(i -> String.join(" ", PosSession.texts(lines.getChildAt(i)))).sorted().toList();
    }

    private static SettingsActivity openTabletReport(SettingsActivity settings) throws Exception {
        settings.findViewById(R.id.button_settings_reports).performClick();
        PosSession.idle();
        settings.findViewById(R.id.button_reports_cash_tablet).performClick();
        shown(settings, CashReportTabletFragment.class);
        return settings;
    }

    private static Fragment shown(SettingsActivity settings, Class<? extends Fragment> cls) throws InterruptedException {
        PosSession.waitFor(() -> cls.isInstance(settings.getCurrentSettingsFragment()));
        return settings.getCurrentSettingsFragment();
    }

    /**
     * A sale (the cashier signs in with it), the tablet's report started, two sales more: the
     * report, filled from the back-end's figures, counts the two orders since its start and their guests,
     * and lists them by receipt state (the first's fiscal receipt printed on the till's printer); its cash in and
     * out then lists a cash in of 20.00 "Float", which the report counts; closed and printed, its printout lists
     * the receipt states too.
     */
    @Test
    public void tabletReportCountsTwoPaidOrders() throws Exception {
        printer = tillPrinter(session);
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        runSyncService(session);
        cashSale(order, "Tomato soup");
        openTabletReport(SettingsDevicesTest.fling(order)).finish();
        cashSale(order, "Lemonade");
        printLastReceipt(session);
        cashSale(order, "Tomato soup");
        SettingsActivity settings = openTabletReport(SettingsDevicesTest.fling(order));
        PosSession.waitFor(() -> ((TextView) settings.findViewById(R.id.report_cash_name)).length() > 0);
        // the back-end's answer, once everything is sent, turns the report online
        online(settings);
        PosSession.snapshot(settings, "settings-tablet-report-two-orders");
        assertEquals("2", ((TextView) settings.findViewById(R.id.report_cash_orders_count)).getText().toString());
        // a terminal order is for one guest
        assertEquals("2", ((TextView) settings.findViewById(R.id.report_cash_guests_count)).getText().toString());
        // the Lemonade (with the item the swipe tapped) has its fiscal receipt, the soup none
        assertEquals(List.of("Fiscal: " + PBLStringUtils.getMoneyString(53.0, session.app, true) + " (1)",
                "Not printed: " + PBLStringUtils.getMoneyString(12.0, session.app, true) + " (1)"),
                receiptLines(settings, "settings-tablet-report-receipt-states"));

        // Reports › Cash in and out: the form shows once Cash in is tapped; 20.00 "Float" is stored, listed and counted
        settings.findViewById(R.id.button_settings_reports).performClick();
        PosSession.idle();
        settings.findViewById(R.id.button_reports_cash_operation).performClick();
        shown(settings, CashReportEntriesFragment.class);
        PosSession.snapshot(settings, "settings-cash-entries");
        assertFalse(settings.findViewById(R.id.report_cash_added_row_name).isShown());
        settings.findViewById(R.id.report_cash_button_add_row_plus).performClick();
        PosSession.idle();
        ((EditText) settings.findViewById(R.id.report_cash_added_row_name)).setText("Float");
        ((EditText) settings.findViewById(R.id.report_cash_edit_row)).setText("20.00");
        PosSession.snapshot(settings, "settings-cash-in");
        settings.findViewById(R.id.report_cash_add_row).performClick();
        PosSession.idle();
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, CashReportEntriesTableWelroRia.countOf("name='Float' AND value=20"));
        List<String> rows = PosSession.texts(settings.findViewById(R.id.report_cash_entries_layout));
        assertTrue(rows.toString(), rows.containsAll(List.of("Float", PBLStringUtils.getMoneyString(20.0, session.app, false))));
        PosSession.snapshot(settings, "settings-cash-entries-float");
        settings.findViewById(R.id.back_button).performClick();
        openTabletReport(settings);
        PosSession.waitFor(() -> PBLStringUtils.getMoneyString(20.0, session.app, true)
                .equals(((TextView) settings.findViewById(R.id.report_cash_kp)).getText().toString()));

        // closed (the soup's receipt unprinted: closed all the same) and printed on the till's printer
        online(settings);
        settings.findViewById(R.id.report_cash_button_end).performClick();
        shown(settings, CheckOrdersStateFragment.class);
        settings.findViewById(R.id.report_cash_button_end).performClick();
        View nonFiscalized = shown(settings, NonFiscalizedOrdersReportFragment.class).getView();
        // the unprinted soup listed under its count's label and figure, read on one line; no hint stands for a word
        PosSession.waitFor(() -> PosSession.texts(nonFiscalized).stream().anyMatch(text -> text.contains("Tomato soup")));
        EmenuMenuTest.assertWords(nonFiscalized);
        int[] label = new int[2], count = new int[2];
        nonFiscalized.findViewById(R.id.nonfiscal_orders_count_text).getLocationInWindow(label);
        nonFiscalized.findViewById(R.id.nonfiscal_orders_count).getLocationInWindow(count);
        assertEquals("Orders 1", ((TextView) nonFiscalized.findViewById(R.id.nonfiscal_orders_count_text)).getText()
                + ((TextView) nonFiscalized.findViewById(R.id.nonfiscal_orders_count)).getText().toString());
        assertEquals(label[1], count[1]);
        PosSession.snapshot(settings, "settings-report-non-fiscalized");
        settings.findViewById(R.id.yes).performClick();
        shown(settings, PrintReportFragment.class);
        settings.findViewById(R.id.report_cash_button_print).performClick();
        PosSession.idle();
        Robolectric.buildService(PrinterService.class, SettingsDevicesTest.startedService(session.app,
                "org.velterix.galmelor.printer.PRINT_REPORT")).create().startCommand(0, 1);
        // the printout lists the receipt states too
        String notPrinted = "Not printed: " + PBLStringUtils.getMoneyString(12.0, session.app, true) + "(1)";
        PosSession.waitFor(() -> printer.receivedText().contains(notPrinted));
        assertTrue(printer.receivedText().contains("Fiscal: " + PBLStringUtils.getMoneyString(53.0, session.app, true) + "(1)"));
    }

    /**
     * Settings › Other › Cash reports set to shift reports (the cashier's sign-in with the first sale
     * starts the shift); two sales, the first's fiscal receipt printed on the till's printer, and a sync
     * round: Reports › Shift lists the two orders by receipt state, each with its sum and count.
     */
    @Test
    public void shiftReportListsReceiptStates() throws Exception {
        printer = tillPrinter(session);
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        runSyncService(session);
        SettingsActivity other = SettingsDevicesTest.fling(order);
        other.findViewById(R.id.button_settings_other).performClick();
        PosSession.idle();
        other.findViewById(R.id.button_cash_reports).performClick();
        PosSession.idle();
        // "Shift" picked (setSelection, as the spinner's drop-down does)
        Spinner type = other.findViewById(R.id.spinner_default_additional_payment);
        assertEquals("Shift", type.getItemAtPosition(2));
        type.setSelection(2);
        PosSession.idle();
        other.finish();
        cashSale(order, "Lemonade");
        printLastReceipt(session);
        cashSale(order, "Tomato soup");
        SettingsActivity settings = SettingsDevicesTest.fling(order);
        settings.findViewById(R.id.button_settings_reports).performClick();
        PosSession.idle();
        settings.findViewById(R.id.button_reports_cash_shift).performClick();
        shown(settings, CashReportShiftFragment.class);
        online(settings);
        assertEquals(List.of("Fiscal: " + PBLStringUtils.getMoneyString(8.0, session.app, true) + " (1)",
                "Not printed: " + PBLStringUtils.getMoneyString(12.0, session.app, true) + " (1)"),
                receiptLines(settings, "settings-shift-report-receipt-states"));
    }

    @Test
    public void tabletCashReportOpenedClosedAndPrinted() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        cashSale(order, "Tomato soup", "Lemonade");
        SettingsActivity settings = SettingsDevicesTest.fling(order);

        settings.findViewById(R.id.button_settings_reports).performClick();
        PosSession.idle();
        PosSession.snapshot(settings, "settings-reports");
        settings.findViewById(R.id.button_reports_cash_tablet).performClick();
        PosSession.idle();
        shown(settings, CashReportTabletFragment.class);
        CashReport report = PBLDbUtils.getOpenReport(CashReport.CashReportType.tablet, null, session.app);
        assertNotNull(report);
        // each value of the filled report stands beside its caption
        PosSession.waitFor(() -> ((TextView) settings.findViewById(R.id.report_cash_name)).length() > 0);
        assertEquals("Tablet", ((TextView) settings.findViewById(R.id.report_cash_name_title)).getText().toString());
        ViewGroup takings = (ViewGroup) settings.findViewById(R.id.report_cash_takings).getParent();
        assertEquals("Takings", ((TextView) takings.getChildAt(0)).getText().toString());
        PosSession.snapshot(settings, "settings-tablet-report");

        // the sale is not on the back-end yet: the report can't be closed
        settings.findViewById(R.id.report_cash_button_end).performClick();
        PosSession.waitFor(() -> settings.getString(R.string.report_cash_finish_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(settings.getCurrentSettingsFragment() instanceof CashReportTabletFragment);

        // the order screen's sync service sends it; the refreshed report closes
        runSyncService(session);
        settings.sendBroadcast(new Intent("sync_on_demand"));
        PosSession.waitFor(() -> PBLDbUtils.getUnsyncedBeansCount(CashReportAbstractFragment.getTablesToIgnore()) == 0);
        settings.findViewById(R.id.cash_report_refresh_button).performClick();
        // an up-to-date report turns its refresh off
        PosSession.waitFor(() -> {
            if (PBLDbUtils.getUnsyncedBeansCount(CashReportAbstractFragment.getTablesToIgnore()) > 0) {
                settings.sendBroadcast(new Intent("sync_on_demand"));
            } else if (settings.findViewById(R.id.cash_report_refresh_button).isEnabled()) {
                settings.findViewById(R.id.cash_report_refresh_button).performClick();
            }
            return !settings.findViewById(R.id.cash_report_refresh_button).isEnabled()
                    && PBLDbUtils.getUnsyncedBeansCount(CashReportAbstractFragment.getTablesToIgnore()) == 0;
        });
        settings.findViewById(R.id.report_cash_button_end).performClick();
        PosSession.idle();
        shown(settings, CheckOrdersStateFragment.class);
        PosSession.snapshot(settings, "settings-report-check");
        settings.findViewById(R.id.report_cash_button_end).performClick();
        PosSession.idle();
        shown(settings, PrintReportFragment.class);
        PosSession.snapshot(settings, "settings-report-print");
        // beside Print, the button that closes the report without printing says so
        assertEquals("Close without printing", ((TextView) settings.findViewById(R.id.report_cash_button_cancel)).getText().toString());
        // closed with Logout ticked: the cashier's work time ends with the report
        User cashier = session.app.getCurrentCashier();
        assertTrue(cashier.isCurrentlyWorking());
        settings.findViewById(R.id.report_cash_logout).performClick();
        settings.findViewById(R.id.report_cash_button_print).performClick();
        PosSession.idle();

        CashReport closed = PBLDbUtils.getOpenReport(CashReport.CashReportType.tablet, null, session.app);
        assertEquals(null, closed);
        assertEquals("org.velterix.galmelor.printer.PRINT_REPORT",
                SettingsDevicesTest.startedService(session.app, "org.velterix.galmelor.printer.PRINT_REPORT").getAction());
        assertFalse(cashier.isCurrentlyWorking());
        // the done state: the report's options are gone, Done leaves the settings
        assertEquals(View.GONE, settings.findViewById(R.id.report_cash_table_layout).getVisibility());
        PosSession.snapshot(settings, "settings-report-closed");
        settings.findViewById(R.id.report_cash_button_done).performClick();
        assertTrue(settings.isFinishing());

        // the short numbers start again: the paid sale's card reads 1, the next held order's too; the
        // prefix's second choice, picked on Settings › Other › Open orders (setSelection, as the
        // spinner's drop-down does), adds 100
        PosSession.addItem(order, "Lemonade");
        PosSession.hold(order);
        SettingsActivity openOrders = PickupBoardTest.openOrdersSettings(order);
        Spinner restart = openOrders.findViewById(R.id.order_secondary_number_mod_spinner);
        Spinner prefix = openOrders.findViewById(R.id.order_secondary_number_prefix_spinner);
        assertEquals(List.of("None", "1 to 99", "Per shift", "None", "From 101", "From 201"), IntStream.range(0, 6)
                .mapToObj(i -> (i < 3 ? restart : prefix).getItemAtPosition(i % 3).toString()).toList());
        prefix.setSelection(1);
        PosSession.idle();
        openOrders.finish();
        PosSession.addItem(order, "Tomato soup");
        PosSession.hold(order);
        assertEquals(List.of("1", "1", "102"), PickupBoardTest.shortNosOnCards(order, 3));
    }
}
