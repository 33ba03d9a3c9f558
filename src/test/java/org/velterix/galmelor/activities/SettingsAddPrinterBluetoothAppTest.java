package org.velterix.galmelor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.utils.BistroDevice;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.printing.AddAlertPrinterFragment;
import org.velterix.galmelor.fragments.settings.printing.AddDeviceFragment;
import org.velterix.galmelor.fragments.settings.printing.PrinterDetailsFragment;
import org.velterix.galmelor.testing.PosSession;


/**
 * Settings > Devices > Add printer: a paired Bluetooth printer, and a printer another terminal of
 * the location shares; after each add the alert, whose OK opens the printer's details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAddPrinterBluetoothAppTest {

    private PosSession session;

    @After
    public void tearDown() {
        session.stop();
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

    /** The add screen the printer page holds under this tag. */
    private static View part(SettingsActivity settings, String tag) {
        Fragment part = settings.getCurrentSettingsFragment().getChildFragmentManager().findFragmentByTag(tag);
        return part.requireView();
    }

    /** The alert after an add: its OK opens the added printer's details. */
    private static PrinterDetailsFragment okOnAlert(SettingsActivity settings, String shot) throws Exception {
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof AddAlertPrinterFragment);
        PosSession.idle();
        PosSession.snapshot(settings, shot);
        settings.findViewById(R.id.button_ok).performClick();
        PosSession.idle();
        assertTrue(settings.getCurrentSettingsFragment() instanceof PrinterDetailsFragment);
        return (PrinterDetailsFragment) settings.getCurrentSettingsFragment();
    }

    @Test
    public void pairedBluetoothPrinterIsAddedAndSelectedOnceItHasAMode() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:88");
        shadowOf(device).setName("Receipt printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        session = new PosSession();
        SettingsActivity settings = SettingsDevicesTest.openSettings(session);
        addPrinterPage(settings);
        ViewGroup paired = part(settings, "AddBluetoothPrinterFragment").findViewById(R.id.connected_usb_printer_list);
        assertEquals(1, paired.getChildCount());
        View row = paired.getChildAt(0);
        assertEquals("RECEIPT PRINTER", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        Spinner protocols = row.findViewById(R.id.printer_protocol);
        for (int i = 0; i < protocols.getCount(); i++) {
            if ("ESCPOS".equals(protocols.getItemAtPosition(i))) {
                protocols.setSelection(i);
            }
        }
        PosSession.snapshot(settings, "settings-add-printer-bluetooth");
        row.findViewById(R.id.add_printer).performClick();
        PosSession.waitFor(() -> !session.app.getPrinters().isEmpty());
        Printer added = (Printer) session.app.getPrinters().get(0);
        assertEquals(DeviceConnectionType.bluetooth, added.getConnectionType());
        assertEquals(device.getAddress(), added.getDeviceAddress());
        assertEquals(Printer.Protocol.ESCPOS, added.getProtocol());
        okOnAlert(settings, "settings-add-printer-alert");

        // selected in the devices list before it has a mode: refused with the app's message
        settings.findViewById(R.id.button_settings_devices).performClick();
        PosSession.idle();
        ListView list = settings.findViewById(R.id.listview_printer_and_devices);
        shadowOf(list).populateItems();
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.device_checkbox).performClick();
        PosSession.idle();
        assertEquals(settings.getString(R.string.printer_mode_no_modes_error), ShadowToast.getTextOfLatestToast());
        assertFalse(added.isSelected());
        // its details: it prints the receipts; then it is selected
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        PosSession.idle();
        settings.findViewById(R.id.mode_title_layout).performClick();
        PosSession.idle();
        settings.findViewById(R.id.checkbox_mode_receipt).performClick();
        PosSession.idle();
        assertTrue(added.supportsMode(Mode.RECEIPT));
        settings.findViewById(R.id.button_settings_devices).performClick();
        PosSession.idle();
        ListView devices = settings.findViewById(R.id.listview_printer_and_devices);
        shadowOf(devices).populateItems();
        devices.getChildAt(devices.getHeaderViewsCount()).findViewById(R.id.device_checkbox).performClick();
        PosSession.idle();
        assertTrue(added.isSelected());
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
