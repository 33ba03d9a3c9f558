/*
 * Shows the paired Bluetooth devices and the devices found by discovery as two lists of rows, and
 * lets the user pair or unpair a device or add a paired device as a printer. onAttach registers
 * discoveryReceiver for Bluetooth broadcasts and onDetach unregisters it. The receiver keeps
 * discoveredDevices and both LinearLayouts in step as devices are found, renamed, bonded or
 * unbonded. onCreateView rebuilds both lists from discoveredDevices and from the adapter's bonded
 * set. Every row and its buttons carry the BluetoothDevice as view tag, which the click listeners
 * and removeViewWithTag read back.
 */
package org.velterix.galmelor.fragments.settings.printing;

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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.utils.PBLUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.interfaces.OnObtainDeviceSerialNumberListener;

/**
 * <h1>Purpose of this class is add Bluetooth devices to devices list</h1>
 */
public class AddBluetoothPrinterFragment extends AbstractSettingsFragment implements Constants {
    /**
     * {@link String} value which contains tag of logs
     */
    public static final String LOG_TAG = AddBluetoothPrinterFragment.class.getSimpleName();

    /**
     * {@link LinearLayout} component which contains list of paired devices
     */
    public LinearLayout pairedList;

    /**
     * {@link LinearLayout} component which contains list of discovered devices
     */
    public LinearLayout discoveredList;

    /**
     * {@link ArrayList} of {@link BluetoothDevice} value which contains list of devices founded on Bluetooth
     */
    public ArrayList<BluetoothDevice> discoveredDevices = new ArrayList<>();

    /**
     * {@link Button} component which is used to set scan action
     */
    public Button scanButton;

    /**
     * {@link Button} component which is used to refresh devices list
     */
    public Button refreshButton;

    /**
     * {@link LayoutInflater} instance
     */
    public LayoutInflater inflater;

    /**
     * {@link Boolean} value which is used to check if scanning is active
     */
    public boolean scanning = false;

    /**
     * {@link Activity} instance
     */
    public Activity activity;

    /**
     * Public no-argument constructor, which the framework uses when it re-creates the fragment.
     */
    public AddBluetoothPrinterFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept because buildDiscoveredItem and buildPairedItem, which discoveryReceiver also
        // calls, need it to inflate rows after onCreateView has returned.
        this.inflater = inflater;

        // The TM layout is chosen when the hosting activity reports isTm(); both row builders make
        // the same choice for their rows.
        View view = inflater.inflate(getBistroActivity().isTm()?R.layout.fragment_tm_settings_printer_bluetooth:R.layout.fragment_settings_printer_bluetooth, container, false);

        discoveredList = (LinearLayout) view.findViewById(R.id.discovered_devices_list);
        pairedList = (LinearLayout) view.findViewById(R.id.connected_usb_printer_list);

