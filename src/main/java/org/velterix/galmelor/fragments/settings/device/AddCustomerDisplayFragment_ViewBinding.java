/*
 * Binds AddCustomerDisplayFragment's four views and wires the refresh button to call find()
 * through a debouncing listener. unbind clears those fields and the listener, and may run only
 * once.
 */
package org.velterix.galmelor.fragments.settings.device;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class AddCustomerDisplayFragment_ViewBinding implements Unbinder {
    public AddCustomerDisplayFragment target;

    public View buttonRefreshView;

    @UiThread
    public AddCustomerDisplayFragment_ViewBinding(final AddCustomerDisplayFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout lacks this id; the text names the field and method
        // in that error.
        view = Utils.findRequiredView(source, R.id.button_refresh, "field 'buttonRefresh' and method 'find'");
        target.buttonRefresh = Utils.castView(view, R.id.button_refresh, "field 'buttonRefresh'", Button.class);
        buttonRefreshView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.find();
            }
        });
        // Also fails if the view exists but is not a ListView; the next line checks for a TextView
        // the same way.
        target.devicesList = Utils.findRequiredViewAsType(source, R.id.listview_active_devices, "field 'devicesList'", ListView.class);
        target.cfdInfo = Utils.findRequiredViewAsType(source, R.id.cfd_bt_info, "field 'cfdInfo'", TextView.class);
        target.addManuallyView = Utils.findRequiredView(source, R.id.manually_add_layout, "field 'addManuallyView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        AddCustomerDisplayFragment target = this.target;
        // A second unbind call fails here, because the first one cleared the target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clears each bound field so the fragment keeps no views from the layout being torn down.
        target.buttonRefresh = null;
        target.devicesList = null;
        target.cfdInfo = null;
        target.addManuallyView = null;

        // Removing the listener drops the button's reference to the fragment through
        // target.find().
        buttonRefreshView.setOnClickListener(null);
        buttonRefreshView = null;
    }
}
