/*
 * Inflates the add-device settings screen for one of three kinds (printer, device or scale),
 * chosen through the fragment arguments. newInstance stores the kind under "bundle_object1" and
 * onCreateView reads it back; without arguments the kind stays printer. The printer screen shows a
 * service button when one of the app's printer services is present or the NeptuneDiamondUser DAL
 * call succeeds. In dev builds it also adds a protocol spinner whose selection adds a development
 * printer through PBPrinterUtils.
 */
package org.velterix.galmelor.fragments.settings.printing;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pax.neptune.diamond.api.NeptuneDiamondUser;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AppBuildType;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.utils.PBPrinterUtils;

public class AddDeviceFragment extends AbstractSettingsFragment implements Constants {
    // ===========================================================
    // Constants
    // ===========================================================
    public enum DeviceTypeFragment {
        printer, device, scale;
    }
    // ===========================================================
    // Fields
    // ===========================================================
    public DeviceTypeFragment deviceType = DeviceTypeFragment.printer;
    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    public static AddDeviceFragment newInstance(DeviceTypeFragment deviceType) {
        AddDeviceFragment fragment = new AddDeviceFragment();
        Bundle bundle = new Bundle();
        // The key must match the one read in onCreateView.
        bundle.putSerializable("bundle_object1",deviceType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = null;
        if (args != null) {
            // If the key is absent this yields null, no layout branch matches, and onCreateView
            // returns null.
            deviceType =  (DeviceTypeFragment) args.getSerializable("bundle_object1");
        }
        if(deviceType ==  DeviceTypeFragment.printer){
            view = inflater.inflate(getBistroActivity().isTm()?R.layout.fragment_tm_settings_printer_add:R.layout.fragment_settings_printer_add, container, false);
            // Every branch shows the same button. The last branch reaches setVisibility only if
            // getDal returns without throwing, so when no other service exists the try/catch
            // decides visibility.
            try {
                if (getApp().getITCardService() != null) {
                    view.findViewById(R.id.button_setting_add_pax_service).setVisibility(View.VISIBLE);
                } else if (getApp().getSunmiPrinter() != null || getApp().getSunmiPrinterX() != null) {
                    view.findViewById(R.id.button_setting_add_pax_service).setVisibility(View.VISIBLE);
                } else if (getApp().getVivaPrinterService() != null) {
                    view.findViewById(R.id.button_setting_add_pax_service).setVisibility(View.VISIBLE);
                } else {
                    NeptuneDiamondUser.getInstance().getDal(getApp());
                    view.findViewById(R.id.button_setting_add_pax_service).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Failures, including those from the getApp() lookups, are only logged; the button
                // keeps its layout visibility.
                Log.d(AddDeviceFragment.class.getSimpleName(), e.toString(), e);
            }

            if(POSlibApp.getBuildType() == AppBuildType.dev) {
                view.findViewById(R.id.printer_dev_container).setVisibility(View.VISIBLE);
                Spinner mSpinner = (Spinner) view.findViewById(R.id.spinner_printer_dev);
                List<String> list = new ArrayList<>(Arrays.asList(PBLUtils.getEnumNames(Printer.Protocol.class)));
                list.remove(Printer.Protocol.PEGAS.name());

                ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getBistroActivity(), R.layout.spinner_item_categories, list.toArray(new String[0]));
                mSpinner.setAdapter(mAdapter);
                mAdapter.setDropDownViewResource(getBistroActivity().isTm()?R.layout.spinner_tm_settings_dropdown_item:R.layout.spinner_devides_drop_down);
                // The listener is bound in a runnable posted to the spinner's queue, so it is
                // attached after this initial selection is set.
                mSpinner.setSelection(0, false);
                mSpinner.post(() -> bindSpinnerListener(mSpinner));
            }

        }else if(deviceType ==  DeviceTypeFragment.device){
            view = inflater.inflate(getBistroActivity().isTm()?R.layout.fragment_tm_settings_device_add:R.layout.fragment_settings_device_add, container, false);
        }else if(deviceType ==  DeviceTypeFragment.scale){
            view = inflater.inflate(getBistroActivity().isTm()?R.layout.fragment_tm_settings_scale_add:R.layout.fragment_settings_scale_add, container, false);
        }
        return view;
    }

    // ===========================================================
    // Helpers
    // ===========================================================
    public final void bindSpinnerListener(Spinner mSpinner) {
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The position is mapped to a Protocol by rebuilding the same enum-order list
                // without PEGAS that fills the spinner, so both lists must keep the same order;
                // position 0 is the first constant other than PEGAS.
                List<Printer.Protocol> list = new ArrayList<>(Arrays.asList(Printer.Protocol.values()));
                list.remove(Printer.Protocol.PEGAS);
                Printer.Protocol protocol = list.get(position);
                // Each selection change adds a development printer for the chosen protocol.
                PBPrinterUtils.addPrinterDev(getBistroActivity(), protocol);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }
}
