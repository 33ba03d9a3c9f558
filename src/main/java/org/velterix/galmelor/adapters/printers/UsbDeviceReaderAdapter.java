/*
 * Lists attached USB devices as rows in which the user names a reader and picks a scanner
 * protocol, then registers it by tapping the row or its add button. Rows are inflated once and
 * recycled through a USBDeviceHolder kept as the tag of both the row and its button, and getView
 * rebinds that holder to the current device. The shared AddPrinterListener reads the holder back,
 * maps the spinner text to a Device.ScannerProtocol, derives a DeviceType from it and passes
 * everything to the smart-card request of the OnObtainDeviceSerialNumberListener.
 * notifyDataSetChanged(list) replaces the device list.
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

import java.util.ArrayList;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.interfaces.OnObtainDeviceSerialNumberListener;

public class UsbDeviceReaderAdapter extends ArrayAdapter<UsbDevice> implements Constants {

    public LayoutInflater inflater;

    /**
     * One instance serves every row; it reads all per-row data from the clicked view's tag.
     */
    public AddPrinterListener addPrinterListener;

    public OnObtainDeviceSerialNumberListener serialNumberListener;
    public SettingsActivity settingsActivity;

    public UsbDeviceReaderAdapter(SettingsActivity activity,
                                  OnObtainDeviceSerialNumberListener listener,
                                  int textViewResourceId, ArrayList<UsbDevice> devices) {
        super(activity, textViewResourceId, devices);
        inflater = LayoutInflater.from(activity);

        this.serialNumberListener = listener;
        addPrinterListener = new AddPrinterListener();
        settingsActivity = activity;
    }

    /**
     * Widgets of one row and the device last bound to it, used to detect when a recycled row now
     * shows a different device.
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
     * Inflates and builds the spinner only for new rows; recycled rows rebind the device, hint and
     * listeners, clearing input left over from a different device.
     */
    @Override
    @NonNull
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        USBDeviceHolder usbDeviceHolder;
        if (view == null) {
            // get the Standard layout object to draw the listview
            view = inflater.inflate(
                    (settingsActivity.isTm()) ? R.layout.listview_tm_settings_usb_device_item :
                            R.layout.listview_settings_usb_device_item
                    , parent, false);

            usbDeviceHolder = new USBDeviceHolder();
            usbDeviceHolder.rootView = view;
            usbDeviceHolder.idText = view.findViewById(R.id.usbdevice_id);
            usbDeviceHolder.addButton = view.findViewById(R.id.add_printer);
            usbDeviceHolder.nameEdit = view.findViewById(R.id.edittext_printer_name);

            usbDeviceHolder.protocolSpinner = view.findViewById(R.id.printer_protocol);
            // Labels come from the app instance, and onClick turns the selected label back through
            // ScannerProtocol.fromString with the same app, so both sides must agree on the text.
            ArrayAdapter<String> protocolAdapter = new ArrayAdapter<>(settingsActivity,
                    (settingsActivity.isTm()) ? R.layout.spinner_tm_item : R.layout.spinner_item,
                    android.R.id.text1, Device.ScannerProtocol.getScannerProtocols(settingsActivity.getApp()));
            protocolAdapter.setDropDownViewResource((settingsActivity.isTm()) ?
                    R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);
            usbDeviceHolder.protocolSpinner.setAdapter(protocolAdapter);
            // The holder goes on the row and on the button because the listener is attached to
            // both and reads it from whichever view was clicked.
            view.setTag(usbDeviceHolder);
            usbDeviceHolder.addButton.setTag(usbDeviceHolder);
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
            // The hint is set on every bind because these rows use the same layout as the printer
            // list, so the layout's own hint would not fit a reader.
            usbDeviceHolder.nameEdit.setHint(R.string.add_reader_hint);
            usbDeviceHolder.idText.setText(String.valueOf(device.getDeviceId()));
            usbDeviceHolder.device = device;


            usbDeviceHolder.rootView.setOnClickListener(addPrinterListener);
            usbDeviceHolder.addButton.setOnClickListener(addPrinterListener);
        }
        return view;
    }

    public class AddPrinterListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            UsbDeviceReaderAdapter.USBDeviceHolder usbDeviceHolder = (UsbDeviceReaderAdapter.USBDeviceHolder) v.getTag();
            String name = usbDeviceHolder.nameEdit.getText().toString();
            // Uses the same app instance that built the spinner labels, so the chosen text maps
            // back to its protocol.
            Device.ScannerProtocol protocol = Device.ScannerProtocol.fromString(getSettingsActivity(UsbDeviceReaderAdapter.this).getApp(),
                    usbDeviceHolder.protocolSpinner.getSelectedItem().toString());
            DeviceType type;
            // PAN maps to DeviceType.pan, CARDS to card_reader and QR_CODE to qr_code. Any other
            // protocol, or a null result, falls through to barcode.
            if (protocol == Device.ScannerProtocol.PAN)
                type = DeviceType.pan;
            else if (protocol == Device.ScannerProtocol.CARDS)
                type = DeviceType.card_reader;
            else if (protocol == Device.ScannerProtocol.QR_CODE)
                type = DeviceType.qr_code;
            else
                type = DeviceType.barcode;

            // An empty name or a missing device uses the default smart card label as the name.
            // Every reader type goes through onSmartCardRequestSerialIdListener; only the
            // DeviceType differs.
            if (name.equals("") || usbDeviceHolder.device == null) {
                serialNumberListener.onSmartCardRequestSerialIdListener(usbDeviceHolder.device,
                        getContext().getString(R.string.setting_label_usb_smart_card_name),
                        protocol,
                        type);
            } else {
                serialNumberListener.onSmartCardRequestSerialIdListener(usbDeviceHolder.device, name,
                        protocol,
                        type);
            }
        }

    }


    /**
     * Clears the items, adds filtered_devices in order and then redraws the list.
     */
    public void notifyDataSetChanged(ArrayList<UsbDevice> filtered_devices) {
        clear();
        addAll(filtered_devices);
        super.notifyDataSetChanged();
    }

    public static OnObtainDeviceSerialNumberListener getSerialNumberListener(UsbDeviceReaderAdapter instance) {
        return instance.serialNumberListener;
    }

    /**
     * Static accessor that AddPrinterListener uses to reach the activity and its app.
     */
    public static SettingsActivity getSettingsActivity(UsbDeviceReaderAdapter instance) {
        return instance.settingsActivity;
    }
}
