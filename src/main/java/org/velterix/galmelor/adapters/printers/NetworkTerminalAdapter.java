/*
 * Lists discovered network payment terminals in a settings screen and turns a tap on a row into a
 * configured Device. getView inflates one of two row layouts depending on settingsActivity.isTm(),
 * keeps the row's views and bound BistroDevice in a holder, and stores that holder as the tag of
 * both the row and its add button. One shared click listener reads the holder back and builds
 * either a Bluetooth TellaLix device or a network device, depending on the protocol given to
 * setProtocol. It then passes the device to the activity through its serial-number listener, so
 * setProtocol must be called before rows are tapped.
 */
package org.velterix.galmelor.adapters.printers;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tellalix.cardeasemobile.CardEaseMobileProperties;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.utils.BistroDevice;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.interfaces.OnObtainDeviceSerialNumberListener;
import org.welroria.generated.DeviceTableWelroRia;

public class NetworkTerminalAdapter extends ArrayAdapter<BistroDevice> {

    private LayoutInflater inflater;
    private AddPrinterListener addPrinterListener;
    private OnObtainDeviceSerialNumberListener serialNumberListener;
    private SettingsActivity settingsActivity;
    /**
     * Chooses the branch taken in onClick and supplies the stored protocol name; it stays null
     * until setProtocol is called, and protocol.name() is then called on it.
     */
    Device.TerminalProtocol protocol;

    /**
     * The activity serves as the inflation context, as the receiver of built devices (it must
     * implement OnObtainDeviceSerialNumberListener), and as the source of the terminal short id.
     * All rows share one click listener instance.
     */
    public NetworkTerminalAdapter(SettingsActivity settingsActivity, int resource, ArrayList<BistroDevice> objects) {
        super(settingsActivity, resource, objects);
        inflater = LayoutInflater.from(settingsActivity);
        this.serialNumberListener = settingsActivity;
        addPrinterListener = new AddPrinterListener();
        this.settingsActivity = settingsActivity;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        NetworkDeviceHolder networkDeviceHolder;
        if (convertView == null) {
            convertView = inflater.inflate(settingsActivity.isTm() ? R.layout.listview_settings_network_device_item_tm : R.layout.listview_settings_network_device_item, parent, false);
            networkDeviceHolder = new NetworkDeviceHolder();
            networkDeviceHolder.itemView = convertView;
            networkDeviceHolder.addButton = convertView.findViewById(R.id.add_printer);
            networkDeviceHolder.nameEdit = convertView.findViewById(R.id.edittext_printer_name);
            networkDeviceHolder.ipText = convertView.findViewById(R.id.edittext_printer_ip);
            // Tagging the button with the holder lets the shared listener reach the row's fields
            // from either the button or the whole row, because both views carry the same holder as
            // their tag.
            networkDeviceHolder.addButton.setTag(networkDeviceHolder);
            convertView.setTag(networkDeviceHolder);
        } else {
            // A recycled row already carries its holder, so the views are not looked up again.
            networkDeviceHolder = (NetworkDeviceHolder) convertView.getTag();
        }

        BistroDevice device = getItem(position);
        // If getItem returns null, the row keeps the text, listeners and device from its previous
        // binding.
        if (device != null) {
            networkDeviceHolder.nameEdit.setText(device.getName());
            networkDeviceHolder.ipText.setText(device.getIP());
            networkDeviceHolder.addButton.setOnClickListener(addPrinterListener);
            networkDeviceHolder.device = device;
            networkDeviceHolder.itemView.setOnClickListener(addPrinterListener);
        }
        return convertView;
    }

    /**
     * Replaces the whole list with the given devices and then redraws it.
     */
    public void notifyDataSetChanged(List<BistroDevice> devices) {
        clear();
        addAll(devices);
        super.notifyDataSetChanged();
    }

    private class AddPrinterListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NetworkDeviceHolder holder = (NetworkDeviceHolder) v.getTag();
            // A row whose name field is empty ignores the tap, and no device is built.
            if (!holder.nameEdit.getText().toString().equals("")) {
                String ip = holder.ipText.getText().toString();
                if (ip.contains("TCP:"))
                    ip = ip.replace("TCP:", "");
                // TellaLix terminals are stored as Bluetooth devices keyed by the discovered
                // device name, so the IP read above is not used in this branch.
                if (protocol == Device.TerminalProtocol.TellaLix) { // Special case amongst networks
                    try {
                        // The pin pad is set to the discovered name with live mode off, and it is
                        // saved before the device record is looked up.
                        CardEaseMobileProperties properties = CardEaseMobileProperties.fetch();
                        properties.setLiveMode(false);
                        properties.setPinPad(holder.device.getName());
                        properties.save();
                        DeviceType deviceType = DeviceType.payment_terminal;
                        // Reuses the active TellaLix payment terminal already stored for this
                        // terminal short id, so repeated taps update one record instead of adding
                        // another.
                        Device printer = DeviceTableWelroRia.getFirst("active=1 AND device_type='"
                                + deviceType.name() + "' AND terminal_short_id='"
                                + settingsActivity.getApp().getTerminalShortId() + "' AND protocol='" + Device.TerminalProtocol.TellaLix.name() + "'", null);
                        if (printer == null) {
                            printer = new Device(
                                    holder.device.getName(),
                                    holder.nameEdit.getText().toString(),
                                    DeviceConnectionType.bluetooth,
                                    deviceType,
                                    protocol.name(),
                                    0,
                                    settingsActivity.getApp().getTerminalShortId());
                        }
                        // These setters run on both a found record and a new one, so an existing
                        // record takes the current discovered name and typed label.
                        printer.setDeviceAddress(holder.device.getName());
                        printer.setDeviceName(holder.nameEdit.getText().toString());
                        printer.setDeviceSerialNumber(holder.device.getName());
                        printer.setSelected(true);
                        printer.setConnected(true);
                        // The device is handed to the activity here, and its serial number is the
                        // discovered name.
                        serialNumberListener.onDeviceSerialIdRetrieveListener(printer);
                    } catch (Exception e) {
                        // Any failure, from the properties, the lookup or the setters, is only
                        // logged, and no device reaches the listener.
                        Log.e(NetworkTerminalAdapter.class.getSimpleName(), e.toString(), e);
                    }
                } else {
                    // The address is the prefix-stripped IP, and the device uses a network
                    // connection.
                    Device printer = new Device(
                            ip,
                            holder.nameEdit.getText().toString(),
                            DeviceConnectionType.net,
                            DeviceType.payment_terminal,
                            protocol.name(),
                            0,
                            settingsActivity.getApp().getTerminalShortId());
                    // PeP takes its serial from the discovered device name; other protocols use
                    // the device tag when it is set, and otherwise leave the serial unset.
                    if (protocol == Device.TerminalProtocol.PeP) {
                        printer.setDeviceSerialNumber(holder.device.getName());
                    } else if (holder.device.getTag() != null) {
                        printer.setDeviceSerialNumber(holder.device.getTag());
                    }
                    // Both branches mark the new device as selected and connected before passing
                    // it on.
                    printer.setSelected(true);
                    printer.setConnected(true);
                    serialNumberListener.onDeviceSerialIdRetrieveListener(printer);
                }
            }
        }
    }

    /**
     * Caches one row's views and the device currently bound to it, so the click listener can read
     * the typed name and the IP.
     */
    private class NetworkDeviceHolder {
        EditText nameEdit;
        TextView ipText;
        ImageButton addButton;
        BistroDevice device;
        View itemView;
    }

    public void setProtocol(Device.TerminalProtocol protocol) {
        this.protocol = protocol;
    }
}
