/*
 * Shows USB devices that can be added as scales, reusing the printer-add layout with a scale title
 * and empty-state text. onCreateView takes the values of the settings activity's device manager
 * map, passes them through clearBlacklistedDevices and hands the result to a
 * UsbScaleDeviceAdapter. The refresh button repeats that read and passes the new list to the same
 * adapter. Both paths cast getActivity() to SettingsActivity, so the fragment has to be hosted
 * there.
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
import org.velterix.galmelor.adapters.printers.UsbScaleDeviceAdapter;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;

public class AddScaleFragment extends AbstractSettingsFragment implements Constants {

    @BindView(R.id.connected_usb_printer_list)
    ListView weightList;

    @BindView(R.id.textview_setting_title)
    TextView textLabel;
    @BindView(R.id.no_printer_to_add)
    TextView textNoDevice;
    /**
     * Found by hand in onCreateView rather than bound, so the view binding's unbind leaves this
     * field set.
     */
    public Button refreshButton;

    public UsbScaleDeviceAdapter usbDeviceAdapter;

    public UsbScaleDeviceAdapter getUsbDeviceAdapter() {
        return usbDeviceAdapter;
    }

    public void setUsbDeviceAdapter(UsbScaleDeviceAdapter usbDeviceAdapter) {
        this.usbDeviceAdapter = usbDeviceAdapter;
    }




    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the instance across configuration changes; the adapter is still rebuilt with each
        // new view.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(getBistroActivity().isTm() ? org.velterix.galmelor.R.layout.fragment_tm_settings_printer_new_add : org.velterix.galmelor.R.layout.fragment_settings_printer_new_add, container, false);
        ButterKnife.bind(this, view);
        textLabel.setText(org.velterix.galmelor.R.string.setting_printing_label_add_weight_usb);
        textNoDevice.setText(org.velterix.galmelor.R.string.print_no_scales_to_add);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
            weightList.setPadding( 50, 0, 50, 0 );

        // Copying into a new ArrayList keeps whatever clearBlacklistedDevices does to the list out
        // of the manager's map.
        ArrayList deviceList = new ArrayList<>(((SettingsActivity)getActivity()).getManager().getDeviceList().values());
        clearBlacklistedDevices(deviceList);
        usbDeviceAdapter = new UsbScaleDeviceAdapter(getBistroActivity(),
                getBistroActivity(), 1, deviceList);
        weightList.setAdapter(usbDeviceAdapter);
        weightList.setEmptyView( view.findViewById(org.velterix.galmelor.R.id.no_printer_to_add) );

        refreshButton = (Button) view.findViewById( R.id.button_setting_refresh_devices );
        refreshButton.setText(getString( R.string.setting_weights_command_refresh  ));
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList deviceList = new ArrayList<>(((SettingsActivity)getActivity()).getManager().getDeviceList().values());
                clearBlacklistedDevices(deviceList);
                // The refresh goes through the adapter held in the field at click time, so it
                // reaches whichever adapter the latest onCreateView built.
                adapterOf(AddScaleFragment.this).notifyDataSetChanged(deviceList);
            }
        });

        return view;
    }

    /**
     * Returns the fragment's current adapter, which is null until onCreateView has run.
     */
    public static UsbScaleDeviceAdapter adapterOf(AddScaleFragment provider) {
        return provider.usbDeviceAdapter;
    }

}
