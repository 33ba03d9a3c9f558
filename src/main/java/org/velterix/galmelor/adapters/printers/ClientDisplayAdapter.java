/*
 * Shows a list of candidate customer display devices, one row each with name, address and a
 * spinner that picks a network or Bluetooth connection. A tap on a row or its add button runs
 * AddPrinterListener. A network choice registers the device at once. A Bluetooth choice first asks
 * the user to turn Bluetooth on if needed, then starts pairing, and registers once the device is
 * bonded. The row being worked on is kept in pendingHolder between the click and the later
 * onEnabled or onBonded call. registerDevice reuses a matching active display record for this
 * terminal, or creates one, and hands it to the activity.
 */
package org.velterix.galmelor.adapters.printers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.utils.BistroDevice;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.fragments.settings.device.AddCustomerDisplayFragment;
import org.velterix.galmelor.interfaces.OnObtainDeviceSerialNumberListener;
import org.welroria.generated.DeviceTableWelroRia;

public class ClientDisplayAdapter extends ArrayAdapter<BistroDevice> {

    public LayoutInflater inflater;
    /**
     * The activity itself, so SettingsActivity must implement this interface; every registered
     * Device is delivered here.
     */
    public OnObtainDeviceSerialNumberListener listener;
    public AddPrinterListener clickListener;
    public SettingsActivity activity;
    /**
     * Receives the spinner's connection-type changes.
     */
    public AddCustomerDisplayFragment fragment;
    // Holder waiting for Bluetooth to be enabled or for pairing to finish
    public NetworkDeviceHolder pendingHolder;

    public ClientDisplayAdapter(SettingsActivity context, AddCustomerDisplayFragment fragment, int resouceId, List<BistroDevice> keys) {
        super(context, resouceId, keys);
        inflater = LayoutInflater.from(context);
        this.listener = context;
        clickListener = new AddPrinterListener();
        this.activity = context;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        NetworkDeviceHolder holder;
        if(convertView == null) {
            // The layout depends on activity.isTm(), so both layouts must contain every view id
            // looked up below.
            convertView = inflater.inflate(activity.isTm() ? R.layout.listview_tm_cfd_device_item : R.layout.listview_cfd_device_item, parent, false);
            holder = new NetworkDeviceHolder();
            holder.rootView = convertView;
            holder.addPrinter = convertView.findViewById(R.id.add_printer);
            holder.nameView = convertView.findViewById(R.id.edittext_printer_name);
            holder.ipView = convertView.findViewById(R.id.edittext_printer_ip);
            holder.protocolSpinner = convertView.findViewById(R.id.device_type);

            // Spinner order matters: index 0 is net and index 1 is bluetooth, and both the
            // selection listener and onClick test for position 0.
            ArrayAdapter<String> binderAdapter = new ArrayAdapter<>(activity,
                    activity.isTm() ? R.layout.spinner_tm_item : R.layout.spinner_item,
                    android.R.id.text1,
                    new String[]{DeviceConnectionType.net.name(), DeviceConnectionType.bluetooth.name()});
            binderAdapter.setDropDownViewResource(activity.isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);
            holder.protocolSpinner.setAdapter(binderAdapter);
            // The holder is the tag of both the button and the row, so the click listener gets it
            // back from whichever view was tapped.
            holder.addPrinter.setTag(holder);
            holder.protocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Passes true for net (position 0) and false for bluetooth.
                    fragment.changeDeviceType(position == 0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            convertView.setTag(holder);
        } else {
            // A recycled row keeps the holder, spinner adapter and selection listener built when
            // it was inflated.
            holder = (NetworkDeviceHolder) convertView.getTag();
        }
        BistroDevice device = getItem(position);
        // For a null item the row keeps the text and holder.device of whatever it showed before.
        if(device != null){
            holder.nameView.setText(device.getName());
            holder.ipView.setText(device.getIP());
            holder.rootView.setOnClickListener(clickListener);
            holder.addPrinter.setOnClickListener(clickListener);
            holder.device = device;
        }

        return convertView;
    }

    public class NetworkDeviceHolder {
        public TextView nameView;
        public Spinner protocolSpinner;
        public TextView ipView;
        public ImageButton addPrinter;
        public View rootView;
        public BistroDevice device;
    }

    /**
     * Replaces every item with the given list, then redraws.
     */
    public void notifyDataSetChanged(List<BistroDevice> items){
        clear();
        addAll(items);
        super.notifyDataSetChanged();
    }

    public class AddPrinterListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NetworkDeviceHolder holder = (NetworkDeviceHolder) v.getTag();
            // A row with a blank name is ignored.
            if(holder.nameView.getText().toString().equals("")){
                return;
            }
            // The net path needs no pairing, so it registers straight from the address text.
            if(holder.protocolSpinner.getSelectedItemPosition() == 0) {
                registerDevice(DeviceConnectionType.net, holder);
            } else {
                // Bluetooth needs the device's Bluetooth address; without one only an error toast
                // is shown.
                if(TextUtils.isEmpty(holder.device.getBTAddress())){
                    activity.showToast(R.string.cfd_device_error_client, 2, new Object[0]);
                } else {
                    if (BluetoothAdapter.getDefaultAdapter() != null) {
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        if (adapter.isEnabled()) {
                            pairDevice(adapter, holder, null);
                        } else {
                            // Stored before asking the user, so onEnabled can resume with this
                            // row.
                            pendingHolder = holder;
                            activity.showToast(R.string.cfd_device_error, 0, new Object[0]);
                            Intent bluetoothAdapterIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            // pairDevice checks isEnabled again, so if the user refused to turn
                            // Bluetooth on, the callback does nothing.
                            activity.openActivityForResult(bluetoothAdapterIntent, null, onBluetoothActivityResult -> {
                                pairDevice(adapter, holder, onBluetoothActivityResult);
                            });
                        }
                    } else {
                        activity.showToast(R.string.setting_printing_printers_bluetooth_unsupported, 2, new Object[0]);
                    }
                }
            }
        }

