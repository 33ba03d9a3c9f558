package org.velterix.galmelor.activities.orderactivities.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.printer.PrinterService;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.SettingsDevicesTest;
import org.velterix.galmelor.fragments.settings.history.OrderHistoryListFragment;
import org.velterix.galmelor.testing.PosSession;
import org.welroria.generated.OrderTableWelroRia;
import org.welroria.generated.PaymentTableWelroRia;

import com.google.gson.JsonParser;

import standin.printer.StandInPrinter;

/**
 * A refund of refundable deposits: from the order screen (a cashier signed in) the deposit screen
 * lists the deposit items; two bottles are refunded in cash, which stores the refund order and its
 * payment, prints the deposit receipt and opens the drawer on the till's fiscal printer, and hands
 * the refund time back to the order screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RefundableDepositActivityTest {

    private PosSession session;
    private StandInPrinter printer;

    @Before
    public void start() throws Exception {
        session = new PosSession();
        session.startProviders();
        printer = new StandInPrinter(StandInPrinter.Kind.POSNET, Printer.Protocol.POSNET.getNetworkPort());
        // the till's fiscal printer, as the printer settings of this terminal (short id 1) saved
        // and pushed it before: the back-end hands it over with the initial sync
        Printer till = new Printer("Till printer", null, DeviceConnectionType.net, Printer.Protocol.POSNET,
                UUID.fromString("b7e1c3d5-2f4a-4b6c-8d9e-0a1b2c3d4e03"), "1", null);
        till.setDeviceAddress("127.0.0.1");
        till.addSupportedMode(Mode.FISCAL);
        till.addSupportedMode(Mode.DRAWER);
        till.setSelected(true);
        till.setDataForPersist(new Date());
        session.backend.getStore().push(JsonParser.parseString(
                "[" + PushableAbstractBean.objectToNestedJson("printers", till) + "]").getAsJsonArray());
    }

    @After
    public void stop() {
        printer.close();
        session.stop();
    }

    @Test
    public void depositRefundEndsWithReceiptDrawerAndResult() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        // the sign-in's own screens asked for results too: only what the order screen asks counts
        while (shadowOf(order).getNextStartedActivityForResult() != null) {
        }

        // no cashier yet: the deposit screen is refused with the app's message
        order.findViewById(R.id.menu_mode_selector).performClick();
        PosSession.idle();
        assertEquals(order.getString(R.string.bistro_toast_no_cashier), ShadowToast.getTextOfLatestToast());

        // Olga signs in through the lock the Hold button opens for a first order
        ListView categories = order.findViewById(R.id.display_menu_list_categories);
        PosSession.waitFor(() -> categories.getCount() > 0);
        shadowOf(categories).performItemClick(0);
        GridView items = order.findViewById(R.id.display_menu_list_items);
        PosSession.waitFor(() -> items.getCount() > 0);
        shadowOf(items).performItemClick(1);
        PosSession.waitFor(() -> !order.getCurrentOrder().getOrderItems(true).isEmpty());
        order.findViewById(R.id.button_hold).performClick();
        PosSession.unlock(order, "1234");
        assertNotNull(session.app.getCurrentCashier());

        order.findViewById(R.id.menu_mode_selector).performClick();
        Intent asked = shadowOf(order).getNextStartedActivityForResult().intent;
        assertEquals(RefundableDepositActivity.class.getName(), asked.getComponent().getClassName());
        RefundableDepositActivity deposit = Robolectric.buildActivity(RefundableDepositActivity.class, asked).setup().get();
        PosSession.idle();

        // nothing picked yet: Refund is refused with the app's message
        deposit.findViewById(R.id.button_refund).performClick();
        PosSession.idle();
        assertEquals(deposit.getString(R.string.bistro_toast_order_empty), ShadowToast.getTextOfLatestToast());

        GridView deposits = deposit.findViewById(R.id.display_menu_list_items_tiles);
        PosSession.waitFor(() -> deposits.getCount() > 0);
        assertEquals(1, deposits.getCount());
        shadowOf(deposits).performItemClick(0);
        shadowOf(deposits).performItemClick(0);
        PosSession.idle();
        assertEquals("Cash", ((android.widget.Spinner) deposit.findViewById(R.id.refund_payment_type)).getSelectedItem());
        PosSession.snapshot(deposit, "refundable-deposit");

        deposit.findViewById(R.id.button_refund).performClick();
        PosSession.idle();

        // the screen's result: finished with the refund time
        assertTrue(deposit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(deposit).getResultCode());
        long paidAt = shadowOf(deposit).getResultIntent().getLongExtra("paid_at", 0);
        assertTrue(paidAt > 0);

        // the refund order and its cash payment are stored, each with its creation date
        Order refund = OrderTableWelroRia.getOrder(deposit.order.getId());
        assertEquals(Status.refunded_refundable_deposit, refund.getStatus());
        List<Payment> payments = PaymentTableWelroRia.get("order_id = '" + refund.getId() + "'", null);
        assertEquals(1, payments.size());
        assertEquals(-1.0, payments.get(0).getAmount(), 0.001);
        assertEquals(paidAt, payments.get(0).getCreatedAt().getTime());

        // the printer service gets what the app started: the deposit receipt and the drawer
        ServiceController<PrinterService> service = null;
        for (Intent started = shadowOf(session.app).getNextStartedService(); started != null;
             started = shadowOf(session.app).getNextStartedService()) {
            if (PrinterService.class.getName().equals(started.getComponent().getClassName())) {
                service = service == null ? Robolectric.buildService(PrinterService.class, started).create() : service.withIntent(started);
                service.startCommand(0, 1);
            }
        }
        PosSession.waitFor(() -> printer.receivedText().contains("trend") && printer.receivedText().contains("opendrwr"));
        // the deposit receipt: two returned deposits of 0.50 (in grosz), then the drawer
        assertTrue(printer.receivedText(), printer.receivedText().contains("trpackinit\t"));
        assertTrue(printer.receivedText(), printer.receivedText().contains("trpack\tne1\tpr50\til2.000\t"));
        service.destroy();

        // the order history lists the refund, its texts greyed and read on the row
        PosSession.returnResult(order, deposit);
        while (shadowOf(order).getNextStartedActivity() != null) {
        }
        SettingsActivity settings = SettingsDevicesTest.fling(order);
        settings.findViewById(R.id.button_history).performClick();
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof OrderHistoryListFragment);
        ExpandableListView history = settings.findViewById(R.id.list_view);
        PosSession.waitFor(() -> history.getExpandableListAdapter() != null && history.getExpandableListAdapter().getGroupCount() > 0);
        history.expandGroup(0);
        PosSession.idle();
        PosSession.snapshot(settings, "history-deposit-refund");
        View row = null;
        for (int i = 0; i < history.getChildCount(); i++) {
            row = PosSession.texts(history.getChildAt(i)).contains("-1.00") ? history.getChildAt(i) : row;
        }
        for (int id : new int[] {R.id.order_number_label, R.id.details_label, R.id.price_label}) {
            TextView text = row.findViewById(id);
            assertTrue(text.getText() + " reads", text.getCurrentTextColor() != Color.WHITE && PosSession.contrast(text) >= 4.5);
        }
    }

    /**
     * The two bottles refunded to the card with the till's terminal still waiting for the card: Skip on the terminal's
     * status completes the refund, recorded as a skipped card refund, no sale.
     */
    @Test
    public void skipOnTheTerminalCompletesTheCardRefund() throws Exception {
        // the till's terminal, as this terminal's settings saved and pushed it
        Device terminal = new Device("127.0.0.1", "Counter terminal", DeviceConnectionType.net, DeviceType.payment_terminal,
                Device.TerminalProtocol.eService.name(), 0, "1");
        terminal.setSelected(true);
        terminal.setConnected(true);
        terminal.setDataForPersist(new Date());
        session.backend.getStore().push(JsonParser.parseString(
                "[" + PushableAbstractBean.objectToNestedJson("devices", terminal) + "]").getAsJsonArray());
        // it takes the connection and waits for the card
        try (ServerSocket waiting = new ServerSocket(Device.TerminalProtocol.eService.getNetworkPort(), 5, InetAddress.getByName("127.0.0.1"))) {
            ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
            while (shadowOf(order).getNextStartedActivityForResult() != null) {
            }
            PosSession.addItem(order, "Tomato soup");
            order.findViewById(R.id.button_hold).performClick();
            PosSession.unlock(order, "1234");
            order.findViewById(R.id.menu_mode_selector).performClick();
            RefundableDepositActivity deposit = Robolectric.buildActivity(RefundableDepositActivity.class,
                    shadowOf(order).getNextStartedActivityForResult().intent).setup().get();
            GridView deposits = deposit.findViewById(R.id.display_menu_list_items_tiles);
            PosSession.waitFor(() -> deposits.getCount() > 0);
            shadowOf(deposits).performItemClick(0);
            shadowOf(deposits).performItemClick(0);
            ((Spinner) deposit.findViewById(R.id.refund_payment_type)).setSelection(1);
            PosSession.idle();
            assertTrue(deposit.paymentMethod.isCreditCard());

            deposit.findViewById(R.id.button_refund).performClick();
            PosSession.idle();
            DialogFragment status = (DialogFragment) deposit.getSupportFragmentManager().findFragmentByTag("PaymentTerminalStatusDialogFragment");
            status.requireView().findViewById(R.id.ok_button).performClick();
            PosSession.idle();
            PosSession.pinWhenAsked(deposit);
            PosSession.waitFor(deposit::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(deposit).getResultCode());
            assertEquals(Status.refunded_refundable_deposit, OrderTableWelroRia.getOrder(deposit.order.getId()).getStatus());
            assertEquals(1, PBLDbUtils.count("SELECT COUNT(*) FROM payment_terminal_transactions WHERE type = 'refund' AND transaction_status = 'skipped'"));
            assertEquals(0, PBLDbUtils.count("SELECT COUNT(*) FROM payment_terminal_transactions WHERE type = 'sale'"));
        }
    }
}
