/*
 * Lists attached USB devices as rows in which the user types a printer name and picks a print
 * protocol, then registers the device by tapping the row or its add button. getView inflates each
 * row once, keeps its widgets in a USBDeviceHolder stored as the tag of both the row and its
 * button, and rebinds that holder to the current device on every call. One AddPrinterListener is
 * shared by all rows: it reads the holder back from the clicked view, turns the spinner text into
 * a Printer.Protocol and hands device, name and protocol to the
 * OnObtainDeviceSerialNumberListener. notifyDataSetChanged(list) swaps in a new device list.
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
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.interfaces.OnObtainDeviceSerialNumberListener;

public class UsbDevicePrinterAdapter extends ArrayAdapter<UsbDevice> implements Constants {

    public LayoutInflater inflater;

    /**
     * One instance serves every row, so it keeps no per-row state and takes everything from the
     * clicked view's tag.
     */
    public AddPrinterListener addPrinterListener;

    public OnObtainDeviceSerialNumberListener serialNumberListener;
    public SettingsActivity settingsActivity;

    public UsbDevicePrinterAdapter(SettingsActivity activity,
                                   OnObtainDeviceSerialNumberListener listener,
                                   int textViewResourceId, ArrayList<UsbDevice> filtered_devices) {
        super(activity, textViewResourceId, filtered_devices);
        inflater = LayoutInflater.from(activity);

        this.serialNumberListener = listener;
        addPrinterListener = new AddPrinterListener();

        settingsActivity = activity;
    }

    /**
     * Widgets of one row plus the device it was last bound to, which getView compares to decide
     * whether the typed name and chosen protocol belong to the item now shown.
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
     * Builds the row and its protocol spinner only when inflating; recycled rows reuse the holder
     * and rebind the device, clearing input left over from a different device.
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
            // Spinner entries are the protocol names minus PEGAS. The names are copied into an
            // ArrayList because the list from Arrays.asList has a fixed size and remove would
            // throw UnsupportedOperationException.
            List<String> printerProtocols = new ArrayList<>(Arrays.asList(PBLUtils.getEnumNames(Printer.Protocol.class)));
            printerProtocols.remove(Printer.Protocol.PEGAS.name());
            ArrayAdapter<String> protocolAdapter = new ArrayAdapter<>(settingsActivity,
                    (settingsActivity.isTm()) ? R.layout.spinner_tm_item : R.layout.spinner_item,
                    android.R.id.text1, printerProtocols.toArray(new String[0]));

            protocolAdapter.setDropDownViewResource((settingsActivity.isTm()) ?
                    R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);
            usbDeviceHolder.protocolSpinner.setAdapter(protocolAdapter);

            // The button and the row both carry the holder, because AddPrinterListener is attached
            // to both and casts v.getTag() to USBDeviceHolder; a view without this tag would fail
            // in onClick.
            usbDeviceHolder.addButton.setTag(usbDeviceHolder);
            view.setTag(usbDeviceHolder);
        } else {
            usbDeviceHolder = (USBDeviceHolder) view.getTag();
        }

        UsbDevice device = getItem(position);
        if (device != null) {
            // Reference comparison: a recycled row that now shows a different UsbDevice object
            // drops the old name and returns the spinner to its first entry, while the same device
            // keeps what the user typed.
            if (usbDeviceHolder.device != device) {
                usbDeviceHolder.nameEdit.setText("");
                usbDeviceHolder.protocolSpinner.setSelection(0);
            }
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
            UsbDevicePrinterAdapter.USBDeviceHolder usbDeviceHolder = (UsbDevicePrinterAdapter.USBDeviceHolder) v.getTag();
            String name = usbDeviceHolder.nameEdit.getText().toString();
            // Hyphens in the shown protocol text become underscores before valueOf, which throws
            // IllegalArgumentException if the result matches no Printer.Protocol constant.
            String protocolString = usbDeviceHolder.protocolSpinner.getSelectedItem().toString();
            Printer.Protocol protocol = Printer.Protocol.valueOf(protocolString.replace("-", "_"));

            // An empty name, or a holder with no device, falls back to the generic USB printer
            // label; the holder's device is passed on as it is, even when null.
            if (name.equals("") || usbDeviceHolder.device == null) {
                serialNumberListener.onRequestSerialIdListener(usbDeviceHolder.device,
                        getContext().getString(R.string.setting_printing_label_usb_printer),
                        protocol,
                        DeviceType.printer);
            } else {
                serialNumberListener.onRequestSerialIdListener(usbDeviceHolder.device, name,
                        protocol,
                        DeviceType.printer);
            }
        }

    }


    /**
     * Replaces every item with the contents of filtered_devices, in that list's order, and then
     * redraws the list; an empty list leaves no rows.
     */
    public void notifyDataSetChanged(ArrayList<UsbDevice> filtered_devices) {
        clear();
        addAll(filtered_devices);
        super.notifyDataSetChanged();
    }

    public static OnObtainDeviceSerialNumberListener getSerialNumberListener(UsbDevicePrinterAdapter instance) {
        return instance.serialNumberListener;
    }
}
