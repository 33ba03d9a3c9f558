/*
 * Assigns AddBTBarcodeScannerFragment's three @BindView fields from a view hierarchy, and clears
 * them when unbind is called. ButterKnife.bind in the fragment finds this class by its name.
 */
package org.velterix.galmelor.fragments.settings.device;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class AddBTBarcodeScannerFragment_ViewBinding implements Unbinder {
    public AddBTBarcodeScannerFragment target;

    @UiThread
    public AddBTBarcodeScannerFragment_ViewBinding(AddBTBarcodeScannerFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if an id is missing or has the wrong view type, and names
        // the field in the message.
        target.buttonRefresh = Utils.findRequiredViewAsType(source, R.id.button_setting_refresh_devices, "field 'buttonRefresh'", Button.class);
        target.buttonScan = Utils.findRequiredViewAsType(source, R.id.button_setting_bluetooth_scan, "field 'buttonScan'", Button.class);
        target.textLabel = Utils.findRequiredViewAsType(source, R.id.textview_setting_title, "field 'textLabel'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AddBTBarcodeScannerFragment target = this.target;
        // Unbinding works only once: it clears target, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.buttonRefresh = null;
        target.buttonScan = null;
        target.textLabel = null;
    }
}
