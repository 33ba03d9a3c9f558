/*
 * Finds nearby Bluetooth devices, pairs or unpairs them, and registers a paired device as a
 * barcode, QR, PAN, NFC or card-reader input on this terminal. A broadcast receiver, registered in
 * onAttach and unregistered in onDetach, turns discovery, name-change and bond-state events into
 * rows in two layouts: the discovered list is backed by discoveredDevices, and the paired list
 * gets rows with a protocol spinner. Pairing and unpairing call createBond and removeBond
 * reflectively. Connecting builds a Device from the spinner choice, shows a loading dialog and
 * passes the Device to the activity. The app's get-devices broadcast then hides the dialog and, on
 * success, opens MainDevicesFragment. Because the instance is retained, discoveredDevices survives
 * recreation and is redrawn in each new view.
 */
package org.velterix.galmelor.fragments.settings.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.DeviceType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.fragments.settings.printing.MainDevicesFragment;

public class AddBTBarcodeScannerFragment extends AbstractSettingsFragment implements Constants {

    public static final String LOG_TAG = "AddBTBarcodeScannerFragment";

    /**
     * Each listener is created once and shared by every row that buildDiscoveredItem and
     * buildConnectedItem inflate; a handler finds its device through the tag on the clicked view.
     */
    public final View.OnClickListener pairClickListener = AddBTBarcodeScannerFragment.this::onPairClick;

    public final View.OnClickListener connectClickListener = AddBTBarcodeScannerFragment.this::onConnectClick;

    public final View.OnClickListener removeClickListener = AddBTBarcodeScannerFragment.this::onRemoveClick;

    /**
     * Tracks whether discovery is running, so that a repeated discovery-started broadcast does not
     * clear the discovered list a second time.
     */
    public boolean discovering = false;
    /**
     * Keeps MainDevicesFragment from being injected twice during one attachment; onDetach resets
     * it.
     */
    public boolean mainDevicesShown = false;

    /**
     * The row containers are null until onCreateView runs, which is why the receiver checks them
     * before adding or removing rows.
     */
    public LinearLayout discoveredDevicesList;

    public LinearLayout connectedDevicesList;

    /**
     * The inflater is kept from onCreateView so that rows can still be inflated later, from
     * receiver callbacks.
     */
    public LayoutInflater mInflater;
    @BindView(R.id.button_setting_refresh_devices)
    Button buttonRefresh;
    @BindView(R.id.button_setting_bluetooth_scan)
    Button buttonScan;
    @BindView(R.id.textview_setting_title)
    TextView textLabel;

    /**
     * The list of discovered devices outlives the view because the fragment is retained.
     * contains() relies on BluetoothDevice equality, which compares hardware addresses.
     */
    public final ArrayList<BluetoothDevice> discoveredDevices = new ArrayList<>();

