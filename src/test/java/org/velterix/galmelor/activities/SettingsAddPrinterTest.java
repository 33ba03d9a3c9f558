package org.velterix.galmelor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.btwiz.library.BTWiz;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.printer.PrinterService;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.PBLDateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.fragments.settings.printing.AddAlertPrinterFragment;
import org.velterix.galmelor.fragments.settings.printing.AddDeviceFragment;
import org.velterix.galmelor.fragments.settings.printing.PrinterDetailsFragment;
import org.velterix.galmelor.testing.PosSession;
import org.welroria.generated.PrinterTableWelroRia;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import standin.printer.StandInPrinter;

/**
 * Settings › Devices › Add printer: a paired Bluetooth printer, whose sale receipt goes over the
 * host's Bluetooth link to the Exorigo printer stand-in, a printer another terminal of the
 * location shares, a USB printer from the devices the host's UsbManager reports, whose test page
 * goes over the host's USB link to the Posnet printer stand-in, and an HTTP-service printer by
 * address whose test receipt reaches the HTTP printer stand-in; after each add the alert, whose
 * OK opens the printer's details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAddPrinterTest {

    private PosSession session;
    private StandInPrinter printer;
    private Socket link;
    private ServiceController<PrinterService> printerService;

    @After
    public void tearDown() throws IOException {
        if (link != null) {
            // the far end closed ends the app's read; the printer service, destroyed, closes the
            // printer's shared link (kept in a static map for the JVM's next test)
            link.close();
            if (printerService != null) {
                printerService.destroy();
            }
        }
        if (printer != null) {
            printer.close();
        }
        if (session != null) {
            session.stop();
        }
    }

    /** Settings from the order screen, Devices, the Add list's "Add printer". */
    private static View addPrinterPage(SettingsActivity settings) {
        settings.findViewById(R.id.button_settings_devices).performClick();
        PosSession.idle();
        settings.findViewById(R.id.button_add_device).performClick();
        PosSession.idle();
        assertTrue(settings.getCurrentSettingsFragment() instanceof AddDeviceFragment);
        return settings.getCurrentSettingsFragment().requireView();
    }

    /** The add screen the printer (or device) page holds under this tag. */
    static View part(SettingsActivity settings, String tag) {
        Fragment part = settings.getCurrentSettingsFragment().getChildFragmentManager().findFragmentByTag(tag);
        return part.requireView();
    }

    /** The alert after an add: its OK opens the added printer's details. */
    public static PrinterDetailsFragment okOnAlert(SettingsActivity settings, String shot) throws Exception {
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof AddAlertPrinterFragment);
        PosSession.idle();
        PosSession.snapshot(settings, shot);
        settings.findViewById(R.id.button_ok).performClick();
        PosSession.idle();
        assertTrue(settings.getCurrentSettingsFragment() instanceof PrinterDetailsFragment);
        return (PrinterDetailsFragment) settings.getCurrentSettingsFragment();
    }

    /** A USB printer's configuration: one interface with a bulk IN and a bulk OUT endpoint. */
    private static UsbConfiguration printerConfiguration() {
        UsbInterface printerInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printerInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new Parcelable[]{printerInterface});
        return configuration;
    }

    /**
     * The host's USB link to the printer. Robolectric's own shadow writes every bulk transfer, IN
     * ones too, into one outgoing pipe and reports it done in full, so a read never ends; here an
     * OUT transfer goes to the printer stand-in over its socket and an IN transfer reads its answer.
     */
    @Implements(UsbDeviceConnection.class)
    public static class UsbLinkToStandIn extends ShadowUsbDeviceConnection {
        static int port;
        private Socket socket;

        @Implementation
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            try {
                socket = new Socket("127.0.0.1", port);
                socket.setSoTimeout(50);
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            try {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    socket.getOutputStream().write(buffer, 0, length);
                    return length;
                }
                return socket.getInputStream().read(buffer, 0, length);
            } catch (SocketTimeoutException e) {
                return 0;
            } catch (IOException e) {
                return -1;
            }
        }

        @Implementation
        protected boolean releaseInterface(UsbInterface intf) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return true;
        }
    }

    @Test
    @Config(shadows = UsbLinkToStandIn.class)
    public void usbPrinterTheUsbManagerReportsIsStoredAndPrints() throws Exception {
        session = new PosSession();
        SettingsActivity settings = SettingsDevicesTest.openSettings(session);
        // a receipt printer plugged in: the host lists it in its UsbManager, permission granted
        Class<?> serialReader = Class.forName("android.hardware.usb.IUsbSerialReader");
        UsbDevice device = ReflectionHelpers.callConstructor(UsbDevice.class,
                from(String.class, "/dev/bus/usb/001/002"), from(int.class, 0x0416), from(int.class, 0x5011),
                from(int.class, 7), from(int.class, 1), from(int.class, 2),
                from(String.class, "Winbond"), from(String.class, "POS58"), from(String.class, "1.0"),
                from(UsbConfiguration[].class, new UsbConfiguration[]{printerConfiguration()}),
                from(serialReader, java.lang.reflect.Proxy.newProxyInstance(serialReader.getClassLoader(),
                        new Class<?>[]{serialReader}, (proxy, method, args) -> null)),
                from(boolean.class, false), from(boolean.class, false), from(boolean.class, false),
                from(boolean.class, false), from(boolean.class, false));
        shadowOf(settings.getManager()).addOrUpdateUsbDevice(device, true);

        addPrinterPage(settings);
        View usb = part(settings, "USBPrinterFragment");
        ListView list = usb.findViewById(R.id.connected_usb_printer_list);
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        ((EditText) row.findViewById(R.id.edittext_printer_name)).setText("Counter USB");
        Spinner protocols = row.findViewById(R.id.printer_protocol);
        for (int i = 0; i < protocols.getCount(); i++) {
            if ("POSNET".equals(protocols.getItemAtPosition(i))) {
                protocols.setSelection(i);
            }
        }
        PosSession.idle();
        PosSession.snapshot(settings, "settings-add-printer-usb");
        row.findViewById(R.id.add_printer).performClick();
        PosSession.waitFor(() -> !session.app.getPrinters().isEmpty());

        Printer added = (Printer) session.app.getPrinters().get(0);
        assertEquals("Counter USB", added.getPrinterName());
        assertEquals(DeviceConnectionType.usb, added.getConnectionType());
        assertEquals(Printer.Protocol.POSNET, added.getProtocol());
        assertEquals("/dev/bus/usb/001/002", added.getDeviceAddress());
        assertEquals("V1046P20497", added.getDeviceSerialNumber());

        // its details' Test prints a test page through the USB link at the printer stand-in
        printer = new StandInPrinter(StandInPrinter.Kind.POSNET, 0);
        UsbLinkToStandIn.port = printer.getPort();
        okOnAlert(settings, "settings-add-printer-usb-alert");
        settings.findViewById(R.id.printer_command_test).performClick();
        Intent test = SettingsDevicesTest.startedService(session.app, "org.velterix.galmelor.printer.PRINT_TEST");
        Robolectric.buildService(PrinterService.class, test).create().startCommand(0, 1);
        PosSession.waitFor(() -> printer.received().length > 0);
        assertTrue(printer.receivedText(), printer.receivedText().contains("\u0002"));
    }

    @Test
    public void httpServicePrinterByAddressPrintsAtTheStandIn() throws Exception {
        session = new PosSession();
        SettingsActivity settings = SettingsDevicesTest.openSettings(session);
        printer = SettingsDevicesTest.standInPrinter(StandInPrinter.Kind.HTTP, Printer.Protocol.FLINK.getNetworkPort());

        addPrinterPage(settings);
        View http = part(settings, "AddHttpServicePrinterFragment");
        ((Spinner) http.findViewById(R.id.printer_protocol)).setSelection(0);
        PosSession.idle();
        assertEquals("5530", ((TextView) http.findViewById(R.id.textview_protocol_port)).getText().toString());
        // a host name is no IPv4 address: the screen says so and adds nothing
        EditText address = http.findViewById(R.id.edittext_printer_ip);
        address.setText("printer.local");
        http.findViewById(R.id.add_printer).performClick();
        PosSession.idle();
        assertEquals(settings.getString(R.string.error_ip_address), ShadowToast.getTextOfLatestToast());
        assertTrue(session.app.getPrinters().isEmpty());

        address.setText("127.0.0.1");
        ((EditText) http.findViewById(R.id.edittext_printer_name)).setText("Till printer");
        PosSession.snapshot(settings, "settings-add-printer-http");
        http.findViewById(R.id.add_printer).performClick();
        PosSession.waitFor(() -> !session.app.getPrinters().isEmpty());
        Printer added = (Printer) session.app.getPrinters().get(0);
        assertEquals("Till printer", added.getPrinterName());
        assertEquals(DeviceConnectionType.http_service, added.getConnectionType());
        assertEquals(Printer.Protocol.FLINK, added.getProtocol());
        assertEquals("http://127.0.0.1:5530", added.getDeviceAddress());

        // its details' Test sends a test page to the printer service, which posts it to the printer
        okOnAlert(settings, "settings-add-printer-http-alert");
        settings.findViewById(R.id.printer_command_test).performClick();
        Intent test = SettingsDevicesTest.startedService(session.app, "org.velterix.galmelor.printer.PRINT_TEST");
        Robolectric.buildService(PrinterService.class, test).create().startCommand(0, 1);
        PosSession.waitFor(() -> !printer.requests().isEmpty());
        // the FLINK test receipt: one sale record of a coffee
        assertTrue(printer.requests().get(0), printer.requests().get(0).contains("S,1,______,_,__;coffee;0.01;1;"));
    }

    /**
     * The host's Bluetooth link to the device: Robolectric hands the app one socket per device, whose
     * writes go here straight to the stand-in over TCP, as on a real socket (the shadow's pipe would
     * hold each until its reader's next one-second poll; the app does not flush), and whose reads
     * get the stand-in's answers. The TCP link is returned for the test to close.
     */
    public static Socket linkToStandIn(BluetoothDevice device, int port) throws Exception {
        ShadowBluetoothSocket shadow = shadowOf(device.createRfcommSocketToServiceRecord(BTWiz.DEFAULT_SPP_UUID));
        Socket link = new Socket("127.0.0.1", port);
        OutputStream requests = link.getOutputStream();
        shadow.setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) throws IOException {
                requests.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                requests.write(b, off, len);
            }
        });
        // its answers come back into the socket; the link closed ends the app's read
        SettingsAddDeviceTest.pump(link.getInputStream(), shadow.getInputStreamFeeder());
        return link;
    }

    @Test
    public void pairedBluetoothPrinterIsAddedSelectedOnceItHasAModeAndPrintsASaleReceipt() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:88");
        shadowOf(device).setName("Receipt printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        printer = new StandInPrinter(StandInPrinter.Kind.EXORIGO, 0);
        link = linkToStandIn(device, printer.getPort());

        session = new PosSession();
        session.startProviders();
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        session.runSyncService();
        SettingsActivity settings = SettingsDevicesTest.fling(order);
        addPrinterPage(settings);
        ViewGroup paired = part(settings, "AddBluetoothPrinterFragment").findViewById(R.id.connected_usb_printer_list);
        assertEquals(1, paired.getChildCount());
        View row = paired.getChildAt(0);
        assertEquals("RECEIPT PRINTER", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        Spinner protocols = row.findViewById(R.id.printer_protocol);
        for (int i = 0; i < protocols.getCount(); i++) {
            if ("EXORIGO".equals(protocols.getItemAtPosition(i))) {
                protocols.setSelection(i);
            }
        }
        PosSession.idle();
        PosSession.snapshot(settings, "settings-add-printer-bluetooth");
        row.findViewById(R.id.add_printer).performClick();
        PosSession.waitFor(() -> !session.app.getPrinters().isEmpty());
        Printer added = (Printer) session.app.getPrinters().get(0);
        assertEquals(DeviceConnectionType.bluetooth, added.getConnectionType());
        assertEquals(device.getAddress(), added.getDeviceAddress());
        assertEquals(Printer.Protocol.EXORIGO, added.getProtocol());
        okOnAlert(settings, "settings-add-printer-alert");
        readWhileTheSyncRuns();

        // Use ticked in the devices list before it has a mode: refused with the app's message
        tap(settings.findViewById(R.id.button_settings_devices));
        ListView list = settings.findViewById(R.id.listview_printer_and_devices);
        shadowOf(list).populateItems();
        readWhileTheSyncRuns();
        tap(list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.device_checkbox));
        assertEquals(settings.getString(R.string.printer_mode_no_modes_error), ShadowToast.getTextOfLatestToast());
        readWhileTheSyncRuns();
        // its details: Advanced options, Modes, the Fiscal box a fiscal protocol shows (Receipt hidden)
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        PosSession.idle();
        readWhileTheSyncRuns();
        tap(settings.findViewById(R.id.more_options));
        tap(settings.findViewById(R.id.mode_title_layout));
        assertFalse(settings.findViewById(R.id.checkbox_mode_receipt).isShown());
        tap(settings.findViewById(R.id.checkbox_mode_fiscal));
        readWhileTheSyncRuns();
        PosSession.snapshot(settings, "settings-printer-modes-fiscal");
        tap(settings.findViewById(R.id.settings_return));
        tap(settings.findViewById(R.id.settings_return));
        tap(settings.findViewById(R.id.button_settings_devices));
        readWhileTheSyncRuns();
        // Use ticked again: now selected, in Fiscal mode
        ListView devices = settings.findViewById(R.id.listview_printer_and_devices);
        shadowOf(devices).populateItems();
        tap(devices.getChildAt(devices.getHeaderViewsCount()).findViewById(R.id.device_checkbox));
        readWhileTheSyncRuns();
        Printer selected = session.app.getPrinter(added.getId());
        assertTrue(selected.isSelected());
        assertTrue(selected.supportsMode(Mode.FISCAL));
        PosSession.snapshot(settings, "settings-devices-bluetooth-printer");
        settings.finish();

        // two cash sales: each receipt goes over the Bluetooth link to the printer
        SettingsReportsTest.cashSale(order, "Tomato soup", "Lemonade");
        runPrinterService();
        PosSession.waitFor(() -> printer.receivedText().contains("T\u001b?a20.00"));
        SettingsReportsTest.cashSale(order, "Lemonade");
        runPrinterService();
        PosSession.waitFor(() -> printer.receivedText().contains("T\u001b?a8.00"));
        // the Exorigo frames of each receipt after its start (C): its lines (name, NUL,
        // quantity*price), then its total (T)
        String[] receipts = printer.receivedText().split("\u001b\u0080C\u001b\u0083");
        assertEquals(3, receipts.length);
        assertTrue(receipts[1], receipts[1].contains("DTOMATO SOUP (BOWL)\u00001.00*12.00\u001b")
                && receipts[1].contains("DLEMONADE (0.3 L)\u00001.00*8.00\u001b") && receipts[1].contains("T\u001b?a20.00"));
        assertTrue(receipts[2], !receipts[2].contains("TOMATO") && receipts[2].contains("DLEMONADE (0.3 L)\u00001.00*8.00\u001b")
                && receipts[2].contains("T\u001b?a8.00"));
    }

    /** A shown control tapped, as a person taps it. */
    private static void tap(View control) {
        assertTrue(control.isShown());
        control.performClick();
        PosSession.idle();
    }

    /**
     * A person's pace: the screen is read while the sync pushes the printer's change and a round
     * ends after that, its pull handing the printer's row back.
     */
    private void readWhileTheSyncRuns() throws InterruptedException {
        PosSession.waitFor(() -> PrinterTableWelroRia.get("is_synced=0", null).isEmpty());
        Date pushed = PBLDateUtils.getDate();
        PosSession.waitFor(() -> session.app.getLastSync() != null && session.app.getLastSync().after(pushed));
    }

    /** Android runs the printer service the app started; one service, as the app has. */
    private void runPrinterService() {
        for (Intent started; (started = shadowOf(session.app).getNextStartedService()) != null; ) {
            if (PrinterService.class.getName().equals(started.getComponent().getClassName())) {
                if (printerService == null) {
                    printerService = Robolectric.buildService(PrinterService.class, started).create();
                }
                printerService.withIntent(started).startCommand(0, 1);
            }
        }
    }

    @Test
    public void printerSharedByAnotherTerminalIsAdded() throws Exception {
        session = new PosSession();
        SettingsActivity settings = SettingsDevicesTest.openSettings(session);
        addPrinterPage(settings);
        View screen = part(settings, "AddAppPrinterFragment");
        ExpandableListView printers = screen.findViewById(R.id.connected_usb_printer_list);
        assertTrue(screen.findViewById(R.id.no_printer_to_add).isShown());

        // The location's other terminals answer the screen's LAN scan; the handshake
        // (PBAppConnectionUtils.handleConfirmHandShake) adds each with the printers it shares. One
        // JVM can't be a second terminal beside this one (one app, one address, port 4999), so
        // their answers are added as the handshake adds them: terminal 3 runs an older app whose
        // printer carries no connection type, terminal 2 shares its selected kitchen printer.
        Printer old = new Printer("Old printer", null, DeviceConnectionType.net, Printer.Protocol.POSNET,
                session.app.getCurrentLocation().getOrganizationId(), "3", null);
        old.setConnectionType(null);
        old.setSelected(true);
        BistroDevice older = new BistroDevice("3", "127.0.0.3", 4999, "3");
        older.setAddedPrintersToThisDevice(Arrays.asList(old));
        session.app.addConnectedDevice(older);
        screen.findViewById(R.id.button_setting_refresh_devices).performClick();
        PosSession.idle();
        assertEquals(settings.getString(R.string.printer_old_version), ShadowToast.getTextOfLatestToast());
        assertEquals(0, printers.getExpandableListAdapter().getGroupCount());

        Printer shared = new Printer("Kitchen printer", null, DeviceConnectionType.net, Printer.Protocol.POSNET,
                session.app.getCurrentLocation().getOrganizationId(), "2", null);
        shared.setDeviceAddress("127.0.0.5");
        shared.setSelected(true);
        BistroDevice second = new BistroDevice("2", "127.0.0.2", 4999, "2");
        second.setAddedPrintersToThisDevice(Arrays.asList(shared));
        session.app.addConnectedDevice(second);
        screen.findViewById(R.id.button_setting_refresh_devices).performClick();
        PosSession.idle();
        assertEquals(1, printers.getExpandableListAdapter().getGroupCount());
        shadowOf(printers).populateItems();
        PosSession.snapshot(settings, "settings-add-printer-app");
        View row = printers.getChildAt(1);
        assertEquals("Kitchen printer", ((TextView) row.findViewById(R.id.device_printer_name)).getText().toString());
        row.findViewById(R.id.add_printer).performClick();
        PosSession.waitFor(() -> !session.app.getPrinters().isEmpty());
        Printer added = (Printer) session.app.getPrinters().get(0);
        assertEquals(DeviceConnectionType.app, added.getConnectionType());
        assertEquals("127.0.0.2", added.getDeviceAddress());
        assertEquals("2", added.getDeviceSerialNumber());
        assertEquals(session.app.getTerminalShortId(), added.getTerminalShortId());

        PrinterDetailsFragment details = okOnAlert(settings, "settings-add-printer-app-alert");
        String title = ((TextView) details.requireView().findViewById(R.id.textview_setting_title)).getText().toString();
        assertTrue(title, title.startsWith("Kitchen printer"));
    }
}
