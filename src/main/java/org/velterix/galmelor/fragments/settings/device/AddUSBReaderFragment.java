/*
 * Lists USB devices that can be added as scanners, in the printer-add layout relabelled with
 * scanner text. onCreateView copies the values of the settings activity's device manager map, runs
 * them through clearBlacklistedDevices and gives them to a UsbDeviceReaderAdapter. The refresh
 * button does the same read and pushes the new list into that adapter. Both paths cast
 * getActivity() to SettingsActivity, so the fragment only works when hosted there.
 */
package org.velterix.galmelor.fragments.settings.device;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;

import java.util.ArrayList;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.adapters.printers.UsbDeviceReaderAdapter;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;

public class AddUSBReaderFragment extends AbstractSettingsFragment implements Constants {

    @BindView(R.id.textview_setting_title)
    TextView textLabel;
    @BindView(R.id.connected_usb_printer_list)
    ListView printerList;
    @BindView(R.id.no_printer_to_add)
    TextView textNoPrinter;

    public UsbDeviceReaderAdapter usbDeviceAdapter;
    /**
     * Looked up by hand rather than bound, so unbind in the view binding leaves it set.
     */
    public Button refreshButton;

    public UsbDeviceReaderAdapter getUsbDeviceAdapter() {
        return usbDeviceAdapter;
    }

    public void setUsbDeviceAdapter(UsbDeviceReaderAdapter usbDeviceAdapter) {
        this.usbDeviceAdapter = usbDeviceAdapter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, yet each onCreateView builds a new
        // adapter.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(getBistroActivity().isTm() ? org.velterix.galmelor.R.layout.fragment_tm_settings_printer_new_add : org.velterix.galmelor.R.layout.fragment_settings_printer_new_add, container, false);
        ButterKnife.bind(this, view);

        textNoPrinter.setText(org.velterix.galmelor.R.string.print_no_scanners_to_add);
        textLabel.setText(org.velterix.galmelor.R.string.setting_printing_label_add_scanner_usb);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
            printerList.setPadding( 50, 0, 50, 0 );

        // Because this is a copy, clearBlacklistedDevices works on this list and not on the
        // manager's map.
        ArrayList deviceList = new ArrayList<>( ((SettingsActivity)getActivity()).getManager().getDeviceList().values() );
        clearBlacklistedDevices(deviceList);

        usbDeviceAdapter = new UsbDeviceReaderAdapter(getBistroActivity(),
                getBistroActivity(), 1, deviceList);
        printerList.setAdapter(usbDeviceAdapter);
        // The list shows this view whenever the adapter reports no items.
        printerList.setEmptyView( view.findViewById(org.velterix.galmelor.R.id.no_printer_to_add) );

        refreshButton = (Button) view.findViewById( R.id.button_setting_refresh_devices );
        refreshButton.setText(getString( R.string.setting_printing_scanners_command_refresh  ));
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList deviceList = new ArrayList<>( ((SettingsActivity)getActivity()).getManager().getDeviceList().values() );
                clearBlacklistedDevices(deviceList);
                // adapterOf reads the field at click time, so the refresh reaches the adapter from
                // the latest onCreateView.
                adapterOf(AddUSBReaderFragment.this).notifyDataSetChanged(deviceList);
            }
        });

        return view;
    }

    /**
     * Null until onCreateView has run.
     */
    public static UsbDeviceReaderAdapter adapterOf(AddUSBReaderFragment provider) {
        return provider.usbDeviceAdapter;
    }

}