        /**
         * A device that is unpaired or still pairing gets createBond, and registration waits for
         * onBonded. An already bonded device is registered at once. If createBond returns false,
         * only a toast is shown.
         */
        public final void pairDevice(BluetoothAdapter adapter, NetworkDeviceHolder holder, Intent onBluetoothActivityResult) {
            if (adapter.isEnabled()) {
                BluetoothDevice remoteDevice = adapter.getRemoteDevice(holder.device.getBTAddress());
                if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE || remoteDevice.getBondState() == BluetoothDevice.BOND_BONDING) {
                    pendingHolder = holder;
                    if (remoteDevice.createBond()) {
                        activity.showToast(R.string.cfd_device_pairing, 0, new Object[0]);
                    } else {
                        activity.showToast(R.string.cfd_device_low_api, 2, new Object[0]);
                    }
                } else {
                    activity.showToast(R.string.cfd_device_bonded, 0, new Object[0]);
                    registerDevice(DeviceConnectionType.bluetooth, holder);
                }
            }
        }

    }

    public final void registerDevice(DeviceConnectionType type, NetworkDeviceHolder holder) {
        String ip = holder.ipView.getText().toString();
        if(ip.contains("TCP:")){
            ip = ip.replace("TCP:","");
        }
        // Looks for an active display with this name on this terminal. Single quotes are doubled
        // inside the SQL literal, so "Bar's" is matched as 'Bar''s'.
        Device device = DeviceTableWelroRia.getFirst("active=1 AND device_type='"+DeviceType.cfd+"' AND device_name='"+holder.nameView.getText().toString().replace("'", "''")+"' AND terminal_short_id='" + activity.getApp().getTerminalShortId() + "'", null);
        if(device == null){
            // No match, so a new display record is built from the row's address and name.
            device = new Device(ip, holder.nameView.getText().toString(), type, DeviceType.cfd, null, 0, activity.getApp().getTerminalShortId());
        }
        // A record that already exists also gets its connection type and address overwritten, so
        // switching from net to bluetooth updates it in place.
        device.setConnectionType(type);
        if(type == DeviceConnectionType.bluetooth){
            device.setDeviceAddress(holder.device.getBTAddress());
        } else if(type == DeviceConnectionType.net){
            device.setDeviceAddress(ip);
        }
        // The record is marked as selected and connected before it is handed to the activity.
        device.setSelected(true);
        device.setConnected(true);
        listener.onDeviceSerialIdRetrieveListener(device);
    }

    /**
     * Finishes a registration that pairDevice or onEnabled put off. It does nothing when no row is
     * pending.
     */
    public void onBonded(){
        if(pendingHolder != null){
            activity.showToast(R.string.cfd_device_bonded, 0, new Object[0]);
            registerDevice(DeviceConnectionType.bluetooth, pendingHolder);
        }
    }

    /**
     * Unlike pairDevice, only BOND_NONE starts pairing here. A device that is bonding or already
     * bonded goes straight to registerDevice.
     */
    public void onEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.isEnabled() && pendingHolder != null) {
            BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(pendingHolder.device.getBTAddress());
            if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                if(remoteDevice.createBond()){
                    activity.showToast(R.string.cfd_device_pairing, 0, new Object[0]);
                } else {
                    activity.showToast(R.string.cfd_device_low_api, 2, new Object[0]);
                }
            } else {
                activity.showToast(R.string.cfd_device_bonded, 0, new Object[0]);
                registerDevice(DeviceConnectionType.bluetooth, pendingHolder);
            }
        }
    }
}
