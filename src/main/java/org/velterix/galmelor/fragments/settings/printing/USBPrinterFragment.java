package org.velterix.galmelor.fragments.settings.printing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;

/**
 * Settings screen that only inflates its layout; it keeps no state and binds no views here.
 */
public class USBPrinterFragment extends AbstractSettingsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings_printer_usb, container, false);
    }

}
