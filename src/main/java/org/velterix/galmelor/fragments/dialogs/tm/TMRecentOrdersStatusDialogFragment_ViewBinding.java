/*
 * Binds the status list and the OK button of TMRecentOrdersStatusDialogFragment, and releases them
 * on unbind. The constructor stores the ListView in the fragment's list field and routes OK clicks
 * to onOkButtonClick; unbind reverses both and can succeed only once.
 */
package org.velterix.galmelor.fragments.dialogs.tm;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TMRecentOrdersStatusDialogFragment_ViewBinding implements Unbinder {

    public TMRecentOrdersStatusDialogFragment target;

    public View viewOkButton;
    @UiThread public TMRecentOrdersStatusDialogFragment_ViewBinding(TMRecentOrdersStatusDialogFragment target, View source) {
        this.target = target;

        // Throws if the view is missing or of another type. The string names the field in that
        // error message.
        target.list = Utils.findRequiredViewAsType(source, R.id.list_targets_and_statuses, "field 'list'", ListView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.button_ok, "method 'onOkButtonClick'");
        viewOkButton = view;
        // A debouncing listener ignores taps that come right after one already handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onOkButtonClick();
            }
        });
    }

    @Override @CallSuper public void unbind() {
        TMRecentOrdersStatusDialogFragment fragment = this.target;
        // A second unbind throws, because the first one cleared target.
        if(fragment == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        fragment.list = null;
        // Removing the listener stops the button from still calling into the fragment.
        viewOkButton.setOnClickListener(null);
        viewOkButton = null;
    }
}
