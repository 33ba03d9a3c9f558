package org.velterix.galmelor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.btwiz.library.BTWiz;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.BluetoothBarcodeScannerConnection;
import com.galmelor.poslib.printer.PrinterService;
import com.galmelor.poslib.sync.SyncService;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowToast;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ScaleAndScannerTest;
import org.velterix.galmelor.fragments.settings.printing.AddDeviceFragment;
import org.velterix.galmelor.fragments.settings.printing.MainDevicesFragment;
import org.velterix.galmelor.testing.PosSession;
import org.welroria.generated.DeviceTableWelroRia;

import standin.scanner.ScannerStandIn;

/**
 * Settings › Devices › the Add list's "Add device": the page holds the Bluetooth barcode scanner,
 * the USB scanner and the POS pager screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class, qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAddDeviceTest {

    private PosSession session;
    private ScannerStandIn scanner;
    private PrinterService printerService;

    @After
    public void tearDown() {
        if (scanner != null) {
            // the scanner switched off ends its link; the app's disconnect ends its static read thread
            scanner.close();
            for (Device device : DeviceTableWelroRia.get("device_type = 'barcode'", null)) {
                new BluetoothBarcodeScannerConnection(device, session.app).closeConnection(device);
            }
        }
        if (printerService != null) {
            printerService.onDestroy();
        }
        if (session != null) {
            session.stop();
        }
    }

    /** Android runs the services the app started; Robolectric needs them handed over (one printer service). */
    private void runStartedServices() {
        Intent started;
        while ((started = shadowOf(session.app).getNextStartedService()) != null) {
            String cls = started.getComponent().getClassName();
            if (SyncService.class.getName().equals(cls)) {
                Robolectric.buildService(SyncService.class, started).create().get().onStartCommand(started, 0, 1);
            } else if (PrinterService.class.getName().equals(cls)) {
                if (printerService == null) {
                    printerService = Robolectric.buildService(PrinterService.class, started).create().get();
                }
                printerService.onStartCommand(started, 0, 1);
            }
        }
        PosSession.idle();
    }

    /** A broadcast of the host's Bluetooth about the device. */
    private void bluetooth(String action, BluetoothDevice device, int bondState) {
        Intent intent = new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        if (bondState != 0) {
            intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, bondState);
        }
        session.app.sendBroadcast(intent);
        PosSession.idle();
    }

    /** Copies in to out until in ends, then closes out. */
    static void pump(InputStream in, OutputStream out) {
        Thread thread = new Thread(() -> {
            try (OutputStream to = out) {
                byte[] buffer = new byte[256];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    to.write(buffer, 0, n);
                    to.flush();
                }
            } catch (Exception e) {
                // the link closed
            }
        }, "bluetooth-pump");
        thread.setDaemon(true);
        thread.start();
    }

    @Test
    public void bluetoothScannerFoundPairedAndAddedScansItemsIntoTheOrder() throws Exception {
        // a scanner in reach, not paired yet; its RFCOMM socket (Robolectric's) carries the scanner stand-in's link
        scanner = new ScannerStandIn();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:66");
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BTWiz.DEFAULT_SPP_UUID);
        Socket tcp = new Socket("127.0.0.1", scanner.getPort());
        pump(shadowOf(socket).getOutputStreamSink(), tcp.getOutputStream());
        pump(tcp.getInputStream(), shadowOf(socket).getInputStreamFeeder());

        session = new PosSession();
        session.startProviders();
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        runStartedServices();
        SettingsActivity settings = SettingsDevicesTest.fling(order);
        openAddDevice(settings);
        View bt = SettingsAddPrinterTest.part(settings, "AddBTBarcodeScannerFragment");
        ViewGroup found = bt.findViewById(R.id.discovered_devices_list);
        ViewGroup paired = bt.findViewById(R.id.connected_usb_printer_list);
        assertEquals(0, paired.getChildCount());

        // the discovery: found before it has a name (left out), listed once its name comes
        bluetooth(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null, 0);
        bluetooth(BluetoothDevice.ACTION_FOUND, device, 0);
        assertEquals(0, found.getChildCount());
        shadowOf(device).setName("BT scanner");
        bluetooth(BluetoothDevice.ACTION_NAME_CHANGED, device, 0);
        assertEquals(1, found.getChildCount());
        assertEquals("BT SCANNER", ((TextView) found.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
        PosSession.snapshot(settings, "settings-add-bt-scanner-found");

        // pairing: the host bonds it and tells; it moves to the paired list with its protocol
        found.getChildAt(0).findViewById(R.id.add_printer).performClick();
        bluetooth(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null, 0);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        bluetooth(BluetoothDevice.ACTION_BOND_STATE_CHANGED, device, BluetoothDevice.BOND_BONDED);
        assertEquals(0, found.getChildCount());
        assertEquals(1, paired.getChildCount());
        View row = paired.getChildAt(0);
        ((Spinner) row.findViewById(R.id.printer_protocol)).setSelection(0);
        PosSession.snapshot(settings, "settings-add-bt-scanner-paired");
        row.findViewById(R.id.add_printer).performClick();
        PosSession.idle();
        runStartedServices();
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof MainDevicesFragment);
        assertEquals(1, PBLDbUtils.count("SELECT COUNT(*) FROM devices WHERE device_type = 'barcode'"
                + " AND type = 'bluetooth' AND device_address = '00:11:22:33:44:66' AND selected = 1"));
        settings.finish();

        // a scan on the order screen: the item's dialog, OK adds it
        scanner.scan("5901234123457");
        PosSession.waitFor(() -> ScaleAndScannerTest.scannedDialog(order) != null && ScaleAndScannerTest.scannedDialog(order).isVisible());
        TextView name = ScaleAndScannerTest.scannedDialog(order).requireView().findViewById(R.id.item_name);
        assertTrue(name.getText().toString(), name.getText().toString().contains("Still water"));
        ScaleAndScannerTest.scannedDialog(order).requireView().findViewById(R.id.scanned_barcode_ok).performClick();
        PosSession.waitFor(() -> order.getCurrentOrder() != null && order.getCurrentOrder().getOrderItems(true).size() == 1);
        assertEquals(5.0, order.getCurrentOrder().getOrderItems(true).get(0).getGrossPriceTotal(), 0.001);
    }

    @Test
    public void pairedScannerRowTappedIsAddedWithTheProtocolChosenInThatRow() throws Exception {
        // two scanners already paired with the host
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice barcode = adapter.getRemoteDevice("00:11:22:33:44:66");
        BluetoothDevice qr = adapter.getRemoteDevice("00:11:22:33:44:77");
        shadowOf(barcode).setName("BT scanner");
        shadowOf(qr).setName("QR reader");
        shadowOf(adapter).setBondedDevices(new java.util.HashSet<>(java.util.Arrays.asList(barcode, qr)));

        session = new PosSession();
        SettingsActivity settings = SettingsDevicesTest.openSettings(session);
        openAddDevice(settings);
        ViewGroup paired = SettingsAddPrinterTest.part(settings, "AddBTBarcodeScannerFragment").findViewById(R.id.connected_usb_printer_list);
        assertEquals(2, paired.getChildCount());
        // the second row set to QR codes, the first left as it is; a tap on the row itself
        View row = paired.getChildAt(1);
        ((Spinner) row.findViewById(R.id.printer_protocol)).setSelection(Device.ScannerProtocol.QR_CODE.ordinal());
        row.performClick();
        PosSession.idle();
        assertEquals(1, PBLDbUtils.count("SELECT COUNT(*) FROM devices WHERE device_type = 'qr_code'"
                + " AND device_address = '" + ((BluetoothDevice) row.getTag()).getAddress() + "'"));
    }

    /** A USB device as the host reports it (no serial number reader). */
    private static UsbDevice usbDevice(String name, int vendorId, int productId) throws Exception {
        Class<?> serialReader = Class.forName("android.hardware.usb.IUsbSerialReader");
        return ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, name), ClassParameter.from(int.class, vendorId),
                ClassParameter.from(int.class, productId), ClassParameter.from(int.class, 3),
                ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 1),
                ClassParameter.from(String.class, "Vendor"), ClassParameter.from(String.class, "Scanner"),
                ClassParameter.from(String.class, "1.0"), ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
                ClassParameter.from(serialReader, java.lang.reflect.Proxy.newProxyInstance(serialReader.getClassLoader(),
                        new Class<?>[]{serialReader}, (proxy, method, args) -> null)),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }

    @Test
    public void usbScannerListedWithoutBlacklistedOnesIsAddedAndItsCodesAddItems() throws Exception {
        session = new PosSession();
        session.startProviders();
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        runStartedServices();
        SettingsActivity settings = SettingsDevicesTest.fling(order);
        // plugged in: a device of the app's blacklist only
        shadowOf(settings.getManager()).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/002", 1032, 12291), true);
        openAddDevice(settings);
        View usb = SettingsAddPrinterTest.part(settings, "AddUSBReaderFragment");
        ListView list = usb.findViewById(R.id.connected_usb_printer_list);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(usb.findViewById(R.id.no_printer_to_add).isShown());

        // a barcode scanner plugged in: Refresh lists it
        shadowOf(settings.getManager()).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/003", 1504, 4608), true);
        usb.findViewById(R.id.button_setting_refresh_devices).performClick();
        PosSession.idle();
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        ((EditText) row.findViewById(R.id.edittext_printer_name)).setText("Counter scanner");
        ((Spinner) row.findViewById(R.id.printer_protocol)).setSelection(0);
        PosSession.idle();
        PosSession.snapshot(settings, "settings-add-usb-scanner");
        row.findViewById(R.id.add_printer).performClick();
        PosSession.waitFor(() -> PBLDbUtils.count("SELECT COUNT(*) FROM devices WHERE device_type = 'barcode' AND type = 'usb'"
                + " AND device_name = 'Counter scanner' AND device_serial_number = 'V1504P4608' AND selected = 1") == 1);
        // Add takes the page back to the devices list, which holds the scanner once
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof MainDevicesFragment);
        ListView devices = settings.findViewById(R.id.listview_printer_and_devices);
        PosSession.snapshot(settings, "settings-usb-scanner-added");
        assertEquals(1, Collections.frequency(PosSession.texts(devices), "Counter scanner"));
        settings.finish();

        // the scanner is a keyboard to the host: its keys reach the order screen, which reads the code
        ScaleAndScannerTest.scan(order, "5901234123457");
        PosSession.waitFor(() -> ScaleAndScannerTest.scannedDialog(order) != null && ScaleAndScannerTest.scannedDialog(order).isVisible());
        TextView name = ScaleAndScannerTest.scannedDialog(order).requireView().findViewById(R.id.item_name);
        assertTrue(name.getText().toString(), name.getText().toString().contains("Still water"));
    }

    /** Devices, then "Add device" (position 1) in the Add list. */
    private static void openAddDevice(SettingsActivity settings) throws Exception {
        settings.findViewById(R.id.button_settings_devices).performClick();
        PosSession.idle();
        ((Spinner) settings.findViewById(R.id.spinner_devices_type)).setSelection(1);
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof AddDeviceFragment);
    }

    @Test
    public void pagerPinOfTheUserOnTheLockComesFromTheBackend() throws Exception {
        session = new PosSession();
        SettingsActivity settings = SettingsDevicesTest.openSettings(session);
        openAddDevice(settings);
        PosSession.snapshot(settings, "settings-add-device");

        // the pager's button asks for a user on the lock: a wrong PIN is refused there
        settings.findViewById(R.id.button_refresh).performClick();
        PosSession.idle();
        LockPatternActivity lock = PosSession.unlock(settings, "9999");
        assertFalse(lock.isFinishing());
        assertEquals(settings.getString(R.string.pattern_no_users_permited), ShadowToast.getTextOfLatestToast());
        assertTrue(PosSession.enterPin(settings, lock, "1234"));

        // the back-end makes Olga's pager PIN and keeps it: asked again, the same one shows
        TextView pin = settings.findViewById(R.id.textview_settings_pin);
        PosSession.waitFor(() -> pin.getText().toString().matches("\\d{4}"));
        String first = pin.getText().toString();
        PosSession.snapshot(settings, "settings-pager-pin");
        assertTrue(PosSession.texts(settings.getWindow().getDecorView()).contains(settings.getString(R.string.settings_pospager_pin)));
        pin.setText("");
        settings.findViewById(R.id.button_refresh).performClick();
        PosSession.idle();
        assertTrue(PosSession.unlock(settings, "1234").isFinishing());
        PosSession.waitFor(() -> pin.getText().length() > 0);
        assertEquals(first, pin.getText().toString());
    }
}
