package org.velterix.galmelor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.utils.PBLDeviceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.device.AddBeaconFragment;
import org.velterix.galmelor.fragments.settings.device.PingDeviceFragment;
import org.velterix.galmelor.fragments.settings.printing.AddNetworkPrinterFragment;
import org.velterix.galmelor.fragments.settings.printing.MainDevicesFragment;
import org.velterix.galmelor.testing.PosSession;

import standin.printer.StandInPrinter;

/**
 * Settings › Devices › Add: a Bluetooth LE beacon found by a scan and stored, and the ping of a
 * stored network printer's address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class, qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsBeaconPingTest {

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

    @Test
    public void beaconFoundByScanIsStoredAndListed() throws Exception {
        session = new PosSession();
        // a device with Bluetooth LE, switched on
        shadowOf(session.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        SettingsActivity settings = SettingsDevicesTest.openSettings(session);
        settings.findViewById(R.id.button_settings_devices).performClick();
        PosSession.idle();
        // "Beacon" in the list of devices to add
        ((Spinner) settings.findViewById(R.id.spinner_devices_type)).setSelection(4);
        PosSession.idle();
        assertTrue(settings.getCurrentSettingsFragment() instanceof AddBeaconFragment);
        settings.findViewById(R.id.button_setting_beacon_scan).performClick();
        PosSession.idle();
        assertEquals(settings.getString(R.string.setting_printing_printers_bluetooth_scan_stop),
                ((TextView) settings.findViewById(R.id.button_setting_beacon_scan)).getText().toString());

        // the host hands each advertisement to the callback the screen registered: an iBeacon
        // advertisement (flags, Apple's 0x02 0x15 with UUID, major, minor, power) and its scan
        // response (a name, then service data whose first four bytes, at offset 46, name the beacon)
        BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getSingleLeScanCallback();
        callback.onLeScan(adapter.getRemoteDevice("C4:7C:8D:6A:01:02"), -60, record("Kb3x"));
        callback.onLeScan(adapter.getRemoteDevice("C4:7C:8D:6A:01:03"), -71, record("Qd9z"));
        // a repeated advertisement adds no second row, nor does one too short to carry a beacon's name
        callback.onLeScan(adapter.getRemoteDevice("C4:7C:8D:6A:01:02"), -58, record("Kb3x"));
        callback.onLeScan(adapter.getRemoteDevice("C4:7C:8D:6A:01:04"), -80, Arrays.copyOf(record("Zz1y"), 31));
        PosSession.idle();
        ViewGroup found = settings.findViewById(R.id.discovered_devices_list);
        assertEquals(2, found.getChildCount());
        assertEquals("C4:7C:8D:6A:01:03", ((TextView) found.getChildAt(1).findViewById(R.id.device_id)).getText().toString());
        PosSession.snapshot(settings, "settings-add-beacon");

        found.getChildAt(1).performClick();
        PosSession.idle();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals(1, PBLDeviceUtils.getAddedDevices(session.app.getTerminalShortId()).size());
        Device stored = PBLDeviceUtils.getAddedDevices(session.app.getTerminalShortId()).get(0);
        assertEquals("Qd9z", stored.getDeviceName());
        assertEquals("C4:7C:8D:6A:01:03", stored.getDeviceAddress());
        assertEquals(DeviceType.beacon, stored.getType());
        assertTrue(settings.getCurrentSettingsFragment() instanceof MainDevicesFragment);
        ListView list = settings.findViewById(R.id.listview_printer_and_devices);
        PosSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        assertEquals(stored, list.getAdapter().getItem(list.getHeaderViewsCount()));
        PosSession.snapshot(settings, "settings-devices-beacon");
    }

    /**
     * Bluetooth off: Scan asks to switch it on; at the user's yes Android tells each step of it
     * (turning on, on) and then answers, and one scan runs; Bluetooth switched off ends it, asking nothing.
     */
    @Test
    public void beaconScanRunsOnceBluetoothIsSwitchedOnAtItsRequest() throws Exception {
        session = new PosSession();
        shadowOf(session.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        SettingsActivity settings = SettingsDevicesTest.openSettings(session);
        settings.findViewById(R.id.button_settings_devices).performClick();
        PosSession.idle();
        ((Spinner) settings.findViewById(R.id.spinner_devices_type)).setSelection(4);
        PosSession.idle();
        TextView scan = settings.findViewById(R.id.button_setting_beacon_scan);
        scan.performClick();
        PosSession.idle();
        List<Intent> asked = enableRequests(settings);
        assertEquals(1, asked.size());

        bluetooth(adapter, BluetoothAdapter.STATE_TURNING_ON);
        bluetooth(adapter, BluetoothAdapter.STATE_ON);
        shadowOf(settings).receiveResult(asked.get(0), Activity.RESULT_OK, null);
        PosSession.idle();
        assertEquals(settings.getString(R.string.setting_printing_printers_bluetooth_scan_stop), scan.getText().toString());
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        assertTrue(enableRequests(settings).isEmpty());

        bluetooth(adapter, BluetoothAdapter.STATE_TURNING_OFF);
        bluetooth(adapter, BluetoothAdapter.STATE_OFF);
        assertEquals(settings.getString(R.string.setting_printing_printers_bluetooth_scan_start), scan.getText().toString());
        assertTrue(enableRequests(settings).isEmpty());
    }

    /** The adapter in that state, and Android's broadcast of it. */
    private void bluetooth(BluetoothAdapter adapter, int state) {
        shadowOf(adapter).setState(state);
        session.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        PosSession.idle();
    }

    /**
     * The requests to switch Bluetooth on that the screen started for their answer since the last look
     * (opening it without Bluetooth also asks, for no answer: requestCode -1).
     */
    private static List<Intent> enableRequests(Activity screen) {
        List<Intent> requests = new ArrayList<>();
        for (ShadowActivity.IntentForResult started; (started = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            if (started.requestCode >= 0 && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(started.intent.getAction())) {
                requests.add(started.intent);
            }
        }
        return requests;
    }

    /** An iBeacon advertisement padded to 31 bytes and a 31-byte scan response naming the beacon. */
    private static byte[] record(String name) {
        byte[] record = new byte[62];
        byte[] ad = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(ad, 0, record, 0, ad.length);
        for (int i = 0; i < 16; i++) {
            record[9 + i] = (byte) (0xf7 + i);
        }
        record[26] = 1;    // major 1
        record[28] = 7;    // minor 7
        record[29] = (byte) 0xc5;
        byte[] response = {0x0a, 0x09, 'F', 'r', 'o', 'n', 't', '-', 'b', 'c', 'n', 0x0c, 0x16, 0x0d, (byte) 0xd0};
        System.arraycopy(response, 0, record, 31, response.length);
        System.arraycopy(name.getBytes(), 0, record, 46, 4);
        return record;
    }

    @Test
    public void storedPrinterAddressIsPinged() throws Exception {
        session = new PosSession();
        SettingsActivity settings = SettingsDevicesTest.openSettings(session);
        // a network printer added by its address (the app checks it answers as a printer)
        printer = SettingsDevicesTest.standInPrinter(StandInPrinter.Kind.POSNET, Printer.Protocol.POSNET.getNetworkPort());
        settings.findViewById(R.id.button_settings_devices).performClick();
        PosSession.idle();
        settings.findViewById(R.id.button_add_device).performClick();
        PosSession.idle();
        ((Spinner) settings.findViewById(R.id.printer_protocol)).setSelection(Arrays.asList(AddNetworkPrinterFragment.protocolNames).indexOf("POSNET"));
        PosSession.idle();
        ((EditText) settings.findViewById(R.id.edittext_printer_ip)).setText("127.0.0.1");
        ((EditText) settings.findViewById(R.id.edittext_printer_name)).setText("Bar printer");
        settings.findViewById(R.id.add_printer).performClick();
        PosSession.waitFor(() -> !session.app.getPrinters().isEmpty());

        settings.findViewById(R.id.button_settings_devices).performClick();
        PosSession.idle();
        // "Ping device" in the list of devices to add
        ((Spinner) settings.findViewById(R.id.spinner_devices_type)).setSelection(7);
        PosSession.idle();
        assertTrue(settings.getCurrentSettingsFragment() instanceof PingDeviceFragment);
        // the host part of the address not typed yet
        EditText ip4 = settings.findViewById(R.id.edittext_printer_ip4);
        settings.findViewById(R.id.start).performClick();
        PosSession.idle();
        assertEquals(settings.getString(R.string.settings_reports_warn), ShadowToast.getTextOfLatestToast());

        Spinner devices = settings.findViewById(R.id.devices_ip);
        devices.setSelection(1);
        PosSession.idle();
        assertEquals("1", ip4.getText().toString());
        assertEquals("127", ((EditText) settings.findViewById(R.id.edittext_printer_ip1)).getText().toString());
        settings.findViewById(R.id.start).performClick();
        // the code runs the device's /system/bin/ping, which this machine lacks: the run stops after its
        // first line (the screen logs the failed start and stays); replies and the summary can't show here
        TextView logs = settings.findViewById(R.id.logs);
        PosSession.waitFor(() -> logs.getText().toString().startsWith("PING: 127.0.0.1"));
        PosSession.snapshot(settings, "settings-ping");
        assertTrue(settings.getCurrentSettingsFragment() instanceof PingDeviceFragment);
    }
}
