package org.velterix.galmelor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.printer.PrinterService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.testing.PosSession;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

import standin.printer.StandInPrinter;

/**
 * Settings › Devices › Add printer: a USB printer from the devices the host's UsbManager reports,
 * whose test page goes over the host's USB link to the Posnet printer stand-in, and an
 * HTTP-service printer by address whose test receipt reaches the HTTP printer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class, qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAddPrinterTest {

    private PosSession session;
    private StandInPrinter printer;

    @After
    public void tearDown() {
        if (printer != null) {
            printer.close();
        }
        if (session != null) {
            session.stop();
        }
    }

    /** Devices, then Add: the view of the add screen the Add printer page holds under this tag. */
    private static View addPrinterScreen(SettingsActivity settings, String tag) {
        settings.findViewById(R.id.button_settings_devices).performClick();
        PosSession.idle();
        settings.findViewById(R.id.button_add_device).performClick();
        PosSession.idle();
        return settings.getCurrentSettingsFragment().getChildFragmentManager().findFragmentByTag(tag).getView();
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

        View usb = addPrinterScreen(settings, "USBPrinterFragment");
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
        printer = new StandInPrinter(StandInPrinter.Kind.POSNET, 0, 60_000);
        UsbLinkToStandIn.port = printer.getPort();
        settings.findViewById(R.id.button_settings_devices).performClick();
        PosSession.idle();
        ListView devices = settings.findViewById(R.id.listview_printer_and_devices);
        shadowOf(devices).populateItems();
        shadowOf(devices).performItemClick(devices.getHeaderViewsCount());
        PosSession.idle();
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

        View http = addPrinterScreen(settings, "AddHttpServicePrinterFragment");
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
        settings.findViewById(R.id.button_settings_devices).performClick();
        PosSession.idle();
        ListView list = settings.findViewById(R.id.listview_printer_and_devices);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        PosSession.idle();
        settings.findViewById(R.id.printer_command_test).performClick();
        Intent test = SettingsDevicesTest.startedService(session.app, "org.velterix.galmelor.printer.PRINT_TEST");
        Robolectric.buildService(PrinterService.class, test).create().startCommand(0, 1);
        PosSession.waitFor(() -> !printer.requests().isEmpty());
        // the FLINK test receipt: one sale record of a coffee
        assertTrue(printer.requests().get(0), printer.requests().get(0).contains("S,1,______,_,__;coffee;0.01;1;"));
    }
}