    /**
     * Every branch first checks that the fragment is still added and has an activity, because
     * broadcasts can arrive between detach and unregistration.
     */
    public final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            SettingsActivity activity = getBistroActivity();
            if (!AddBTBarcodeScannerFragment.this.isAdded() || activity == null) {
                return;
            }
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    Log.e(LOG_TAG, "missing device tag on " + action);
                    return;
                }
                // Only named devices that are not already listed get a row. A device found without
                // a name can still be added later through the name-changed branch, which applies
                // the same check.
                if (!discoveredDevices.contains(device) && !TextUtils.isEmpty(device.getName())) {
                    discoveredDevices.add(device);
                    if (discoveredDevicesList != null) {
                        discoveredDevicesList.addView(buildDiscoveredItem(device));
                    }
                }
            } else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    Log.e(LOG_TAG, "missing device tag on " + action);
                    return;
                }
                if (!discoveredDevices.contains(device) && !TextUtils.isEmpty(device.getName())) {
                    discoveredDevices.add(device);
                    if (discoveredDevicesList != null) {
                        discoveredDevicesList.addView(buildDiscoveredItem(device));
                    }
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    Log.e(LOG_TAG, "missing device tag on " + action);
                    return;
                }
                // A missing extra defaults to 0, which matches neither BOND_BONDED nor BOND_NONE.
                // That case and BOND_BONDING both fall through with no change.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0);
                // When bonding completes, the device moves from the discovered list to the paired
                // list; when a bond is removed, only its paired row goes.
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    discoveredDevices.remove(device);
                    if (discoveredDevicesList != null)
                        removeViewByTag(discoveredDevicesList, device);
                    if (connectedDevicesList != null)
                        connectedDevicesList.addView(buildConnectedItem(device));
                } else if (bondState == BluetoothDevice.BOND_NONE) {
                    if (connectedDevicesList != null)
                        removeViewByTag(connectedDevicesList, device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action) && !discovering) {
                discovering = true;
                buttonScan.setText(R.string.setting_printing_printers_bluetooth_scan_stop);
                discoveredDevices.clear();
                if (discoveredDevicesList != null)
                    discoveredDevicesList.removeAllViews();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action) && buttonScan != null) {
                discovering = false;
                buttonScan.setText(R.string.setting_printing_printers_bluetooth_scan_start);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED
                    .equals(action)) {
                // Any change in adapter state, such as Bluetooth being switched on, starts a new
                // discovery scan.
                BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
                ba.startDiscovery();
            } else if ("org.velterix.galmelor.printer.ACTION_GET_DEVICES".equals(action)) {
                activity.hideLoadingDialog();
                if (intent.getExtras() != null
                        && intent.getExtras().containsKey("org.velterix.galmelor.printer.ACTION_BARCODE_THREAD_CHECK")) {
                    if (intent.getExtras().getBoolean("org.velterix.galmelor.printer.ACTION_BARCODE_THREAD_CHECK")) {
                        if (!mainDevicesShown) {
                            mainDevicesShown = true;
                            activity.injectSettingsFragment(new MainDevicesFragment(), true);
                        }
                    } else {
                        showToast(R.string.setting_info_network_error, 2);
                    }
                }
            }
        }
    };

    private void onPairClick(View v) {
        BluetoothDevice device = (BluetoothDevice) v.getTag();
        if (device == null) {
            Log.e(LOG_TAG, "missing bluetoothDevice tag on pairing bluetoothDevice");
            return;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Discovery is cancelled before bonding or connecting; the Android Bluetooth guidance is
        // to stop an ongoing scan first because it slows connections.
        adapter.cancelDiscovery();

        // A Bluetooth LE device whose name contains this marker skips bonding entirely. It is
        // connected straight away as an NFC device using the ACR1255U protocol's enum name.
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE
                && device.getName() != null
                && device.getName().contains("ACR1255U")) {
            Device deviceToConnect = new Device(device,
                    device.getName(),
                    DeviceConnectionType.bluetooth,
                    DeviceType.nfc,
                    Device.ScannerProtocol.ACR1255U.name(),
                    0,
                    getApp().getTerminalShortId());
            String message = getString(R.string.device_connecting);
            getBistroActivity().showLoadingDialog(message);
            getBistroActivity().onRequestConnectionListener(deviceToConnect);
            return;
        }

        // createBond is invoked reflectively
        try {
            // Any failure, from a missing method to an invocation error, is reported with a
            // pairing-unsupported toast. On success, the bond-state broadcast moves the row to the
            // paired list.
            Method method = device.getClass().getMethod("createBond",
                    (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            showToast(getString(R.string.setting_printing_printers_bluetooth_pairing_unsupported),
                    2);
            Log.e(LOG_TAG, "can't invoke bluetooth pairing", e);
        }
    }

    /**
     * Builds a Device from the clicked paired row and the protocol chosen in its spinner, then
     * shows a loading dialog and passes the Device to the activity. A click on the row finds the
     * spinner inside the row; a click on its add button finds it through the button's parent.
     */
    private void onConnectClick(View v) {
        BluetoothDevice device = (BluetoothDevice) v.getTag();
        if (device != null) {
            Spinner protocol = v.findViewById(R.id.printer_protocol);
            if (protocol == null) {
                protocol = ((View) v.getParent()).findViewById(R.id.printer_protocol);
            }
            // The spinner position is used as an index into ScannerProtocol.values(), so the list
            // from getScannerProtocols must be in enum declaration order. For example, position 0
            // selects values()[0].
            Device.ScannerProtocol scannerProtocol = Device.ScannerProtocol.values()
                    [protocol.getSelectedItemPosition()];

            Device deviceToConnect;
            // Each protocol maps to a DeviceType. Only DBS and ACR1255U pass a protocol string,
            // DBS via toString() and ACR1255U via name(), and any protocol not listed here falls
            // into the card_reader branch.
            if (scannerProtocol == Device.ScannerProtocol.BARCODE_PLAIN_TEXT) {
                deviceToConnect = new Device(device,
                        device.getName(),
                        DeviceConnectionType.bluetooth,
                        DeviceType.barcode,
                        null,
                        0,
                        getApp().getTerminalShortId());
            } else if (scannerProtocol == Device.ScannerProtocol.DBS) {
                deviceToConnect = new Device(device,
                        device.getName(),
                        DeviceConnectionType.bluetooth,
                        DeviceType.barcode,
                        scannerProtocol.toString(),
                        0,
                        getApp().getTerminalShortId());
            } else if (scannerProtocol == Device.ScannerProtocol.PAN) {
                deviceToConnect = new Device(device,
                        device.getName(),
                        DeviceConnectionType.bluetooth,
                        DeviceType.pan,
                        null,
                        0,
                        getApp().getTerminalShortId());
            } else if (scannerProtocol == Device.ScannerProtocol.QR_CODE) {
                deviceToConnect = new Device(device,
                        device.getName(),
                        DeviceConnectionType.bluetooth,
                        DeviceType.qr_code,
                        null,
                        0,
                        getApp().getTerminalShortId());
            } else if (scannerProtocol == Device.ScannerProtocol.ACR1255U) {
                deviceToConnect = new Device(device,
                        device.getName(),
                        DeviceConnectionType.bluetooth,
                        DeviceType.nfc,
                        scannerProtocol.name(),
                        0,
                        getApp().getTerminalShortId());
            } else {
                deviceToConnect = new Device(device,
                        device.getName(),
                        DeviceConnectionType.bluetooth,
                        DeviceType.card_reader,
                        null,
                        0,
                        getApp().getTerminalShortId());
            }
            String message = getString(R.string.device_connecting);
            getBistroActivity().showLoadingDialog(message);
            getBistroActivity().onRequestConnectionListener(deviceToConnect);
        }
    }

    /**
     * Removes the bond through reflection; the resulting BOND_NONE broadcast makes the receiver
     * drop the paired row.
     */
    private void onRemoveClick(View v) {
        BluetoothDevice device = (BluetoothDevice) v.getTag();
        if (device == null) {
            Log.e(LOG_TAG, "missing device tag on removing printer");
            return;
        }

        try {
            Method method = device.getClass().getMethod("removeBond",
                    (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            showToast(getString(R.string.setting_printing_printers_bluetooth_pairing_unsupported),
                    2);
            Log.e(LOG_TAG, "can't invoke bluetooth pairing", e);
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("org.velterix.galmelor.printer.ACTION_GET_DEVICES");
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver, while system
        // Bluetooth broadcasts are still delivered. The custom get-devices action therefore has to
        // come from this app.
        ContextCompat.registerReceiver(getBistroActivity(), deviceReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance is what keeps discoveredDevices and the flags across
        // configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;

        int layoutId = getBistroActivity().isTm() ? R.layout
                .fragment_tm_settings_barcode_scanner_bluetooth : R.layout
                .fragment_settings_barcode_scanner_bluetooth;
        View view = inflater.inflate(layoutId, container, false);
        ButterKnife.bind(this, view);

        textLabel.setText(R.string.setting_barcode_label_main_bluetooth);

        discoveredDevicesList = view.findViewById(R.id.discovered_devices_list);
        connectedDevicesList = view.findViewById(R.id.connected_usb_printer_list);
        // In landscape, the lists and their subtitles get 200 pixels of side padding, since
        // setPadding takes raw pixels. The paired list also gets 40 pixels at the bottom.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int padding = 200;
            discoveredDevicesList.setPadding(padding, 0, padding, 0);
            connectedDevicesList.setPadding(padding, 0, padding, 40);
            view.findViewById(R.id.textview_setting_subtitle_discovered).setPadding(padding, 0, padding, 0);
            view.findViewById(R.id.textview_setting_subtitle_paired).setPadding(padding, 0, padding, 0);
        }

        // Redraws the devices kept from before recreation into the newly inflated list.
        for (BluetoothDevice device : discoveredDevices) {
            discoveredDevicesList.addView(buildDiscoveredItem(device));
        }

        final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        // Syncs the flag and the button label with the adapter, because discovery may have started
        // while no view existed.
        discovering = btAdapter != null && btAdapter.isDiscovering();

        if (discovering) {
            buttonScan.setText(R.string.setting_printing_printers_bluetooth_scan_stop);
        }

        // Refresh rebuilds the paired list from the adapter's bonded devices, and the immediate
        // callOnClick fills it once when the view is created. Without an adapter, the list stays
        // empty.
        buttonRefresh.setOnClickListener(v -> {
            connectedDevicesList.removeAllViews();
            if (btAdapter != null && !btAdapter.getBondedDevices().isEmpty()) {
                for (BluetoothDevice device : btAdapter.getBondedDevices()) {
                    connectedDevicesList.addView(buildConnectedItem(device));
                }
            }
        });
        buttonRefresh.callOnClick();

        SettingsActivity.checkBT(getBistroActivity());

        return view;
    }

    @Override
    public void onDetach() {
        // Unregisters the receiver that onAttach registered, and resets mainDevicesShown so the
        // next attachment can open MainDevicesFragment again.
        getBistroActivity().unregisterReceiver(deviceReceiver);
        mainDevicesShown = false;
        super.onDetach();
    }

    /**
     * A discovered row hides the protocol spinner and the remove button. Both the row and its add
     * button carry the device as their tag and start pairing. A device with no name is shown as
     * UNIDENTIFIED, and the address is upper-cased.
     */
    public final View buildDiscoveredItem(BluetoothDevice device) {
        int layoutId = getBistroActivity().isTm() ? R.layout.listview_tm_settings_bluetooth_device_item : R.layout.listview_settings_bluetooth_device_item;
        View v = mInflater.inflate(layoutId,
                discoveredDevicesList, false);
        v.findViewById(R.id.printer_protocol).setVisibility(View.GONE);

        TextView id = v.findViewById(R.id.device_id);
        TextView name = v.findViewById(R.id.device_name);

        View addBtn = v.findViewById(R.id.add_printer);

        id.setText(device.getAddress().toUpperCase(Locale.getDefault()));
        final String deviceName = device.getName() == null ? "UNIDENTIFIED" : device.getName();
        name.setText(deviceName.toUpperCase(Locale.getDefault()));

        v.setOnClickListener(pairClickListener);
        addBtn.setOnClickListener(pairClickListener);

        v.findViewById(R.id.remove_printer).setVisibility(View.GONE);

        addBtn.setTag(device);

        v.setTag(device);

        return v;
    }

    /**
     * A paired row fills its protocol spinner from getScannerProtocols. The row and its add button
     * connect the device, and the remove button unbonds it; all three carry the device as their
     * tag.
     */
    public final View buildConnectedItem(BluetoothDevice device) {
        int layoutId = getBistroActivity().isTm() ? R.layout.listview_tm_settings_bluetooth_device_item_short : R.layout.listview_settings_bluetooth_device_item;
        View v = mInflater.inflate(layoutId,
                connectedDevicesList, false);

        TextView id = v.findViewById(R.id.device_id);
        TextView name = v.findViewById(R.id.device_name);

        View addBtn = v.findViewById(R.id.add_printer);
        View removeBtn = v.findViewById(R.id.remove_printer);

        Spinner protocol = v.findViewById(R.id.printer_protocol);
        int layoutItemId = getBistroActivity().isTm() ? R.layout.spinner_tm_item : R.layout.spinner_item;
        int layoutDropDownItemId = getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item :
                R.layout.spinner_settings_dropdown_item;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getBistroActivity(), layoutItemId, android.R.id.text1, Device
                .ScannerProtocol.getScannerProtocols(getApp()));
        adapter.setDropDownViewResource(layoutDropDownItemId);
        protocol.setAdapter(adapter);

        id.setText(device.getAddress().toUpperCase(Locale.getDefault()));
        final String deviceName = device.getName() == null ? "UNIDENTIFIED" : device.getName();
        name.setText(deviceName.toUpperCase(Locale.getDefault()));

        v.setOnClickListener(connectClickListener);
        addBtn.setOnClickListener(connectClickListener);
        removeBtn.setOnClickListener(removeClickListener);

        addBtn.setTag(device);
        removeBtn.setTag(device);

        v.setTag(device);

        return v;
    }

    /**
     * Removes only the first child whose tag equals the given object and stops there. The tag must
     * not be null, since equals is called on it.
     */
    public final void removeViewByTag(LinearLayout list, Object tag) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (tag.equals(list.getChildAt(i).getTag())) {
                list.removeViewAt(i);
                break;
            }
        }
    }
}
