/*
 * Lists attached USB devices as printer rows, each with an id label, a name field, a protocol
 * spinner and an add button, behind a header row at position 0. Row views are reused through a
 * USBDeviceHolder kept as the tag of both the row and its add button, so one shared
 * AddPrinterListener can recover the row from either clicked view. A click reads the typed name
 * and the chosen protocol and passes them with the row's device to the
 * OnObtainDeviceSerialNumberListener given at construction.
 */
package org.velterix.galmelor.adapters;

import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnObtainDeviceSerialNumberListener;

public class UsbDevicePrinterAdapter extends ArrayAdapter<UsbDevice> implements Constants {
    public LayoutInflater inflater;
    public OnObtainDeviceSerialNumberListener  onAddPrinterListener;
    public UsbDevicePrinterAdapter.AddPrinterListener addPrinterClickListener;

    public UsbDevicePrinterAdapter(GalmelorApplication context, OnObtainDeviceSerialNumberListener listener, int resource, ArrayList<UsbDevice> objects) {
        super(context,resource,objects);
        inflater = LayoutInflater.from(context);
        onAddPrinterListener = listener;

        addPrinterClickListener = new AddPrinterListener();
    }

    @Override

    public View getView(int position, View convertView, ViewGroup parent) {
        USBDeviceHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_settings_usb_device_item, parent, false);
            holder = new USBDeviceHolder();
            holder.rowView = convertView;
            holder.idLabel = (TextView) convertView.findViewById(R.id.usbdevice_id);
            holder.addButton = (ImageButton) convertView.findViewById(R.id.add_printer);
            holder.nameField = (EditText) convertView.findViewById(R.id.edittext_printer_name);
            holder.protocolSpinner = (Spinner)convertView.findViewById(R.id.printer_protocol);

            // Spinner choices are all Printer.Protocol names except PEGAS; the list is built only
            // when a row is inflated, so a recycled row keeps its spinner adapter and current
            // selection.
            List<String> list = new ArrayList<>(Arrays.asList(PBLUtils.getEnumNames(Printer.Protocol.class)));
            list.remove(Printer.Protocol.PEGAS.name());
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                    getContext(),
                    R.layout.spinner_item,
                    list.toArray(new String[0])
            );
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_settings_dropdown_item);

            holder.protocolSpinner.setAdapter(spinnerArrayAdapter);
            convertView.setTag(holder);
            // The button carries the same holder as the row, which lets AddPrinterListener cast
            // either view's tag to USBDeviceHolder.
            holder.addButton.setTag(holder);
        } else {
            holder = (USBDeviceHolder)convertView.getTag();
        }

        // The first row is the header: shows the device name label and hides the controls
        if (position == 0) {
            ((TextView) convertView.findViewById(R.id.device_name)).setVisibility(View.VISIBLE);
            // The name field is GONE so it takes no space, while the button and spinner are
            // INVISIBLE and still take their space.
            holder.nameField.setVisibility(View.GONE);
            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.tableRow);
            holder.addButton.setVisibility(View.INVISIBLE);
            holder.protocolSpinner.setVisibility(View.INVISIBLE);
            layout.setBackgroundColor(Color.TRANSPARENT);
            layout.setOnClickListener(null);
            return convertView;
        }

        ((TextView) convertView.findViewById(R.id.device_name)).setVisibility(View.GONE);
        // Data rows undo the header's visibility changes, because a recycled view may last have
        // been the header.
        holder.nameField.setVisibility(View.VISIBLE);
        holder.addButton.setVisibility(View.VISIBLE);
        holder.protocolSpinner.setVisibility(View.VISIBLE);

        UsbDevice item = getItem(position);

        // Only a non-null item fills the holder's device and attaches the shared listener to both
        // the button and the row.
        if (item != null) {
            holder.idLabel.setText(String.valueOf(item.getDeviceId()));
            holder.device = item;
            holder.addButton.setOnClickListener(addPrinterClickListener);
            holder.rowView.setOnClickListener(addPrinterClickListener);
        }

        return convertView;
    }

    /**
     * Replaces the whole list with dataSet and then notifies attached views; unlike the inherited
     * no-argument method, this overload takes the new items.
     */
    public void notifyDataSetChanged(ArrayList<UsbDevice>dataSet) {
        clear();
        addAll(dataSet);
        super.notifyDataSetChanged();
    }

    /**
     * Caches one row's views and the device it currently shows; device stays null until a non-null
     * item is bound to that row.
     */
    public class USBDeviceHolder {
        public TextView idLabel;
        public ImageButton addButton;
        public UsbDevice device;
        public View rowView;
        public EditText nameField;
        public Spinner protocolSpinner;
    }

    public class AddPrinterListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            USBDeviceHolder holder = (USBDeviceHolder) view.getTag();
            String printerName = holder.nameField.getText().toString();
            // Spinner text has any hyphen turned into an underscore before matching an enum
            // constant; valueOf throws IllegalArgumentException if no constant has that name.
            Printer.Protocol protocol = Printer.Protocol.valueOf(holder.protocolSpinner.getSelectedItem().toString().replace("-", "_"));

            // An empty name or a null device both fall back to the default USB printer label as
            // the name; the device, possibly null, and the protocol are passed either way.
            if(!printerName.equals("") && holder.device != null) {
                onAddPrinterListener.onRequestSerialIdListener(holder.device, printerName, protocol, DeviceType.printer);
            } else {
                onAddPrinterListener.onRequestSerialIdListener(holder.device, getContext().getString(R.string.setting_printing_label_usb_printer), protocol, DeviceType.printer);
            }
        }
    }
}
