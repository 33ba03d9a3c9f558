/*
 * Looks up each of VouchersActivity's bound views by id and assigns it to the matching field, and
 * sends close-button clicks to closeButton(). unbind() reverses this by nulling those fields and
 * detaching the click listener.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class VouchersActivity_ViewBinding implements Unbinder {
    public VouchersActivity target;

    public View closeButtonView;

    @UiThread
    public VouchersActivity_ViewBinding(VouchersActivity target) {
        // Uses the window's decor view as the root in which all ids are looked up.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VouchersActivity_ViewBinding(final VouchersActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if an id is missing from the layout or has another view
        // type; the string argument names the field in that error.
        target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'title'", TextView.class);
        target.lastUsed = Utils.findRequiredViewAsType(source, R.id.last_used, "field 'lastUsed'", TextView.class);
        target.usesLeft = Utils.findRequiredViewAsType(source, R.id.uses_left, "field 'usesLeft'", TextView.class);
        target.active = Utils.findRequiredViewAsType(source, R.id.active, "field 'active'", TextView.class);
        target.valid = Utils.findRequiredViewAsType(source, R.id.valid, "field 'valid'", TextView.class);
        target.emptyText = Utils.findRequiredViewAsType(source, R.id.no_vouchers, "field 'emptyText'", TextView.class);

        closeButtonView = Utils.findRequiredView(source, R.id.close_button, "method 'closeButton'");

        // DebouncingOnClickListener ignores a second click that follows the first too quickly.
        closeButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.closeButton();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        VouchersActivity target = this.target;
        // A second unbind call fails here, because target was set to null by the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.listView = null;
        target.title = null;
        target.lastUsed = null;
        target.usesLeft = null;
        target.active = null;
        target.valid = null;
        target.emptyText = null;

        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
    }
}