        // In landscape both lists and their subtitles get 200 px of side padding, and the paired
        // list also gets 40 px at the bottom.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            discoveredList.setPadding(200, 0, 200, 0);
            pairedList.setPadding(200, 0, 200, 40);
            view.findViewById(R.id.textview_setting_subtitle_discovered).setPadding(200, 0, 200, 0);
            view.findViewById(R.id.textview_setting_subtitle_paired).setPadding(200, 0, 200, 0);
        }

        refreshButton = (Button) view.findViewById(R.id.button_setting_refresh_devices);
        scanButton = (Button) view.findViewById(R.id.button_setting_bluetooth_scan);

        // Re-adds rows for devices gathered before this view existed, e.g. after rotation, when
        // the retained fragment kept discoveredDevices but got a new layout.
        for (BluetoothDevice device : discoveredDevices)
            discoveredList.addView(buildDiscoveredItem(device));

        //Get an instance of the Default Adapter
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If discovery is already running, the button shows the stop label and scanning is true,
        // so a later DISCOVERY_STARTED won't clear the list. Without an adapter or a running scan,
        // the button keeps its layout text.
        if (bluetoothAdapter != null) {

            if (bluetoothAdapter.isDiscovering()) {
                scanning = true;
                scanButton.setText(R.string.setting_printing_printers_bluetooth_scan_stop);
            } else
                scanning = false;
        } else {
            scanning = false;
        }

        //RefreshButton OnClickListener
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is cleared and rebuilt from the adapter's bonded set, so repeated
                // clicks don't duplicate rows.
                pairedList.removeAllViews();
                if (bluetoothAdapter != null && !bluetoothAdapter.getBondedDevices().isEmpty()) {
                    for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                        pairedList.addView(buildPairedItem(device));
                    }
                }
            }
        });

        // Fills the paired list once when the view is created.
        refreshButton.callOnClick();

        SettingsActivity.checkBT(getBistroActivity());

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps discoveredDevices and scanning when the activity is
        // re-created; only the views are rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Covers discovery results, name changes, bond changes, discovery start and finish, and
        // adapter state changes; discoveryReceiver handles all six.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);

        // Stored so onDetach unregisters from the same context and addPrinterClickListener can
        // cast it to OnObtainDeviceSerialNumberListener.
        this.activity = activity;
        ContextCompat.registerReceiver(activity, discoveryReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public void onDetach() {
        // Pairs with the registration in onAttach; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        activity.unregisterReceiver(discoveryReceiver);
        // addPrinterClickListener casts this field, so adding a printer works only while the
        // fragment is attached.
        activity = null;
        super.onDetach();
    }

    /**
     * {@link View.OnClickListener} listener which is used as associated with pairing option
     */
    public final View.OnClickListener pairClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The device is set as tag by buildDiscoveredItem, on both the row and its add button.
            BluetoothDevice tag = (BluetoothDevice) v.getTag();
            if (tag == null) {
                Log.e(LOG_TAG, "missing device tag on pairing device");
                return;
            }

            // Discovery is stopped before bonding; the resulting DISCOVERY_FINISHED broadcast
            // resets the scan button.
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();

            try {
                // createBond is found and called through reflection. Any failure, including an
                // exception thrown inside it, shows a toast and is logged. The bonding result
                // arrives later as ACTION_BOND_STATE_CHANGED.
                Method m = tag.getClass().getMethod("createBond");
                m.invoke(tag);
            } catch (Exception e) {
                showToast(getString(R.string.setting_printing_printers_bluetooth_pairing_unsupported),2);
                Log.e(LOG_TAG, "can't invoke bluetooth pairing", e);
            }
        }
    };

    /**
     * {@link View.OnClickListener} listener which is used as associated with printer adding option
     */
    public final View.OnClickListener addPrinterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // buildPairedItem sets the device as tag on the row and on its add and remove buttons.
            BluetoothDevice device = (BluetoothDevice) v.getTag();
            if (device == null) {
                Log.e(LOG_TAG, "missing device tag on adding printer");
                return;
            }
            // The protocol spinner is inside the row built by buildPairedItem: a click on the row
            // finds it directly, a click on its add button through the button's parent.
            Spinner mSpinner = (Spinner) v.findViewById(R.id.printer_protocol);
            if (mSpinner == null) {
                mSpinner = (Spinner) ((View)v.getParent()).findViewById(R.id.printer_protocol);
            }
            // Hyphens in the selected name become underscores before valueOf, which throws
            // IllegalArgumentException if no constant matches.
            Printer.Protocol protocol = Printer.Protocol.valueOf(mSpinner.getSelectedItem().toString().replace("-", "_"));

            // Passes the device, its name, the chosen protocol and DeviceType.printer to the host
            // activity; the cast throws ClassCastException if the activity doesn't implement the
            // listener.
            OnObtainDeviceSerialNumberListener onObtainDeviceSerialNumberListener = (OnObtainDeviceSerialNumberListener)activity;
            onObtainDeviceSerialNumberListener.onRequestSerialIdListener(device, device.getName(), protocol, DeviceType.printer);
        }
    };

    /**
     * {@link View.OnClickListener} listener which is used as associated with printer removing option
     */
    public final View.OnClickListener removeBondClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BluetoothDevice device = (BluetoothDevice) v.getTag();
            if (device == null) {
                Log.e(LOG_TAG, "missing device tag on removing printer");
                return;
            }

            try {
                // removeBond is called through reflection, as createBond is; the lists change only
                // when the resulting ACTION_BOND_STATE_CHANGED broadcast arrives.
                Method m = device.getClass().getMethod("removeBond");
                m.invoke(device);
            } catch (Exception e) {
                showToast(getString(R.string.setting_printing_printers_bluetooth_pairing_unsupported),2);
                Log.e(LOG_TAG, "can't invoke bluetooth pairing", e);
            }
        }
    };

    /**
     * The BroadcastReceiver for ACTION_FOUND, ACTION_BOND_STATE_CHANGED,
     * ACTION_DISCOVERY_STARTED and ACTION_DISCOVERY_FINISHED of Bluetooth.
     * Catch the bluetooth event and do the related job.
     */
    public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only one branch runs per broadcast, selected by the action string.
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Devices already listed are skipped; contains uses BluetoothDevice equality,
                // which compares addresses.
                if (device == null || discoveredDevices.contains(device))
                    return;

                // Unnamed devices are not listed when found; a later ACTION_NAME_CHANGED with a
                // name adds them.
                if (!TextUtils.isEmpty(device.getName())) {
                    discoveredDevices.add(device);
                    // discoveredList is null until onCreateView runs, so devices found earlier are
                    // only stored and get their rows when the view is built.
                    if (discoveredList != null)
                        discoveredList.addView(buildDiscoveredItem(device));
                }
            } else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (device == null || discoveredDevices.contains(device))
                    return;

                if (!TextUtils.isEmpty(device.getName())) {
                    discoveredDevices.add(device);
                    if (discoveredList != null)
                        discoveredList.addView(buildDiscoveredItem(device));
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                // A missing extra gives 0, which matches neither handled value, so the lists stay
                // unchanged.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0);
                // On bonding the device moves from the discovered list to the paired list; it
                // is also removed from discoveredDevices.
                if (bondState == 12) {
                    discoveredDevices.remove(device);
                    if (discoveredList != null)
                        removeViewWithTag(discoveredList, device);
                    if (pairedList != null)
                        pairedList.addView(buildPairedItem(device));
                } else if (bondState == 10) {
                    // The row is dropped from the paired list only; the device is not put back
                    // into the discovered list.
                    if (pairedList != null)
                        removeViewWithTag(pairedList, device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // The scanning check keeps a discovery that was already seen running, e.g. in
                // onCreateView, from wiping the results it has been collecting.
                if (!scanning) {
                    scanning = true;
                    scanButton.setText(R.string.setting_printing_printers_bluetooth_scan_stop);
                    discoveredDevices.clear();
                    if (discoveredList != null)
                        discoveredList.removeAllViews();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) && scanButton != null) {
                // This runs only once scanButton exists; before the view is built, the finish
                // event is ignored and scanning keeps its value until onCreateView sets it.
                scanning = false;
                scanButton.setText(R.string.setting_printing_printers_bluetooth_scan_start);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Any adapter state change starts a new discovery, whose DISCOVERY_STARTED
                // broadcast then clears and refills the discovered list.
                BluetoothAdapter.getDefaultAdapter().startDiscovery();
            }
        }
    };

    /**
     * Method which is used to build discovered item view
     *
     * @param device {@link BluetoothDevice} device which details will be added to the item view
     * @return {@link View} device item view
     */
    private View buildDiscoveredItem(BluetoothDevice device) {
        // Inflated with discoveredList as parent only for layout params, not attached; the caller
        // adds the row.
        View view = inflater.inflate(getBistroActivity().isTm()?R.layout.listview_tm_settings_bluetooth_device_item:R.layout.listview_settings_bluetooth_device_item, discoveredList, false);
        TextView deviceId = (TextView) view.findViewById(R.id.device_id);
        TextView deviceName = (TextView) view.findViewById(R.id.device_name);
        ImageButton addPrinter = (ImageButton) view.findViewById(R.id.add_printer);

        // The address and name are upper-cased in the default locale; a null name shows the
        // bt_printer_unidentified string.
        deviceId.setText(device.getAddress().toUpperCase(Locale.getDefault()));
        deviceName.setText(device.getName() == null ? getString(R.string.bt_printer_unidentified) : device.getName().toUpperCase(Locale.getDefault()));
        // Both the row and its add button start pairing. The remove button and protocol spinner
        // are hidden because they belong to paired rows.
        view.setOnClickListener(pairClickListener);
        addPrinter.setOnClickListener(pairClickListener);
        view.findViewById(R.id.remove_printer).setVisibility(View.GONE);
        view.findViewById(R.id.printer_protocol).setVisibility(View.GONE);

        // These tags let pairClickListener and removeViewWithTag find the device.
        addPrinter.setTag(device);
        view.setTag(device);

        return view;
    }

    /**
     * Method which is used to build paired device item view
     *
     * @param device {@link BluetoothDevice} device which details will be added to the item view
     * @return {@link View} device item view
     */
    private View buildPairedItem(BluetoothDevice device) {

        // Paired rows use the short layout in TM mode, and otherwise the same layout as discovered
        // rows, with all controls shown.
        View view = inflater.inflate(getBistroActivity().isTm()?R.layout.listview_tm_settings_bluetooth_device_item_short:R.layout.listview_settings_bluetooth_device_item, pairedList, false);
        TextView deviceId = (TextView) view.findViewById(R.id.device_id);
        TextView deviceName = (TextView) view.findViewById(R.id.device_name);
        ImageButton addPrinter = (ImageButton) view.findViewById(R.id.add_printer);
        ImageButton removePrinter = (ImageButton) view.findViewById(R.id.remove_printer);
        Spinner mSpinner = (Spinner) view.findViewById(R.id.printer_protocol);

        deviceId.setText(device.getAddress().toUpperCase(Locale.getDefault()));
        // Unlike buildDiscoveredItem, a null name shows the literal UNIDENTIFIED.
        deviceName.setText(device.getName() == null ? "UNIDENTIFIED" : device.getName().toUpperCase(Locale.getDefault()));
        view.setOnClickListener(addPrinterClickListener);
        addPrinter.setOnClickListener(addPrinterClickListener);
        removePrinter.setOnClickListener(removeBondClickListener);

        // The spinner lists every protocol name except PEGAS; addPrinterClickListener turns the
        // selected text back into a Protocol.
        List<String> list = new ArrayList<>(Arrays.asList(PBLUtils.getEnumNames(Printer.Protocol.class)));
        list.remove(Printer.Protocol.PEGAS.name());

        ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getActivity(), getBistroActivity().isTm()?R.layout.spinner_tm_item:R.layout.spinner_item, android.R.id.text1, list.toArray(new String[0]));
        mAdapter.setDropDownViewResource(getBistroActivity().isTm()?R.layout.spinner_tm_settings_dropdown_item:R.layout.spinner_settings_dropdown_item);
        mSpinner.setAdapter(mAdapter);

        // All three views carry the device, so clicks on the row, add button or remove button
        // resolve the same device.
        addPrinter.setTag(device);
        removePrinter.setTag(device);
        view.setTag(device);

        return view;
    }

    /**
     * Method which is used to remove view with tag from parent view group
     *
     * @param parentView {@link LinearLayout} parent view
     * @param tag        tag of the child view which will be removed
     */
    private void removeViewWithTag(LinearLayout parentView, Object tag) {
        // Removes only the first child whose tag equals the given one, and nothing if none match;
        // returning right after removeViewAt avoids iterating over shifted indexes.
        for (int i = 0; i < parentView.getChildCount(); i++) {
            Object currentTag = parentView.getChildAt(i).getTag();

            if (tag.equals(currentTag)) {
                parentView.removeViewAt(i);
                return;
            }
        }
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public ArrayList<BluetoothDevice> getDiscoveredDevicesCopy() {
        // Returns the fragment's own list, so changes made through it affect discoveredDevices
        // directly.
        return discoveredDevices;

    }

    public void setDiscoveredDevicesCopy(ArrayList<BluetoothDevice> discoveredDevices) {
        // Replaces the list used by discoveryReceiver and onCreateView; rows already shown stay
        // until the next onCreateView.
        this.discoveredDevices = discoveredDevices;
    }


}
