/*
 * Binds CreateSetActivity's list and name label into its fields and routes close-button clicks to
 * closeButton. unbind may run only once: it throws if the target is already cleared, nulls both
 * fields and detaches the close listener.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CreateSetActivity_ViewBinding implements Unbinder {
    public CreateSetActivity target;

    /**
     * The close button has no field on the activity, so this reference is the only way unbind can
     * reach it.
     */
    public View closeView;

    @UiThread
    public CreateSetActivity_ViewBinding(CreateSetActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CreateSetActivity_ViewBinding(final CreateSetActivity target, View source) {
        this.target = target;

        View view;
        target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ExpandableListView.class);
        target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
        // Required lookup: a layout without close_button fails here.
        view = Utils.findRequiredView(source, R.id.close_button, "method 'closeButton'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeButton();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CreateSetActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
        target.nameLabel = null;

        // Removes the listener so the button no longer calls back into the released activity.
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
