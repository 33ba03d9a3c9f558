/*
 * Binds AddBeaconFragment's scan button. The constructor looks up the required view, stores it in
 * target.buttonScan and wires a debouncing click listener that calls find(). unbind reverses this
 * and may run only once.
 */
package org.velterix.galmelor.fragments.settings.device;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class AddBeaconFragment_ViewBinding implements Unbinder {
    public AddBeaconFragment target;

    public View buttonScanView;

    @UiThread
    public AddBeaconFragment_ViewBinding(final AddBeaconFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout lacks this id; the text names the field and method
        // in that error.
        view = Utils.findRequiredView(source, R.id.button_setting_beacon_scan, "field 'buttonScan' and method 'find'");
        target.buttonScan = Utils.castView(view, R.id.button_setting_beacon_scan, "field 'buttonScan'", Button.class);
        buttonScanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.find();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AddBeaconFragment target = this.target;
        if (target == null) {
            // A second unbind call fails here, because the target was cleared by the first.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.buttonScan = null;

        // Removing the listener drops the view's reference to the fragment through target.find().
        buttonScanView.setOnClickListener(null);
        buttonScanView = null;
    }
}
