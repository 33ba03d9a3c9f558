package org.velterix.galmelor.activities.orderactivities.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.printer.PrinterService;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.utils.PBLDeviceUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoyaltyCardActivity;
import org.velterix.galmelor.fragments.dialogs.loyalty.card.LoyaltyCardRemoveCardDialogFragment;
import org.velterix.galmelor.fragments.loyalty.card.LoyaltyCardInfoFragment;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.SettingsDevicesTest;
import org.velterix.galmelor.activities.SettingsHistoryTest;
import org.velterix.galmelor.activities.SettingsReportsTest;
import org.velterix.galmelor.enums.PaymentOption;
import org.velterix.galmelor.fragments.dialogs.BistroErrorDialog;
import org.velterix.galmelor.fragments.dialogs.DepositDialogFragment;
import org.velterix.galmelor.fragments.settings.device.AddTerminalFragment;
import org.velterix.galmelor.fragments.terminal.OrderDetailsFragment;
import org.velterix.galmelor.testing.PosSession;
import org.welroria.generated.LoyaltyCardTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;
import standin.printer.StandInPrinter;
import standin.terminal.EServiceStandIn;

/**
 * The payment screen from the order screen's Pay, with the cashier signed in: cash with change,
 * part payments with a tip (the terminal's first order, numbered 1 in the history), an invoice number from the back-end,
 * a part paid with loyalty points.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class, shadows = {PaymentScreenTest.RealTabHost.class, PaymentScreenTest.RealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentScreenTest {

    static final double CENT = 0.001;

    /**
     * Robolectric's ShadowTabHost adds each tab's indicator to the TabHost itself, not to its
     * TabWidget, so the clients screen (which shows and hides its tabs through getTabWidget()) threw;
     * these shadows leave TabHost and its TabSpec to Android's own code.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    PosSession session;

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
     * The order screen: the named items of the first category added by a tap each, then Pay, which
     * asks the cashier's PIN (1234) first when the screen asks for it; builds the payment screen it then asks for.
     */
    PaymentActivity pay(String... names) throws Exception {
        return pay(PosSession.openTerminal(session.signIn()), names);
    }

    PaymentActivity pay(ComposeOrderActivity screen, String... names) throws Exception {
        for (String name : names) {
            PosSession.addItem(screen, name);
        }
        orderScreen = screen;
        screen.findViewById(R.id.button_pay).performClick();
        PosSession.idle();
        PosSession.pinWhenAsked(screen);
        return PosSession.next(screen, PaymentActivity.class);
    }

    ComposeOrderActivity orderScreen;

    static void type(Activity screen, String digits) {
        ViewGroup root = screen.findViewById(android.R.id.content);
        for (char c : digits.toCharArray()) {
            View key = c == ',' ? screen.findViewById(R.id.dot_button) : root.findViewWithTag(String.valueOf(c));
            key.performClick();
        }
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void cashWithChangeClosesTheOrderPaid() throws Exception {
        PaymentActivity payment = pay("Tomato soup", "Lemonade");
        Order order = payment.getCurrentOrder();
        PosSession.snapshot(payment, "payment-screen");

        type(payment, "0");
        payment.findViewById(R.id.button_pay).performClick();
        PosSession.idle();
        assertEquals(payment.getString(R.string.payment_not_enought_money), ShadowToast.getTextOfLatestToast());
        assertTrue(order.getPayments().isEmpty());

        payment.findViewById(R.id.cancel_back).performClick();
        payment.findViewById(R.id.cancel_back).performClick();
        type(payment, "50");
        assertEquals("30.00", text(payment, R.id.payment_rest).replaceAll("[^0-9.,]", "").replace(',', '.'));
        PosSession.snapshot(payment, "payment-change");
        payment.findViewById(R.id.button_pay).performClick();
        PosSession.idle();

        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        assertEquals(30.00, shadowOf(payment).getResultIntent().getDoubleExtra("payment_rest", 0), CENT);
        assertEquals(Status.paid, order.getStatus());
        Payment cash = order.getPayments().iterator().next();
        assertEquals(50.00, cash.getAmount(), CENT);
        assertEquals(30.00, cash.getChange(), CENT);
        assertEquals(20.00, cash.getSubtotalAmount(), CENT);
    }

    /**
     * A cash sale (cash opens the drawer) on a till whose fiscal printer drives the drawer: the receipt is
     * printed and the drawer opened once.
     */
    @Test
    public void cashSaleOpensTheDrawerOnceWithItsReceipt() throws Exception {
        StandInPrinter printer = SettingsDevicesTest.standInPrinter(StandInPrinter.Kind.POSNET, Printer.Protocol.POSNET.getNetworkPort());
        try {
            SettingsHistoryTest.pushed(session, SettingsHistoryTest.till(Mode.FISCAL, Mode.DRAWER));
            SettingsReportsTest.cashSale(PosSession.openTerminal(session.signIn()), "Tomato soup", "Lemonade");
            // Android runs the printer service for the print jobs the sale started; Robolectric needs them handed over
            int drawerJobs = 0;
            ServiceController<PrinterService> service = null;
            for (Intent started; (started = shadowOf(session.app).getNextStartedService()) != null; ) {
                if (PrinterService.class.getName().equals(started.getComponent().getClassName())) {
                    drawerJobs += "org.velterix.galmelor.printer.OPEN_DRAWER".equals(started.getAction()) ? 1 : 0;
                    service = service == null ? Robolectric.buildService(PrinterService.class, started).create() : service.withIntent(started);
                    service.startCommand(0, 1);
                }
            }
            PosSession.waitFor(() -> printer.receivedText().contains("trend") && printer.receivedText().contains("opendrwr"));
            assertEquals(1, drawerJobs);
            assertEquals(printer.receivedText(), 1, printer.receivedText().split("opendrwr", -1).length - 1);
            service.destroy();
        } finally {
            printer.close();
        }
    }

    public static void touch(View field) {
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Yes on the question the screen shows (a BistroErrorDialog). */
    static void confirm(PaymentActivity payment) {
        BistroErrorDialog question = (BistroErrorDialog) payment.getSupportFragmentManager()
                .findFragmentByTag(BistroErrorDialog.class.getSimpleName());
        question.requireView().findViewById(R.id.ok_button).performClick();
        PosSession.idle();
    }

    @Test
    public void twoPartsWithATipAddUpToTheTotalWithTheTipOnceAndLessThanTheTipIsRefused() throws Exception {
        // first an order started and cleared, as a fresh terminal's first: Pay (the cashier's PIN) and back, its only
        // item's row swiped off, Yes on the question; the removed order is stored not numbered (-1) before the sync
        // runs, and the next order is still 1 (it was 0: -1 + 1)
        ComposeOrderActivity screen = PosSession.openTerminal(session.signIn());
        PaymentActivity back = pay(screen, "Lemonade");
        Order cleared = screen.getCurrentOrder();
        back.onBackPressed();
        PosSession.idle();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        PosSession.idle();
        // the row's swipe (ItemTouchHelper's onSwiped), which Robolectric's touch events did not start, calls this
        ((OrderDetailsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_order_details))
                .onAttemptingRemoveOrderItem(0);
        PosSession.idle();
        BistroErrorDialog clear = (BistroErrorDialog) screen.getSupportFragmentManager()
                .findFragmentByTag(BistroErrorDialog.class.getSimpleName());
        PosSession.snapshot(clear.getDialog(), "payment-clear-question");
        // each button says what it does: this one removes the order, the other only the item; the title fits both
        assertEquals("Order removal", ((TextView) clear.requireView().findViewById(R.id.title_label)).getText().toString());
        assertEquals("Remove order", ((TextView) clear.requireView().findViewById(R.id.ok_button)).getText().toString());
        assertEquals("Remove item", ((TextView) clear.requireView().findViewById(R.id.cancel_button)).getText().toString());
        clear.requireView().findViewById(R.id.ok_button).performClick();
        PosSession.idle();
        session.runSyncService();
        PosSession.waitFor(() -> OrderTableWelroRia.getFirst("order_no=-1 AND id='" + cleared.getId() + "'", null) != null);
        while (shadowOf(screen).getNextStartedActivity() != null || shadowOf(screen).getNextStartedActivityForResult() != null) {
            // the screens started before are behind
        }

        PaymentActivity payment = pay(screen, "Tomato soup", "Lemonade");
        Order order = payment.getCurrentOrder();

        // less handed over than the tip is refused
        touch(payment.findViewById(R.id.edit_tip));
        type(payment, "5");
        touch(payment.findViewById(R.id.edit_cash));
        type(payment, "3");
        payment.findViewById(R.id.button_pay).performClick();
        PosSession.idle();
        // the cleared order's removal notice (a sync thread's toast) may come after it
        assertTrue(ShadowToast.showedToast(payment.getString(R.string.payment_not_enough_tip)));
        assertTrue(order.getPayments().isEmpty());

        touch(payment.findViewById(R.id.edit_tip));
        payment.findViewById(R.id.cancel_back).performClick();
        type(payment, "2");
        touch(payment.findViewById(R.id.edit_cash));
        payment.findViewById(R.id.cancel_back).performClick();
        type(payment, "12");
        payment.findViewById(R.id.button_pay).performClick();
        PosSession.idle();
        BistroErrorDialog question = (BistroErrorDialog) payment.getSupportFragmentManager()
                .findFragmentByTag(BistroErrorDialog.class.getSimpleName());
        PosSession.snapshot(question.getDialog(), "payment-part-question");
        confirm(payment);

        // 12.00 handed over with a 2.00 tip pays 10.00 of 20.00: the screen stays with 10.00 left
        assertEquals(1, order.getPayments().size());
        assertTrue(!payment.isFinishing());
        assertEquals("10.00", text(payment, R.id.payment_text_view_left_to_pay).replaceAll("[^0-9.,]", "").replace(',', '.'));
        assertEquals("", text(payment, R.id.edit_tip));
        PosSession.snapshot(payment, "payment-after-part");

        payment.findViewById(R.id.button_pay).performClick();
        PosSession.idle();

        assertTrue(payment.isFinishing());
        assertEquals(Status.paid, order.getStatus());
        double paid = 0, tips = 0;
        for (Payment part : order.getPayments()) {
            paid += part.getSubtotalAmount();
            tips += part.getTipAmount();
        }
        assertEquals(2, order.getPayments().size());
        assertEquals(20.00, paid, CENT);
        assertEquals(2.00, tips, CENT);

        // the terminal's first order, paid in two parts after the cleared one, is number 1 in the history (it was 0), the
        // next sale 2; the cleared order is not in it
        shadowOf(orderScreen).receiveResult(shadowOf(orderScreen).getNextStartedActivityForResult().intent,
                shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        PosSession.idle();
        SettingsReportsTest.cashSale(orderScreen, "Lemonade");
        SettingsActivity settings = SettingsDevicesTest.fling(orderScreen);
        List<String> numbers = SettingsHistoryTest.numbers(settings, 2);
        PosSession.snapshot(settings, "payment-parts-history");
        assertEquals(List.of("1 1", "1 2"), numbers.stream().sorted().collect(Collectors.toList()));
    }

    /** Taps the payment options list's row for this option. */
    public static void option(PaymentActivity payment, PaymentOption option) {
        ListView options = payment.findViewById(R.id.listview_payment_option);
        for (int i = 0; i < options.getCount(); i++) {
            if (options.getItemAtPosition(i) == option) {
                shadowOf(options).performItemClick(i);
            }
        }
        PosSession.idle();
    }

    /** Builds the screen {@code from} asked for a result, and the row of its list holding this text. */
    public static <T extends Activity> T nextForResult(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(expected, intent).setup().get();
        PosSession.idle();
        return screen;
    }

    @Test
    public void invoicePaymentGetsItsNumberFromTheBackEnd() throws Exception {
        PaymentActivity payment = pay("Tomato soup", "Lemonade");
        Order order = payment.getCurrentOrder();

        option(payment, PaymentOption.invoice);
        ClientsPopupActivity clients = nextForResult(payment, ClientsPopupActivity.class);
        ListView list = clients.findViewById(R.id.clients_list);
        PosSession.waitFor(() -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            if ("Acme Catering".equals(((Client) list.getItemAtPosition(i)).getName())) {
                shadowOf(list).performItemClick(i);
            }
        }
        PosSession.idle();
        PosSession.snapshot(clients, "payment-invoice-client");
        clients.findViewById(R.id.close_button).performClick();
        PosSession.returnResult(payment, clients);
        assertEquals("Acme Catering", payment.getCurrentOrder().getOrderInvoice().getName());

        payment.findViewById(R.id.button_pay).performClick();
        PosSession.waitFor(payment::isFinishing);

        String year = new SimpleDateFormat("yyyy", Locale.ENGLISH).format(new Date());
        assertEquals("FV/1/" + year, payment.getCurrentOrder().getInvoice().getNumber());
        assertEquals(Status.paid, payment.getCurrentOrder().getStatus());
    }

    /**
     * The till's eService terminal added in the settings; Invoice to Acme, a 2.00 tip, Card, Pay: the terminal charges
     * 22.00 and the payment records the order's 20.00, the tip taken off once.
     */
    @Test
    public void invoicedCardPaymentWithATipRecordsTheWholeOrder() throws Exception {
        ComposeOrderActivity screen = PosSession.openTerminal(session.signIn());
        try (EServiceStandIn terminal = SettingsDevicesTest.standInTerminal()) {
            SettingsActivity settings = SettingsDevicesTest.fling(screen);
            settings.findViewById(R.id.button_settings_devices).performClick();
            PosSession.idle();
            ((Spinner) settings.findViewById(R.id.spinner_devices_type)).setSelection(3);
            PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof AddTerminalFragment);
            ((Spinner) settings.findViewById(R.id.printer_protocol)).setSelection(Arrays.asList(AddTerminalFragment.softPosProtocolNames).indexOf("eService"));
            PosSession.idle();
            ((EditText) settings.findViewById(R.id.edittext_printer_ip)).setText("127.0.0.1");
            ((EditText) settings.findViewById(R.id.edittext_printer_name)).setText("Counter terminal");
            settings.findViewById(R.id.add_printer).performClick();
            PosSession.waitFor(() -> PBLDeviceUtils.getPaymentTerminal(session.app.getTerminalShortId()) != null);
            settings.finish();

            PaymentActivity payment = pay(screen, "Tomato soup", "Lemonade");
            Order order = payment.getCurrentOrder();
            option(payment, PaymentOption.invoice);
            ClientsPopupActivity clients = nextForResult(payment, ClientsPopupActivity.class);
            ListView list = clients.findViewById(R.id.clients_list);
            PosSession.waitFor(() -> list.getCount() > 0);
            ComposeOrderActivityTest.pickClient(list, "Acme Catering");
            clients.findViewById(R.id.close_button).performClick();
            PosSession.returnResult(payment, clients);
            touch(payment.findViewById(R.id.edit_tip));
            type(payment, "2");
            payment.findViewById(R.id.button_credit_card).performClick();
            payment.findViewById(R.id.button_pay).performClick();
            PosSession.waitFor(payment::isFinishing);

            assertEquals(Status.paid, order.getStatus());
            assertEquals(20.00, order.getPayments().iterator().next().getSubtotalAmount(), CENT);
        }
    }

    /** Whether the payment options list's row for this option is ticked (the row as the list draws it, scrolled to). */
    public static boolean added(PaymentActivity payment, PaymentOption option) {
        ListView options = payment.findViewById(R.id.listview_payment_option);
        for (int i = 0; i < options.getCount(); i++) {
            if (options.getItemAtPosition(i) == option) {
                View row = options.getAdapter().getView(i, null, options);
                return ((CheckBox) row.findViewById(R.id.added_checkbox)).isChecked();
            }
        }
        throw new AssertionError(option + " not listed");
    }

    /** The screens the order screen started before are behind. */
    static void behind(Activity screen) {
        while (shadowOf(screen).getNextStartedActivity() != null || shadowOf(screen).getNextStartedActivityForResult() != null) {
            // nothing
        }
    }

    /**
     * Deposit, one tap: the question says what OK does; OK opens the clients screen, Acme Catering picked: the sale is
     * stored as her deposit and the back-end has it after the sync. A later order's Settle deposit lists Acme with it:
     * refused while the order is smaller, taken off the total once it is larger; Deposit after a part payment is
     * refused in words that say why; paying the rest settles it at the back-end, and the list offers it no more.
     */
    @Test
    public void depositTakenForAClientIsSettledOnALaterOrder() throws Exception {
        ComposeOrderActivity screen = PosSession.openTerminal(session.signIn());
        session.runSyncService();
        PaymentActivity payment = pay(screen, "Tomato soup", "Lemonade");
        Order deposit = payment.getCurrentOrder();
        option(payment, PaymentOption.deposit);
        DepositDialogFragment question = (DepositDialogFragment) payment.getSupportFragmentManager()
                .findFragmentByTag(DepositDialogFragment.class.getSimpleName());
        PosSession.snapshot(question.getDialog(), "payment-deposit-question");
        assertEquals("Take this order as the client's deposit?", text(question.requireView(), R.id.message_label));
        question.requireView().findViewById(R.id.ok_button).performClick();
        PosSession.idle();
        ClientsPopupActivity clients = nextForResult(payment, ClientsPopupActivity.class);
        ListView list = clients.findViewById(R.id.clients_list);
        PosSession.waitFor(() -> list.getCount() > 0);
        ComposeOrderActivityTest.pickClient(list, "Acme Catering");
        clients.findViewById(R.id.close_button).performClick();
        PosSession.returnResult(payment, clients);
        PosSession.snapshot(payment, "payment-deposit-ticked");
        assertTrue(added(payment, PaymentOption.deposit));
        payment.findViewById(R.id.button_pay).performClick();
        PosSession.waitFor(payment::isFinishing);
        PosSession.waitFor(() -> !payment.getApp().isSaving(deposit.getId()));
        String depositId = deposit.getId().toString();
        assertEquals(Status.deposit, OrderTableWelroRia.getFirst("id='" + depositId + "'", null).getStatus());
        assertEquals("Acme Catering", deposit.getOrderClient().getName());
        session.syncRoundAfter(() -> session.backend.getStore().row("orders", depositId) != null
                && "deposit".equals(session.backend.getStore().row("orders", depositId).get("status").getAsString()));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        PosSession.idle();
        behind(screen);

        // a later order, 12.00: Acme's 20.00 deposit is listed, and refused
        PaymentActivity later = pay(screen, "Tomato soup");
        option(later, PaymentOption.settle_deposit);
        ClientsPopupActivity deposits = nextForResult(later, ClientsPopupActivity.class);
        ListView withDeposits = deposits.findViewById(R.id.clients_list);
        PosSession.waitFor(() -> withDeposits.getChildCount() > 0); // its rows drawn: a pick acts on a shown row
        assertEquals(1, withDeposits.getCount());
        ComposeOrderActivityTest.pickClient(withDeposits, "Acme Catering");
        TableLayout rows = deposits.findViewById(R.id.deposit_list);
        PosSession.snapshot(deposits, "payment-settle-deposit");
        assertTrue(PosSession.texts(rows.getChildAt(0)).contains("20.00 PLN"));
        rows.getChildAt(0).performClick();
        PosSession.idle();
        assertEquals(later.getString(R.string.client_deposit_error), ShadowToast.getTextOfLatestToast());
        assertTrue(!deposits.isFinishing());
        deposits.onBackPressed();
        PosSession.returnResult(later, deposits);
        later.onBackPressed();
        PosSession.idle();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(later).getResultCode(), shadowOf(later).getResultIntent());
        PosSession.idle();
        behind(screen);

        // with a burger, 37.00: the deposit is taken off, 17.00 left
        later = pay(screen, "Burger");
        option(later, PaymentOption.settle_deposit);
        deposits = nextForResult(later, ClientsPopupActivity.class);
        // Acme, picked on the refused visit, is the order's client now: her deposit shows once the list is loaded
        TableLayout acme = deposits.findViewById(R.id.deposit_list);
        PosSession.waitFor(() -> acme.getChildCount() > 0);
        acme.getChildAt(0).performClick();
        PosSession.idle();
        PosSession.returnResult(later, deposits);
        PosSession.snapshot(later, "payment-deposit-settling");
        assertTrue(added(later, PaymentOption.settle_deposit));
        assertEquals("17.00", text(later, R.id.payment_value));

        // 10.00 of it paid: Deposit is refused, saying why
        ((EditText) later.findViewById(R.id.edit_cash)).setText("10");
        later.findViewById(R.id.button_pay).performClick();
        PosSession.idle();
        confirm(later);
        option(later, PaymentOption.deposit);
        assertEquals("A deposit cannot be added once the order has a payment.", ShadowToast.getTextOfLatestToast());

        // the rest paid: the deposit is settled at the back-end, and no longer offered
        Order settling = later.getCurrentOrder();
        later.findViewById(R.id.button_pay).performClick();
        PaymentActivity paid = later;
        PosSession.waitFor(paid::isFinishing);
        assertEquals(Status.paid, settling.getStatus());
        assertTrue(session.backend.getStore().row("orders", depositId).has("deposit_settled_at"));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(paid).getResultCode(), shadowOf(paid).getResultIntent());
        PosSession.idle();
        behind(screen);
        PaymentActivity next = pay(screen, "Lemonade");
        option(next, PaymentOption.settle_deposit);
        ClientsPopupActivity none = nextForResult(next, ClientsPopupActivity.class);
        PosSession.waitFor(() -> none.depositsTask != null && none.depositsTask.isFinished());
        assertEquals(0, ((ListView) none.findViewById(R.id.clients_list)).getCount());
    }

    /** Deposit for Acme, then Settle deposit: the Regulars group in the filter, which Acme is not in, lists no one; all groups list her again. */
    @Test
    public void settlingDepositsListsOnlyTheChosenClientGroup() throws Exception {
        ComposeOrderActivity screen = PosSession.openTerminal(session.signIn());
        session.runSyncService();
        PaymentActivity payment = pay(screen, "Tomato soup", "Lemonade");
        Order deposit = payment.getCurrentOrder();
        option(payment, PaymentOption.deposit);
        ((DepositDialogFragment) payment.getSupportFragmentManager().findFragmentByTag(DepositDialogFragment.class.getSimpleName()))
                .requireView().findViewById(R.id.ok_button).performClick();
        PosSession.idle();
        ClientsPopupActivity clients = nextForResult(payment, ClientsPopupActivity.class);
        ListView list = clients.findViewById(R.id.clients_list);
        PosSession.waitFor(() -> list.getCount() > 0);
        ComposeOrderActivityTest.pickClient(list, "Acme Catering");
        clients.findViewById(R.id.close_button).performClick();
        PosSession.returnResult(payment, clients);
        payment.findViewById(R.id.button_pay).performClick();
        PosSession.waitFor(payment::isFinishing);
        PosSession.waitFor(() -> !payment.getApp().isSaving(deposit.getId()));
        String depositId = deposit.getId().toString();
        session.syncRoundAfter(() -> session.backend.getStore().row("orders", depositId) != null
                && "deposit".equals(session.backend.getStore().row("orders", depositId).get("status").getAsString()));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        PosSession.idle();
        behind(screen);

        PaymentActivity later = pay(screen, "Tomato soup");
        option(later, PaymentOption.settle_deposit);
        ClientsPopupActivity deposits = nextForResult(later, ClientsPopupActivity.class);
        ListView withDeposits = deposits.findViewById(R.id.clients_list);
        PosSession.waitFor(() -> withDeposits.getCount() == 1 && deposits.depositsTask.isFinished());
        Spinner groups = deposits.findViewById(R.id.client_group);
        for (int position : new int[] {1, 0}) { // Regulars, then all groups
            Object before = deposits.depositsTask;
            groups.setSelection(position);
            PosSession.waitFor(() -> deposits.depositsTask != before && deposits.depositsTask.isFinished());
            assertEquals(position == 1 ? "Regulars" : null, deposits.filterGroup == null ? null : deposits.filterGroup.getName());
            assertEquals(position == 1 ? 0 : 1, withDeposits.getCount());
        }
    }

    /** Deposit for Acme, then Back and Pay again: the screen opens with the deposit ticked and its copy offered. */
    @Test
    public void depositAddedBeforeOffersItsCopyWhenThePaymentScreenOpensAgain() throws Exception {
        ComposeOrderActivity screen = PosSession.openTerminal(session.signIn());
        PaymentActivity payment = pay(screen, "Tomato soup", "Lemonade");
        option(payment, PaymentOption.deposit);
        ((DepositDialogFragment) payment.getSupportFragmentManager().findFragmentByTag(DepositDialogFragment.class.getSimpleName()))
                .requireView().findViewById(R.id.ok_button).performClick();
        PosSession.idle();
        ClientsPopupActivity clients = nextForResult(payment, ClientsPopupActivity.class);
        ListView list = clients.findViewById(R.id.clients_list);
        PosSession.waitFor(() -> list.getCount() > 0);
        ComposeOrderActivityTest.pickClient(list, "Acme Catering");
        clients.findViewById(R.id.close_button).performClick();
        PosSession.returnResult(payment, clients);
        payment.onBackPressed();
        PosSession.idle();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        PosSession.idle();
        behind(screen);

        PaymentActivity again = pay(screen);
        assertTrue(added(again, PaymentOption.deposit));
        option(again, PaymentOption.deposit_copy);
        assertTrue(added(again, PaymentOption.deposit_copy));
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void loyaltyPointsPayPartOfAnOrder() throws Exception {
        PaymentActivity payment = pay("Tomato soup", "Lemonade");
        Order order = payment.getCurrentOrder();

        Spinner methods = payment.findViewById(R.id.spinner_payment_type);
        methods.setSelection(1);
        PosSession.idle();
        assertEquals("Loyalty points", methods.getSelectedItem());
        payment.findViewById(R.id.button_pay).performClick();
        PosSession.idle();

        LoyaltyCardActivity cards = nextForResult(payment, LoyaltyCardActivity.class);
        ((EditText) cards.findViewById(R.id.edit_card_number_filter)).setText("100200300");
        cards.findViewById(R.id.button_find).performClick();
        PosSession.waitFor(() -> cards.findViewById(R.id.button_payment) != null);
        // the card's orders, their total and count, as the back-end holds them, once its orders' history is in too
        PosSession.waitFor(() -> ((ViewGroup) cards.findViewById(R.id.table_layout_most_ordered_items)).getChildCount() > 0);
        // each figure beside its caption
        assertEquals(List.of("Purchases total", "250.00 PLN", "Orders", "3"), PosSession.texts((View) cards.findViewById(R.id.button_card_orders_price).getParent()));
        PosSession.snapshot(cards, "payment-loyalty-card");

        // 20.00 in points asked of a card holding 10: the back-end refuses and the card offers its 10 as a part
        cards.findViewById(R.id.button_payment).performClick();
        PosSession.waitFor(() -> cards.getSupportFragmentManager().findFragmentByTag(BistroErrorDialog.class.getSimpleName()) != null);
        ((BistroErrorDialog) cards.getSupportFragmentManager().findFragmentByTag(BistroErrorDialog.class.getSimpleName()))
                .requireView().findViewById(R.id.ok_button).performClick();
        PosSession.waitFor(cards::isFinishing);
        PosSession.returnResult(payment, cards);

        assertEquals(1, order.getPayments().size());
        Payment points = order.getPayments().iterator().next();
        assertEquals("loyalty_card", points.getPaymentType());
        assertEquals(10.00, points.getSubtotalAmount(), CENT);
        // the card as the back-end answered the charge, stored on the device
        assertEquals(0.0, LoyaltyCardTableWelroRia.getFirst("number='100200300'", null).getPoints(), CENT);

        payment.findViewById(R.id.button_cash).performClick();
        payment.findViewById(R.id.button_pay).performClick();
        PosSession.idle();
        assertTrue(payment.isFinishing());
        assertEquals(Status.paid, order.getStatus());
    }

    @Test
    public void loyaltyCardFromThePaymentOptionsIsAddedToTheOrder() throws Exception {
        PaymentActivity payment = pay("Tomato soup", "Lemonade");
        PosSession.snapshot(payment, "payment-options");

        option(payment, PaymentOption.loyalty_card);
        LoyaltyCardActivity cards = nextForResult(payment, LoyaltyCardActivity.class);
        ((EditText) cards.findViewById(R.id.edit_card_number_filter)).setText("100200300");
        cards.findViewById(R.id.button_find).performClick();
        PosSession.waitFor(() -> cards.findViewById(R.id.button_assign_card_to_order) != null);
        cards.findViewById(R.id.button_assign_card_to_order).performClick();
        PosSession.waitFor(cards::isFinishing);
        PosSession.returnResult(payment, cards);

        assertTrue(payment.getCurrentOrder().isLoyaltyCard());
        assertEquals("100200300", payment.getCurrentOrder().getOrderClient().getCard().getNumber());
        // the payment options show the card on the order
        PosSession.snapshot(payment, "payment-options-card");
        ListView options = payment.findViewById(R.id.listview_payment_option);
        boolean shown = false;
        for (int i = 0; i < options.getChildCount(); i++) {
            if (options.getItemAtPosition(options.getFirstVisiblePosition() + i) == PaymentOption.loyalty_card) {
                shown = true;
                assertTrue(((CheckBox) options.getChildAt(i).findViewById(R.id.added_checkbox)).isChecked());
                assertTrue(((TextView) options.getChildAt(i).findViewById(R.id.name)).getText().toString().endsWith("0300"));
            }
        }
        assertTrue(shown);

        // paid in cash and pushed: the back-end credits the card 20.00 over its type's threshold of 10, 2 points
        session.runSyncService();
        payment.findViewById(R.id.button_cash).performClick();
        payment.findViewById(R.id.button_pay).performClick();
        PosSession.waitFor(payment::isFinishing);
        shadowOf(orderScreen).receiveResult(shadowOf(orderScreen).getNextStartedActivityForResult().intent,
                shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        PosSession.idle();
        session.syncRoundAfter(() -> session.backend.getStore().findLoyaltyCard(null, "100200300").get("points").getAsDouble() == 12.0);
        // the next sale's card screen: the card's purchases 270.00 PLN over 4 orders as the back-end holds them
        PaymentActivity next = pay(orderScreen, "Tomato soup");
        option(next, PaymentOption.loyalty_card);
        LoyaltyCardActivity again = nextForResult(next, LoyaltyCardActivity.class);
        ((EditText) again.findViewById(R.id.edit_card_number_filter)).setText("100200300");
        again.findViewById(R.id.button_find).performClick();
        PosSession.waitFor(() -> again.findViewById(R.id.button_delete_card) != null);
        PosSession.waitFor(() -> ((ViewGroup) again.findViewById(R.id.table_layout_most_ordered_items)).getChildCount() > 0);
        assertEquals(List.of("Purchases total", "270.00 PLN", "Orders", "4"), PosSession.texts((View) again.findViewById(R.id.button_card_orders_price).getParent()));
        // and its points as credited at the back-end, not the device's stored 10.0
        assertEquals("12.0", text(again, R.id.text_point_amount));
        PosSession.snapshot(again, "payment-loyalty-card-credited");

        // Edit › the client's phone (shown for a client of this location) › Save: the back-end holds it, the device keeps it after a sync round
        again.findViewById(R.id.button_edit_card).performClick();
        PosSession.idle();
        PosSession.pinWhenAsked(again);
        PosSession.waitFor(() -> again.findViewById(R.id.edit_client_phone) != null && again.findViewById(R.id.edit_client_phone).isShown());
        EditText phone = again.findViewById(R.id.edit_client_phone);
        assertEquals("+48 500 600 700", phone.getText().toString());
        phone.setText("+48 500 600 799");
        PosSession.snapshot(again, "payment-loyalty-card-edit");
        again.findViewById(R.id.button_save).performClick();
        PosSession.waitFor(() -> again.getString(R.string.loyalty_card_update_card_success).equals(ShadowToast.getTextOfLatestToast()));
        String acme = session.backend.getStore().findLoyaltyCard(null, "100200300").get("client_id").getAsString();
        session.syncRoundAfter(() -> "+48 500 600 799".equals(session.backend.getStore().row("clients", acme).get("phone").getAsString()));
        Client edit = new Client(UUID.fromString(acme));
        edit.refresh();
        assertEquals("+48 500 600 799", edit.getPhone());
        PosSession.waitFor(() -> again.findViewById(R.id.button_delete_card) != null);

        // Delete, OK: the card is removed ("The card could not be removed." before), and Find no longer finds it
        again.findViewById(R.id.button_delete_card).performClick();
        PosSession.idle();
        PosSession.pinWhenAsked(again);
        PosSession.waitFor(() -> again.getSupportFragmentManager().findFragmentByTag(LoyaltyCardRemoveCardDialogFragment.class.getSimpleName()) != null);
        ((LoyaltyCardRemoveCardDialogFragment) again.getSupportFragmentManager().findFragmentByTag(LoyaltyCardRemoveCardDialogFragment.class.getSimpleName()))
                .requireView().findViewById(R.id.ok_button).performClick();
        PosSession.waitFor(again::isFinishing);
        assertEquals(again.getString(R.string.loyalty_card_remove_success), ShadowToast.getTextOfLatestToast());
        PosSession.returnResult(next, again);
        option(next, PaymentOption.loyalty_card);
        LoyaltyCardActivity find = nextForResult(next, LoyaltyCardActivity.class);
        ((EditText) find.findViewById(R.id.edit_card_number_filter)).setText("100200300");
        find.findViewById(R.id.button_find).performClick();
        PosSession.waitFor(() -> find.getString(R.string.loyalty_card_disabled, "100200300").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(find.getCurrentFragment() instanceof LoyaltyCardInfoFragment);
    }

    /** The card's removal answered after its screen went to the background (its state saved): the card is removed and the screen closes. */
    @Test
    public void loyaltyCardRemovalAnsweredInTheBackgroundClosesTheCardScreen() throws Exception {
        PaymentActivity payment = pay("Tomato soup");
        option(payment, PaymentOption.loyalty_card);
        ActivityController<LoyaltyCardActivity> controller = Robolectric.buildActivity(LoyaltyCardActivity.class,
                shadowOf(payment).getNextStartedActivityForResult().intent).setup();
        LoyaltyCardActivity cards = controller.get();
        PosSession.idle();
        ((EditText) cards.findViewById(R.id.edit_card_number_filter)).setText("100200300");
        cards.findViewById(R.id.button_find).performClick();
        PosSession.waitFor(() -> cards.findViewById(R.id.button_delete_card) != null);
        cards.findViewById(R.id.button_delete_card).performClick();
        PosSession.idle();
        PosSession.pinWhenAsked(cards);
        PosSession.waitFor(() -> cards.getSupportFragmentManager().findFragmentByTag(LoyaltyCardRemoveCardDialogFragment.class.getSimpleName()) != null);
        ((LoyaltyCardRemoveCardDialogFragment) cards.getSupportFragmentManager().findFragmentByTag(LoyaltyCardRemoveCardDialogFragment.class.getSimpleName()))
                .requireView().findViewById(R.id.ok_button).performClick();
        // the cashier leaves the app before the back-end answers
        controller.pause().saveInstanceState(new Bundle()).stop();
        PosSession.waitFor(cards::isFinishing);
        assertEquals(cards.getString(R.string.loyalty_card_remove_success), ShadowToast.getTextOfLatestToast());
        assertFalse(LoyaltyCardTableWelroRia.getFirst("number='100200300'", null).isActive());
    }
}
