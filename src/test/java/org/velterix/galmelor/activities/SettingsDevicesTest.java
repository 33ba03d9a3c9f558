package org.velterix.galmelor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.printer.PrinterService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.PaymentActivity;
import org.velterix.galmelor.fragments.settings.device.AddTerminalFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment.DisplayMenuCategoriesFragment;
import org.velterix.galmelor.fragments.settings.printing.AddNetworkPrinterFragment;
import org.velterix.galmelor.fragments.settings.printing.MainDevicesFragment;
import org.velterix.galmelor.fragments.settings.printing.PrinterDetailsFragment;
import org.velterix.galmelor.testing.PosSession;
import org.welroria.generated.PrinterTableWelroRia;

import java.util.Arrays;

import standin.printer.StandInPrinter;
import standin.terminal.EServiceStandIn;

/**
 * Settings reached from the order screen (a leftward fling), its section bar, and the devices
 * the user adds there: a network printer by address that prints a test page at the printer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class, qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsDevicesTest {

    private PosSession session;
    private StandInPrinter printer;

    @After
    public void tearDown() {
        if (printer != null) {
            printer.close();
        }
        if (terminal != null) {
            terminal.close();
        }
        if (session != null) {
            session.stop();
        }
    }

    /** Sign-in, the Terminal module, then a leftward fling over the order screen's menu items. */
    static SettingsActivity openSettings(PosSession session) throws Exception {
        return fling(PosSession.openTerminal(session.signIn()));
    }

    /** A leftward fling over the order screen's menu items opens the settings. */
    public static SettingsActivity fling(ComposeOrderActivity order) {
        View main = ((DisplayMenuCategoriesFragment) order.getSupportFragmentManager()
                .findFragmentById(R.id.layout_display_menu_container)).itemsGrid;
        long down = SystemClock.uptimeMillis();
        float y = main.getHeight() / 2f;
        float[] xs = {main.getWidth() * 0.9f, main.getWidth() * 0.7f, main.getWidth() * 0.5f, main.getWidth() * 0.3f};
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            main.dispatchTouchEvent(MotionEvent.obtain(down, down + 20L * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
        return PosSession.next(order, SettingsActivity.class);
    }

    /** The printer stand-in on the protocol's fixed port (waits while another test run holds the port). */
    public static StandInPrinter standInPrinter(StandInPrinter.Kind kind, int port) throws Exception {
        return onFixedPort(() -> new StandInPrinter(kind, port));
    }

    /** A stand-in that listens on its protocol's fixed port, opened once another test run no longer holds the port. */
    static <T> T onFixedPort(java.util.concurrent.Callable<T> open) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return open.call();
            } catch (java.net.BindException e) {
                if (i == 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    private static final String QUERY_REACHED = "org.velterix.galmelor.printer.QUERY_CONNECTED_PRINTERS";

    /** The first printer row's status dot, the list laid out as the screen draws it now. */
    private static ImageView statusDot(SettingsActivity settings, ListView list) {
        View decor = settings.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(Math.max(decor.getWidth(), 1280), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(decor.getHeight(), 800), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        return list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.device_status);
    }

    /** The colour the status dot shows in its present state. */
    private static int dotColour(ImageView dot) {
        return ((GradientDrawable) dot.getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    /** The next service intent the app started with this action (earlier ones are skipped). */
    static Intent startedService(GalmelorApplication app, String action) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no service started with " + action);
    }

    @Test
    public void networkPrinterAddedByAddressPrintsATestPage() throws Exception {
        session = new PosSession();
        SettingsActivity settings = openSettings(session);
        PosSession.snapshot(settings, "settings-blank");

        settings.findViewById(R.id.button_settings_devices).performClick();
        PosSession.idle();
        settings.findViewById(R.id.button_add_device).performClick();
        PosSession.idle();
        PosSession.snapshot(settings, "settings-add-printer");

        // a Posnet printer at its protocol's network port
        printer = standInPrinter(StandInPrinter.Kind.POSNET, Printer.Protocol.POSNET.getNetworkPort());
        Spinner protocols = settings.findViewById(R.id.printer_protocol);
        protocols.setSelection(Arrays.asList(AddNetworkPrinterFragment.protocolNames).indexOf("POSNET"));
        PosSession.idle();
        ((EditText) settings.findViewById(R.id.edittext_printer_ip)).setText("127.0.0.1");
        ((EditText) settings.findViewById(R.id.edittext_printer_name)).setText("Bar printer");
        settings.findViewById(R.id.add_printer).performClick();
        PosSession.waitFor(() -> !session.app.getPrinters().isEmpty());
        Printer added = (Printer) session.app.getPrinters().get(0);
        assertEquals("Bar printer", added.getPrinterName());
        assertEquals("127.0.0.1", added.getDeviceAddress());
        assertEquals(Printer.Protocol.POSNET, added.getProtocol());

        // the devices list shows it; its details send a test page
        settings.findViewById(R.id.button_settings_devices).performClick();
        PosSession.idle();
        ListView list = settings.findViewById(R.id.listview_printer_and_devices);
        PosSession.snapshot(settings, "settings-devices");
        // until the printer service answers, the list takes the printer as reachable; asked which it
        // reaches, the service (nothing printed yet) names none: the row's dot turns another colour
        assertTrue(statusDot(settings, list).isEnabled());
        int reached = dotColour(statusDot(settings, list));
        ServiceController<PrinterService> service = Robolectric.buildService(PrinterService.class,
                startedService(session.app, QUERY_REACHED)).create().startCommand(0, 1);
        PosSession.waitFor(() -> !statusDot(settings, list).isEnabled());
        assertNotEquals(reached, dotColour(statusDot(settings, list)));
        PosSession.snapshot(settings, "settings-devices-printer-unreached");
        shadowOf(list).populateItems();
        int row = list.getHeaderViewsCount();
        shadowOf(list).performItemClick(row);
        PosSession.idle();
        assertTrue(settings.getCurrentSettingsFragment() instanceof PrinterDetailsFragment);
        PosSession.snapshot(settings, "settings-printer-details");
        // the commands sit in the page's scroll view, Test within the screen
        View testButton = ((ViewGroup) settings.findViewById(R.id.printer_details_scroll_view)).findViewById(R.id.printer_command_test);
        int[] at = new int[2];
        testButton.getLocationInWindow(at);
        assertTrue(testButton.isShown() && at[1] + testButton.getHeight() <= settings.getWindow().getDecorView().getHeight());
        // a status check with the type the spinner shows, then the test page
        settings.findViewById(R.id.printer_command_status).performClick();
        PosSession.idle();
        startedService(session.app, "org.velterix.galmelor.printer.STATUS_GENERAL");
        settings.findViewById(R.id.printer_command_test).performClick();
        Intent test = startedService(session.app, "org.velterix.galmelor.printer.PRINT_TEST");
        service.get().onStartCommand(test, 0, 2);
        PosSession.waitFor(() -> printer.received().length > 0);
        assertTrue(printer.receivedText(), printer.receivedText().contains("\u0002"));
    }

    @Test
    public void networkPrinterAddedByHostNameKeepsTheProtocolChosenInItsDetails() throws Exception {
        session = new PosSession();
        SettingsActivity settings = openSettings(session);
        settings.findViewById(R.id.button_settings_devices).performClick();
        PosSession.idle();
        settings.findViewById(R.id.button_add_device).performClick();
        PosSession.idle();

        // a Posnet printer by a host name without dots, the name field left empty
        printer = standInPrinter(StandInPrinter.Kind.POSNET, Printer.Protocol.POSNET.getNetworkPort());
        Spinner protocols = settings.findViewById(R.id.printer_protocol);
        protocols.setSelection(Arrays.asList(AddNetworkPrinterFragment.protocolNames).indexOf("POSNET"));
        PosSession.idle();
        ((EditText) settings.findViewById(R.id.edittext_printer_ip)).setText("localhost");
        settings.findViewById(R.id.add_printer).performClick();
        PosSession.waitFor(() -> !session.app.getPrinters().isEmpty());
        Printer added = (Printer) session.app.getPrinters().get(0);
        assertEquals("netlocalhost", added.getPrinterName());

        // its details: another fiscal protocol chosen, then back to the devices list
        settings.findViewById(R.id.button_settings_devices).performClick();
        PosSession.idle();
        ListView list = settings.findViewById(R.id.listview_printer_and_devices);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        PosSession.idle();
        Spinner protocol = settings.findViewById(R.id.spinner_setting_printer_protocol);
        for (int i = 0; i < protocol.getCount(); i++) {
            if ("NOVITUS".equals(protocol.getItemAtPosition(i))) {
                protocol.setSelection(i);
            }
        }
        PosSession.idle();
        settings.findViewById(R.id.button_settings_devices).performClick();
        PosSession.idle();
        assertEquals(Printer.Protocol.NOVITUS, PrinterTableWelroRia.getPrinter(added.getId()).getProtocol());
    }

    @Test
    public void terminalAddedByAddressIsStoredListedAndPaysByCard() throws Exception {
        session = new PosSession();
        session.startProviders();
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        SettingsActivity settings = fling(order);
        settings.findViewById(R.id.button_settings_devices).performClick();
        PosSession.idle();
        // "Payment terminal" in the list of devices to add
        Spinner types = settings.findViewById(R.id.spinner_devices_type);
        types.setSelection(3);
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof AddTerminalFragment);

        Spinner protocols = settings.findViewById(R.id.printer_protocol);
        protocols.setSelection(Arrays.asList(AddTerminalFragment.softPosProtocolNames).indexOf("eService"));
        PosSession.idle();
        terminal = standInTerminal();
        // no address: nothing is added
        settings.findViewById(R.id.add_printer).performClick();
        PosSession.idle();
        ((EditText) settings.findViewById(R.id.edittext_printer_ip)).setText("127.0.0.1");
        ((EditText) settings.findViewById(R.id.edittext_printer_name)).setText("Counter terminal");
        PosSession.snapshot(settings, "settings-add-terminal");
        settings.findViewById(R.id.add_printer).performClick();
        PosSession.waitFor(() -> PBLDeviceUtils.getPaymentTerminal(session.app.getTerminalShortId()) != null);
        Device stored = PBLDeviceUtils.getPaymentTerminal(session.app.getTerminalShortId());
        assertEquals("Counter terminal", stored.getDeviceName());
        assertEquals("127.0.0.1", stored.getDeviceAddress());
        assertEquals(Device.TerminalProtocol.eService.name(), stored.getProtocol());
        assertEquals(1, PBLDeviceUtils.getPaymentTerminals(session.app.getTerminalShortId()).size());

        // Add takes the page back to the devices list, the terminal its one row
        PosSession.idle();
        assertTrue(String.valueOf(settings.getCurrentSettingsFragment()), settings.getCurrentSettingsFragment() instanceof MainDevicesFragment);
        ListView list = settings.findViewById(R.id.listview_printer_and_devices);
        PosSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        PosSession.snapshot(settings, "settings-devices-terminal");
        assertEquals(stored, list.getAdapter().getItem(list.getHeaderViewsCount()));
        shadowOf(list).populateItems();
        assertEquals("Remove", ((TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.remove_device)).getText().toString());
        settings.finish();

        // a card payment on an order goes to that terminal, which approves it
        PosSession.tapItem(order, 0, "Tomato soup");
        PosSession.tapItem(order, 0, "Lemonade");
        // the lines are added off the main thread: PAY on an order still empty only says so
        PosSession.waitFor(() -> order.getCurrentOrder().getOrderItems(true).size() == 2);
        order.findViewById(R.id.button_pay).performClick();
        PosSession.idle();
        PosSession.unlock(order, "1234");
        PaymentActivity payment = PosSession.next(order, PaymentActivity.class);
        Order paid = payment.getCurrentOrder();
        payment.findViewById(R.id.button_credit_card).performClick();
        payment.findViewById(R.id.button_pay).performClick();
        PosSession.idle();
        // the terminal's status while it works (for the eye; it may already be done)
        DialogFragment status = (DialogFragment) payment.getSupportFragmentManager().findFragmentByTag("PaymentTerminalStatusDialogFragment");
        if (status != null && status.getDialog() != null) {
            PosSession.snapshot(status.getDialog(), "payment-terminal-status");
        }
        PosSession.waitFor(payment::isFinishing);
        assertEquals(Status.paid, paid.getStatus());
        assertEquals("credit_card", paid.getPayments().iterator().next().getPaymentType());
        assertEquals(1, PBLDbUtils.count("SELECT COUNT(*) FROM payment_terminal_transactions WHERE type = 'sale'"));
    }

    private EServiceStandIn terminal;

    public static EServiceStandIn standInTerminal() throws Exception {
        return onFixedPort(() -> new EServiceStandIn(Device.TerminalProtocol.eService.getNetworkPort()));
    }
}
