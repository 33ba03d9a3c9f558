/*
 * Lists attached USB devices as rows in which the user names a scale and chooses a weighing
 * protocol, then adds it by tapping the row or its add button. getView inflates each row once with
 * the weight-device layout, stores its widgets in a USBDeviceHolder on both the row and its
 * button, and rebinds the holder to the current device on every call. A shared AddWeightListener
 * reads that holder, picks the Device.ScaleProtocol at the spinner's position and sends device,
 * name and protocol as a DeviceType.scale request to the OnObtainDeviceSerialNumberListener.
 * notifyDataSetChanged(list) replaces the whole device list.
 */
package org.velterix.galmelor.adapters.printers;

import android.hardware.usb.UsbDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.interfaces.OnObtainDeviceSerialNumberListener;

public class UsbScaleDeviceAdapter extends ArrayAdapter<UsbDevice> implements Constants {

    public static final String LOG_TAG = "UsbScaleDeviceAdapter";

    public LayoutInflater inflater;

    /**
     * Shared by every row; it keeps no state and takes all per-row data from the clicked view's
     * tag.
     */
    public AddWeightListener addWeightListener;

    public OnObtainDeviceSerialNumberListener serialNumberListener;
    public SettingsActivity settingsActivity;

    public UsbScaleDeviceAdapter(SettingsActivity activity,
                                 OnObtainDeviceSerialNumberListener listener,
                                 int textViewResourceId, ArrayList<UsbDevice> devices) {
        super(activity, textViewResourceId, devices);
        inflater = LayoutInflater.from(activity);

        this.serialNumberListener = listener;
        addWeightListener = new AddWeightListener();

        settingsActivity = activity;
    }

    /**
     * One row's widgets plus the device last bound to it, compared in getView to tell when a
     * recycled row now shows another device.
     */
    public class USBDeviceHolder {
        public TextView idText;
        public ImageButton addButton;
        public EditText nameEdit;
        public Spinner protocolSpinner;
        public View rootView;
        public UsbDevice device;
    }

    /**
     * Builds the row and its protocol spinner only when inflating; recycled rows rebind the device
     * and listeners, clearing input left over from a different device.
     */
    @Override
    @NonNull
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        USBDeviceHolder usbDeviceHolder;
        if (view == null) {
            // get the Standard layout object to draw the listview
            view = inflater.inflate(
                    (settingsActivity.isTm()) ? R.layout.listview_tm_settings_usb_weight_device_item :
                            R.layout.listview_settings_usb_weight_device_item
                    , parent, false);

            usbDeviceHolder = new USBDeviceHolder();
            usbDeviceHolder.rootView = view;
            usbDeviceHolder.idText = view.findViewById(R.id.usbdevice_id);
            usbDeviceHolder.addButton = view.findViewById(R.id.add_printer);
            usbDeviceHolder.nameEdit = view.findViewById(R.id.edittext_printer_name);

            usbDeviceHolder.protocolSpinner = view.findViewById(R.id.scale_protocol);
            // The spinner lists every ScaleProtocol name, unlike the printer list with nothing
            // removed, because AddWeightListener maps the chosen position straight back into
            // values(); dropping an entry would shift every later protocol.
            ArrayAdapter<String> protocolAdapter = new ArrayAdapter<>(settingsActivity,
                    (settingsActivity.isTm()) ? R.layout.spinner_tm_item : R.layout.spinner_item,
                    android.R.id.text1, PBLUtils.getEnumNames(Device.ScaleProtocol.class));
            protocolAdapter.setDropDownViewResource((settingsActivity.isTm()) ?
                    R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);
            usbDeviceHolder.protocolSpinner.setAdapter(protocolAdapter);

            // The holder is set on the button and the row because the listener is attached to both
            // and casts whichever view was clicked.
            usbDeviceHolder.addButton.setTag(usbDeviceHolder);
            view.setTag(usbDeviceHolder);
        } else {
            usbDeviceHolder = (USBDeviceHolder) view.getTag();
        }

        UsbDevice device = getItem(position);
        if (device != null) {
            // Reference comparison: a different UsbDevice clears the typed name and resets the
            // spinner to its first protocol, while the same device keeps the input.
            if (usbDeviceHolder.device != device) {
                usbDeviceHolder.nameEdit.setText("");
                usbDeviceHolder.protocolSpinner.setSelection(0);
            }
            usbDeviceHolder.idText.setText(String.valueOf(device.getDeviceId()));
            usbDeviceHolder.device = device;
            usbDeviceHolder.rootView.setOnClickListener(addWeightListener);
            usbDeviceHolder.addButton.setOnClickListener(addWeightListener);
        }
        return view;
    }

    public class AddWeightListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            USBDeviceHolder usbDeviceHolder = (USBDeviceHolder) v.getTag();
            String name = usbDeviceHolder.nameEdit.getText().toString();
            // spinner entries follow the enum's declaration order
            Device.ScaleProtocol protocol = Device.ScaleProtocol.values()[usbDeviceHolder.protocolSpinner.getSelectedItemPosition()];
            // An empty name or a holder with no device falls back to the generic USB weight label;
            // the device is passed on as it is.
            if (name.equals("") || usbDeviceHolder.device == null) {
                serialNumberListener.onRequestSerialIdListener(usbDeviceHolder.device,
                        getContext().getString(R.string.setting_printing_label_usb_weight),
                        protocol,
                        DeviceType.scale);
            } else {
                serialNumberListener.onRequestSerialIdListener(usbDeviceHolder.device, name,
                        protocol,
                        DeviceType.scale);
            }
        }

    }


    /**
     * Replaces every item with filtered_devices, in that list's order, and then redraws; an empty
     * list leaves no rows.
     */
    public void notifyDataSetChanged(ArrayList<UsbDevice> filtered_devices) {
        clear();
        addAll(filtered_devices);
        super.notifyDataSetChanged();
    }

    public static OnObtainDeviceSerialNumberListener getSerialNumberListener(UsbScaleDeviceAdapter instance) {
        return instance.serialNumberListener;
    }
}
