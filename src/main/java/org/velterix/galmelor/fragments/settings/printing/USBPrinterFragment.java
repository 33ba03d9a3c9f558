package org.velterix.galmelor.fragments.settings.printing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.printers.UsbDevicePrinterAdapter;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;

/**
 * Settings screen listing the USB devices the settings' UsbManager reports; a row's Add hands the
 * device, name and protocol to the activity, which stores it as a USB printer.
 */
public class USBPrinterFragment extends AbstractSettingsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_settings_printer_usb, container, false);
        ListView list = view.findViewById(R.id.connected_usb_printer_list);
        list.setAdapter(new UsbDevicePrinterAdapter(getBistroActivity(), getBistroActivity(), 1,
                new ArrayList<>(getBistroActivity().getManager().getDeviceList().values())));
        list.setEmptyView(view.findViewById(R.id.no_printer_to_add));
        return view;
    }

}
