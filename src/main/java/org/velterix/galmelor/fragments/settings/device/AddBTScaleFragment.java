/*
 * Finds nearby Bluetooth devices, pairs them, lists the bonded ones with a scale protocol picker,
 * and asks the activity to connect the chosen one as a scale. A broadcast receiver is registered
 * in onAttach and unregistered in onDetach. It turns discovery, bond and adapter events into rows
 * in two LinearLayouts: discovered devices above, bonded devices below. Every row carries its
 * BluetoothDevice as a view tag, which the click listeners read and removeViewForDevice matches.
 * The devices list outlives the view, so onCreateView rebuilds the discovered rows from it and
 * fills the bonded rows through the refresh button.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.galmelor.poslib.utils.PBLUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.fragments.settings.printing.MainDevicesFragment;

public class AddBTScaleFragment extends AbstractSettingsFragment implements Constants {
    public static final String LOG_TAG = "AddBTScaleFragment";
    /**
     * Discovered devices that have a name and are not yet bonded, in the order they were found.
     * The contains checks keep out duplicates. Bonding removes an entry, and a new scan clears the
     * list.
     */
    private ArrayList devices = new ArrayList<>();

    @BindView(R.id.button_setting_refresh_devices)
    Button buttonRefresh;
    @BindView(R.id.button_setting_bluetooth_scan)
    Button buttonScan;
    private LinearLayout discoveredDevicesList;
    private LinearLayout connectedPrinterList;
    private LayoutInflater inflater;
    /**
     * Mirrors whether discovery is running. It lets a repeated DISCOVERY_STARTED leave the list
     * alone instead of wiping it again.
     */
    boolean scanning = false;
    /**
     * Makes the get-devices action open MainDevicesFragment only once per attachment; onDetach
     * resets it.
     */
    boolean mainDevicesOpened = false;

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            SettingsActivity activity = getBistroActivity();
            // Broadcasts can still arrive while the fragment is not added, so nothing touches
            // views or the activity then.
            if (activity == null || !isAdded()) {
                return;
            }
            BluetoothDevice device;
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Devices with an empty or null name are skipped here. If the name arrives later,
                // the ACTION_NAME_CHANGED branch below adds the device.
                if (device != null && !devices.contains(device) && !TextUtils.isEmpty(device.getName())) {
                    devices.add(device);
                    if (discoveredDevicesList != null) {
                        discoveredDevicesList.addView(createDiscoveredItemView(device));
                    }
                }
            } else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && !devices.contains(device) && !TextUtils.isEmpty(device.getName())) {
                    devices.add(device);
                    if (discoveredDevicesList != null) {
                        discoveredDevicesList.addView(createDiscoveredItemView(device));
                    }
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The default 0 matches neither branch, so a missing extra, like BOND_BONDING,
                // changes nothing.
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0);
                if (state == BluetoothDevice.BOND_BONDED) {
                    if (discoveredDevicesList != null) {
                        // A newly bonded device moves from the discovered list to the bonded list.
                        // The device is also dropped from the devices list, so a rebuilt view does
                        // not show it as discovered.
                        removeViewForDevice(discoveredDevicesList, device);
                    }
                    devices.remove(device);
                    if (connectedPrinterList != null && device != null) {
                        connectedPrinterList.addView(createConnectedItemView(device));
                    }
                } else if (state == BluetoothDevice.BOND_NONE) {
                    if (connectedPrinterList != null) {
                        removeViewForDevice(connectedPrinterList, device);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // onCreateView may already have set scanning when discovery was running, so this
                // only clears the list for a scan that starts afresh.
                if (!scanning) {
                    scanning = true;
                    buttonScan.setText(R.string.setting_printing_printers_bluetooth_scan_stop);
                    devices.clear();
                    if (discoveredDevicesList != null) {
                        discoveredDevicesList.removeAllViews();
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // The flag and the label are reset together, and only while buttonScan is bound.
                if (buttonScan != null) {
                    scanning = false;
                    buttonScan.setText(R.string.setting_printing_printers_bluetooth_scan_start);
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // restart discovery whenever the adapter state changes
                BluetoothAdapter.getDefaultAdapter().startDiscovery();
            } else if ("org.velterix.galmelor.printer.ACTION_GET_DEVICES".equals(action)) {
                // This custom action arrives through the same receiver. Without the flag, every
                // broadcast would push another MainDevicesFragment.
                if (!mainDevicesOpened) {
                    mainDevicesOpened = true;
                    activity.injectSettingsFragment(new MainDevicesFragment(), true);
                }
            }
        }
    };

    /**
     * Starts pairing for a discovered row. createBond is called through reflection, and its
     * outcome arrives later as ACTION_BOND_STATE_CHANGED, which moves the row to the bonded list.
     * Any exception shows a toast and logs the error.
     */
    private final OnClickListener pairClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            BluetoothDevice device = (BluetoothDevice) v.getTag();
            if (device == null) {
                Log.e(LOG_TAG, "missing device tag on pairing device");
                return;
            }
            // Stopping the scan first also leads to DISCOVERY_FINISHED, which resets the scan
            // button.
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            try {
                //noinspection JavaReflectionMemberAccess
                Method method = device.getClass().getMethod("createBond");
                method.invoke(device);
            } catch (Exception e) {
                showToast(getString(R.string.setting_printing_printers_bluetooth_pairing_unsupported), 2);
                Log.e(LOG_TAG, "can't invoke bluetooth pairing", e);
            }
        }
    };

    /**
     * Builds a scale Device from a bonded row and hands it to the activity for connection. The
     * protocol comes from the row's spinner.
     */
    private final OnClickListener connectClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            BluetoothDevice device = (BluetoothDevice) v.getTag();
            if (device == null) {
                return;
            }
            // The protocol spinner is inside the item layout. A click on the item itself finds it
            // directly; a click from a direct child, such as buttonAdd, looks in the parent item.
            Spinner protocolSpinner = v.findViewById(R.id.printer_protocol);
            if (protocolSpinner == null) {
                protocolSpinner = ((View) v.getParent()).findViewById(R.id.printer_protocol);
            }
            // The spinner position is used as an index into ScaleProtocol.values(), so the spinner
            // entries must be in enum order; position 2 picks values()[2].
            Device.ScaleProtocol protocol = Device.ScaleProtocol.values()[protocolSpinner.getSelectedItemPosition()];
            Device dev = new Device(device, device.getName(),
                    DeviceConnectionType.bluetooth, DeviceType.scale, protocol.name(),
                    0, getApp().getTerminalShortId());
            // What happens to the connection request is left entirely to the activity.
            getBistroActivity().onRequestConnectionListener(dev);
        }
    };

    /**
     * Unpairs a bonded row with removeBond called through reflection. The later BOND_NONE
     * broadcast removes the row; a failure shows the same toast as pairing does.
     */
    private final OnClickListener removeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            BluetoothDevice device = (BluetoothDevice) v.getTag();
            if (device == null) {
                Log.e(LOG_TAG, "missing device tag on removing printer");
                return;
            }
            try {
                @SuppressWarnings({"JavaReflectionMemberAccess", "rawtypes"})
                Method method = device.getClass().getMethod("removeBond");
                method.invoke(device);
            } catch (Exception e) {
                showToast(getString(R.string.setting_printing_printers_bluetooth_pairing_unsupported), 2);
                Log.e(LOG_TAG, "can't invoke bluetooth pairing", e);
            }
        }
    };

    /**
     * Discovered rows hide the protocol spinner and the remove button. The row and its add button
     * both start pairing, so both get the device as a tag.
     */
    private View createDiscoveredItemView(BluetoothDevice device) {
        View view;

        int layout = getBistroActivity().isTm() ? R.layout.listview_tm_settings_bluetooth_device_item : R.layout.listview_settings_bluetooth_device_item;
        // attachToRoot is false, so the list only supplies layout params; callers add the row
        // themselves.
        view = inflater.inflate(layout, discoveredDevicesList, false);

        view.findViewById(R.id.printer_protocol).setVisibility(View.GONE);
        TextView idView = view.findViewById(R.id.device_id);
        TextView name = view.findViewById(R.id.device_name);
        ImageButton buttonAdd = view.findViewById(R.id.add_printer);
        idView.setText(device.getAddress().toUpperCase(Locale.getDefault()));
        name.setText(device.getName() ==
                null ? "UNIDENTIFIED" : device.getName().toUpperCase(Locale.getDefault()));

        buttonAdd.setOnClickListener(pairClickListener);
        view.setOnClickListener(pairClickListener);
        view.findViewById(R.id.remove_printer).setVisibility(View.GONE);

        buttonAdd.setTag(device);
        view.setTag(device);
        return view;
    }

    /**
     * Bonded rows offer a protocol spinner, connect on a click of the row or the add button, and
     * remove the pairing with the remove button. Each clickable view is tagged with the device.
     */
    private View createConnectedItemView(@NonNull BluetoothDevice device) {
        View view;

        int layout = getBistroActivity().isTm() ? R.layout.listview_tm_settings_bluetooth_device_item_short : R.layout.listview_settings_bluetooth_device_item;
        view = inflater.inflate(layout, connectedPrinterList, false);
        TextView idView = view.findViewById(R.id.device_id);
        TextView name = view.findViewById(R.id.device_name);
        ImageButton buttonAdd = view.findViewById(R.id.add_printer);
        ImageButton buttonRemove = view.findViewById(R.id.remove_printer);
        Spinner protocolSpinner = view.findViewById(R.id.printer_protocol);


        // The spinner entries come from the ScaleProtocol names, which connectClickListener maps
        // back by position.
        ArrayAdapter<String> protocolAdapter = new ArrayAdapter<>(getActivity(),
                getBistroActivity().isTm() ? R.layout.spinner_tm_item : R.layout.spinner_item, android.R.id.text1, PBLUtils.getEnumNames(Device.ScaleProtocol.class));
        protocolAdapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);
        protocolSpinner.setAdapter(protocolAdapter);

        idView.setText(device.getAddress().toUpperCase(Locale.getDefault()));
        name.setText(device.getName() ==
                null ? "UNIDENTIFIED" : device.getName().toUpperCase(Locale.getDefault()));

        buttonAdd.setOnClickListener(connectClickListener);
        view.setOnClickListener(connectClickListener);
        buttonRemove.setOnClickListener(removeClickListener);

        buttonAdd.setTag(device);
        buttonRemove.setTag(device);
        view.setTag(device);
        return view;
    }

    /**
     * Removes the first child whose tag equals device. The break matters because removal shifts
     * the later children down, and each device should have only one row. equals is called on
     * device, so device must not be null.
     */
    private void removeViewForDevice(@NonNull LinearLayout view, Object device) {
        for (int i = 0; i < view.getChildCount(); i++) {
            if (device.equals(view.getChildAt(i).getTag())) {
                view.removeViewAt(i);
                break;
            }
        }
    }

    /**
     * The receiver is registered on the activity, so the unregister call in onDetach must use the
     * same activity. RECEIVER_NOT_EXPORTED keeps other apps from delivering the custom get-devices
     * action.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("org.velterix.galmelor.printer.ACTION_GET_DEVICES");
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        ContextCompat.registerReceiver(getBistroActivity(), bluetoothReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps devices, scanning and mainDevicesOpened when the activity is
        // recreated, for example on rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Kept for the row factories, which the receiver also calls after the view exists.
        this.inflater = inflater;

        int layout = getBistroActivity().isTm() ? R.layout.fragment_tm_settings_scale_bluetooth : R.layout.fragment_settings_scale_bluetooth;
        View view = inflater.inflate(layout, container, false);
        ButterKnife.bind(this, view);

        discoveredDevicesList = view.findViewById(R.id.discovered_devices_list);
        connectedPrinterList = view.findViewById(R.id.connected_usb_printer_list);

        // landscape: extra horizontal padding
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // setPadding takes pixels, so these fixed insets are not scaled for screen density.
            discoveredDevicesList.setPadding(200, 0, 200, 0);
            connectedPrinterList.setPadding(200, 0, 200, 40);

            view.findViewById(R.id.textview_setting_subtitle_discovered).setPadding(200, 0, 200, 0);
            view.findViewById(R.id.textview_setting_subtitle_paired).setPadding(200, 0, 200, 0);
        }

        // Rebuilds the discovered rows found before this view was created, such as before a
        // rotation.
        for (Object d : devices) {
            discoveredDevicesList.addView(createDiscoveredItemView((BluetoothDevice) d));
        }

        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth. When a scan is already
        // running, the button shows its stop label right away.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            scanning = true;
            buttonScan.setText(R.string.setting_printing_printers_bluetooth_scan_stop);
        } else {
            scanning = false;
        }

        // Each click clears the bonded list and rebuilds it from the adapter's current bonds. A
        // centred placeholder text appears when there are no bonds or no adapter.
        buttonRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                connectedPrinterList.removeAllViews();
                if (bluetoothAdapter != null) {
                    if (!bluetoothAdapter.getBondedDevices().isEmpty()) {
                        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                            connectedPrinterList.addView(createConnectedItemView(device));
                        }
                    } else {
                        TextView tv = new TextView(v.getContext());
                        tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        tv.setText(R.string.print_no_printers_to_add);
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextColor(getResources().getColor(R.color.white));
                        connectedPrinterList.addView(tv);
                    }
                } else {
                    TextView tv = new TextView(v.getContext());
                    tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    tv.setText(R.string.print_no_printers_to_add);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(getResources().getColor(R.color.white));
                    connectedPrinterList.addView(tv);
                }
            }
        });

        // Fills the bonded list once when the view is created.
        buttonRefresh.callOnClick();

        SettingsActivity.checkBT(getBistroActivity());

        return view;
    }

    @Override
    public void onDetach() {
        // Matches the registration in onAttach. The flag is reset so the next attachment can open
        // MainDevicesFragment again.
        getBistroActivity().unregisterReceiver(bluetoothReceiver);
        mainDevicesOpened = false;
        super.onDetach();
    }
}
