/*
 * A settings screen that scans for Bluetooth LE beacons and lets the user pick one to connect. A
 * tap on the scan button (find) either asks the system to turn Bluetooth on, with onEnableResult
 * continuing afterwards, or toggles a legacy LE scan. onLeScan parses each advertisement, and for
 * a record carrying the iBeacon prefix and an alphanumeric four-byte name it posts to the
 * activity's handler to add a row for a beacon not yet listed. Tapping a row stops any scan and
 * hands a Device, loaded from the device table or newly built, to the settings activity. The
 * scanning flag, button label and adapter are shared by find, onEnableResult, stopScanning, the
 * scan timeout and the state receiver.
 */
package org.velterix.galmelor.fragments.settings.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.helpers.external.BeaconContainer;
import com.galmelor.poslib.smartcard.usb.device.data.HexUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.welroria.generated.DeviceTableWelroRia;

/**
 * Implements LeScanCallback so that the fragment itself is the callback passed to startLeScan, and
 * the same reference is passed to stopLeScan to end that scan.
 */
public class AddBeaconFragment extends AbstractSettingsFragment implements Constants, BluetoothAdapter.LeScanCallback {

    public static final String LOG_TAG = AddBeaconFragment.class.getSimpleName();
    public static final int PERMISSION_OPEN_APP_SETTINGS = 112;
    @BindView(R.id.button_setting_beacon_scan)
    Button buttonScan;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Holds the BeaconContainer entries shown as rows; onLeScan uses contains() to add one row per
     * beacon, as judged by BeaconContainer's equality.
     */
    public List discoveredBeacons = new ArrayList();
    public LinearLayout discoveredDevicesList;
    /**
     * True from startLeScan until stopLeScan; it decides whether find and onEnableResult start or
     * stop, and which label the button shows.
     */
    public boolean scanning = false;
    /**
     * Raised on every scan start. A timeout acts only if its captured value still matches: scan 1
     * posts generation 1, the user stops and starts scan 2 (generation 2) within 20 s, and the
     * first timer then sees 1 != 2 and does nothing.
     */
    private int scanGeneration = 0;
    public boolean active = false;
    /**
     * Kept from onCreateView so inflateDeviceItem can build rows later, when scan results arrive.
     */
    public LayoutInflater inflater;
    /**
     * Bluetooth switched off ends a running scan, so the button offers to start it again; a scan
     * is started only by the user's tap or by onEnableResult.
     */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The ERROR default means an intent without a state extra never counts as Bluetooth
            // turning off.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF) {
                stopScanning();
            }
        }
    };

    @OnClick(R.id.button_setting_beacon_scan)
    public void find() {
        // Cleared on every tap, whether a scan is about to start or stop.
        discoveredBeacons.clear();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth at all; a Bluetooth radio
        // without LE support is refused the same way.
        if (bluetoothAdapter == null || !getBistroActivity().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToast(R.string.setting_printing_printers_bluetooth_unsupported, 2);
        } else if (!bluetoothAdapter.isEnabled()) {
            // No scan starts here; onEnableResult does the start/stop toggle after the system
            // enable screen returns.
            openActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), null, intent -> onEnableResult(intent));
        } else {
            if (scanning) {
                scanning = false;
                buttonScan.setText(R.string.setting_printing_printers_bluetooth_scan_start);
                bluetoothAdapter.stopLeScan(this);
            } else {
                scanning = true;
                buttonScan.setText(R.string.setting_printing_printers_bluetooth_scan_stop);
                if (discoveredDevicesList != null) {
                    // Rows from the previous scan are dropped, matching the list cleared above, so
                    // a beacon seen again gets a fresh row.
                    discoveredDevicesList.removeAllViews();
                }
                bluetoothAdapter.startLeScan(this);
                // Posted after startLeScan so the new generation number belongs to this scan.
                postScanTimeout();
            }
        }
    }

    /**
     * The scan stops by itself after 20000 ms (20 s); stopScanning does nothing if the user
     * already stopped it, and a timer left from an earlier scan is ignored.
     */
    private void postScanTimeout() {
        // Pre-increment, so the first scan gets generation 1 and every later start gets a new
        // value.
        final int generation = ++scanGeneration;
        getBistroActivity().getHandler().postDelayed(() -> {
            if (generation == scanGeneration) {
                stopScanning();
            }
        }, 20000);
    }

    /**
     * Repeats find's toggle once the enable request returns. The adapter is checked again because
     * the user may have declined; then nothing happens. bluetoothAdapter was set by find before
     * the request, and the intent data is not read.
     */
    public final void onEnableResult(Intent data) {
        if (bluetoothAdapter.isEnabled()) {
            if (scanning) {
                scanning = false;
                buttonScan.setText(R.string.setting_printing_printers_bluetooth_scan_start);
                bluetoothAdapter.stopLeScan(this);
            } else {
                scanning = true;
                buttonScan.setText(R.string.setting_printing_printers_bluetooth_scan_stop);
                if (discoveredDevicesList != null) {
                    discoveredDevicesList.removeAllViews();
                }
                bluetoothAdapter.startLeScan(this);
                postScanTimeout();
            }
        }
    }

    /**
     * Builds one list row for a beacon without attaching it; onLeScan adds it to the list. The
     * beacon is set as tag on both the row and its add button, so deviceClickListener can read it
     * whichever one was tapped. The protocol and remove controls are hidden for beacons.
     */
    public final View inflateDeviceItem(final BeaconContainer beacon) {
        @SuppressLint("InflateParams")
        View deviceView = inflater.inflate(
                getBistroActivity().isTm() ? R.layout.listview_tm_settings_bluetooth_device_item : R.layout.listview_settings_bluetooth_device_item,
                discoveredDevicesList, false);
        deviceView.findViewById(R.id.printer_protocol).setVisibility(View.GONE);
        TextView deviceMac = deviceView.findViewById(R.id.device_id);
        TextView deviceName = deviceView.findViewById(R.id.device_name);
        ImageButton deviceAdd = deviceView.findViewById(R.id.add_printer);

        // Shows the MAC address in upper case, using the default locale.
        deviceMac.setText(beacon.getBluetoothDevice().getAddress().toUpperCase(Locale.getDefault()));
        deviceName.setText(beacon.getName());

        deviceView.setOnClickListener(deviceClickListener);
        deviceAdd.setOnClickListener(deviceClickListener);
        deviceView.findViewById(R.id.remove_printer).setVisibility(View.GONE);
        deviceAdd.setTag(beacon);
        deviceView.setTag(beacon);
        return deviceView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered on the activity here and unregistered from the same activity in onDetach, so
        // each attach pairs with one detach.
        ContextCompat.registerReceiver(getBistroActivity(), stateReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its scanning flag, adapter and beacon list, when the activity
        // is recreated; onCreateView relies on that to restore the button label.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        @SuppressLint("InflateParams")
        final View view = inflater.inflate(
                getBistroActivity().isTm() ? R.layout.fragment_tm_settings_beacon : R.layout.fragment_settings_beacon, container, false);
        ButterKnife.bind(this, view);
        // Points at the new view's container, so rows inflated into an earlier view are not
        // carried over.
        discoveredDevicesList = view.findViewById(R.id.discovered_devices_list);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The list and its subtitle get the same side padding, and only in landscape.
            discoveredDevicesList.setPadding(200, 0, 200, 0);
            view.findViewById(R.id.textview_setting_subtitle_discovered).setPadding(200, 0, 200,
                    0);
        }

        // Restores the button label from the retained scanning state after the view is
        // recreated.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && scanning) {
            buttonScan.setText(R.string.setting_printing_printers_bluetooth_scan_stop);
        } else {
            // Without an adapter no scan can be running, so a retained true flag is reset.
            scanning = false;
        }
        SettingsActivity.checkBT(getBistroActivity());

        // From API 23 on, the location settings screen is opened when the GPS provider is off; its
        // result callback does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager) getBistroActivity().getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                openActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), null, result -> {
                });
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Ends a running scan so the callback does not outlive the fragment; stopScanning does
        // nothing if no scan runs.
        stopScanning();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Unregisters from the activity that onAttach registered on.
        getBistroActivity().unregisterReceiver(stateReceiver);
        active = false;
        super.onDetach();
    }

    /**
     * Turns a tapped row into a Device. A running scan is stopped first, then an active beacon
     * record with this beacon's name and the current terminal is looked up; if none exists a new
     * Bluetooth beacon Device is built from the MAC address and name. Either way it is marked
     * connected and selected and passed to the settings activity.
     */
    public final View.OnClickListener deviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BeaconContainer address = (BeaconContainer) v.getTag();
            if (address != null) {
                if (scanning) {
                    scanning = false;
                    discoveredBeacons.clear();
                    buttonScan.setText(R.string.setting_printing_printers_bluetooth_scan_start);
                    bluetoothAdapter.stopLeScan(AddBeaconFragment.this);
                }

                // Matches on device name, not on MAC address, together with the active flag,
                // beacon type and this terminal's short id.
                Device device = DeviceTableWelroRia.
                        getFirst("active=1 AND device_type='" + DeviceType.beacon + "' AND " +
                                "device_name='" + address.getName() + "' AND "
                                + "terminal_short_id='" + getApp().getTerminalShortId() + "'", null);
                if (device == null) {
                    device = new Device(address.getBluetoothDevice().getAddress(), address.getName(),
                            DeviceConnectionType.bluetooth, DeviceType.beacon, null, 0, getApp().getTerminalShortId());
                }
                device.setConnected(true);
                device.setSelected(true);

                SettingsActivity settingsActivity = getBistroActivity();
                if (settingsActivity != null) {
                    settingsActivity.onRequestConnectionListener(device);
                }
            } else {
                // Reached only for a view whose tag was not set, since inflateDeviceItem tags both
                // clickable views.
                Log.e(LOG_TAG, "missing device tag on pairing device");
            }
        }
    };

    /**
     * UI work is not done here: each accepted beacon is posted to the activity's handler, which
     * builds and adds the row.
     */
    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
        final String beaconName;
        // the record must reach the beacon name at its fixed offset (bytes 46..49)
        if (scanRecord == null || scanRecord.length < 50) {
            return;
        }
        // Checks prefix positions startByte+2 and +3 for startByte 2 to 5. For a record that
        // starts with a 3-byte flags block and then 1A FF 4C 00 02 15, the match comes at
        // startByte 5 (indexes 7 and 8). The UUID then spans indexes 9 to 24, major spans 25 and
        // 26, and minor spans 27 and 28, all inside the 50-byte minimum.
        int startByte = 2;
        boolean patternFound = false;
        // look for the iBeacon prefix (0x02 0x15) near the start of the advertisement
        while (startByte <= 5) {
            if (((int) scanRecord[startByte + 2] & 0xff) == 0x02 &&
                    ((int) scanRecord[startByte + 3] & 0xff) == 0x15) {
                patternFound = true;
                break;
            }
            startByte++;
        }
        if (patternFound) {
            // Logs the whole raw record whenever the prefix is found, whether or not the beacon is
            // listed.
            Log.e(LOG_TAG, HexUtils.hexify(scanRecord, false));
            byte[] uuidBytes = new byte[16];
            System.arraycopy(scanRecord, startByte + 4, uuidBytes, 0, 16);
            String hexString = HexUtils.hexify(uuidBytes, false);
            // The 16 UUID bytes give 32 hex characters, split into 8-4-4-4-12 groups in the usual
            // UUID form.
            String uuid = hexString.substring(0, 8) + "-" +
                    hexString.substring(8, 12) + "-" +
                    hexString.substring(12, 16) + "-" +
                    hexString.substring(16, 20) + "-" +
                    hexString.substring(20, 32);

            // Big-endian, two bytes each: 0x01 0x02 gives 1 * 256 + 2 = 258.
            final int major = (scanRecord[startByte + 20] & 0xff) * 0x100 + (scanRecord[startByte + 21] & 0xff);
            final int minor = (scanRecord[startByte + 22] & 0xff) * 0x100 + (scanRecord[startByte + 23] & 0xff);

            // the beacon name is read from a fixed offset of the scan record
            byte[] nameBytes = new byte[4];
            System.arraycopy(scanRecord, 46, nameBytes, 0, 4);
            // Decoded with the platform default charset; the name's offset does not depend on
            // where the prefix was found.
            beaconName = new String(nameBytes);

            Log.d(LOG_TAG, "Found beacon: " + beaconName + ", uuid: " + uuid + ", major: " + major + ", minor: " + minor);
            // String.matches tests the whole string, so "AB12" is accepted, while a name holding
            // zero bytes, spaces or symbols is rejected and never listed.
            if (!TextUtils.isEmpty(beaconName) && beaconName.matches("[A-Za-z0-9]+")) {
                getBistroActivity().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been destroyed before this runs, so rows are added
                        // only while a list exists. The duplicate check also runs here on the
                        // handler, in the same place as the add.
                        if (discoveredDevicesList != null) {
                            final BeaconContainer container = new BeaconContainer(device, beaconName);
                            if (!discoveredBeacons.contains(container)) {
                                discoveredBeacons.add(container);
                                discoveredDevicesList.addView(inflateDeviceItem(container));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Safe to call repeatedly: the guard makes it a no-op after the first stop. The state
     * receiver, the scan timeout and onDestroy all use it.
     */
    public final void stopScanning() {
        if (scanning) {
            scanning = false;
            buttonScan.setText(R.string.setting_printing_printers_bluetooth_scan_start);
            bluetoothAdapter.stopLeScan(this);
        }
    }
}
