/*
 * Connects CustomizeOrderItemDescriptionFragment's view fields to a view tree. The constructor
 * looks up each required id in source, checks it is the expected widget type, and stores it in the
 * fragment. unbind clears those fields and the fragment reference again.
 */
package org.velterix.galmelor.fragments.terminal.orderItem;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CustomizeOrderItemDescriptionFragment_ViewBinding implements Unbinder {

    /**
     * This is non-null from construction until unbind. unbind uses null here to detect a second
     * call.
     */
    public CustomizeOrderItemDescriptionFragment target;

    @UiThread
    public CustomizeOrderItemDescriptionFragment_ViewBinding(CustomizeOrderItemDescriptionFragment target, View source) {
        this.target = target;

        // Each lookup is required. A missing id or a view of the wrong type fails here, naming the
        // field in the message.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
        target.sizesLayout = Utils.findRequiredViewAsType(source, R.id.sizes_layout, "field 'sizesLayout'", LinearLayout.class);
        target.taxLabel = Utils.findRequiredViewAsType(source, R.id.tax_label, "field 'taxLabel'", TextView.class);
        target.targetLabel = Utils.findRequiredViewAsType(source, R.id.target_label, "field 'targetLabel'", TextView.class);
        target.descriptionLabel = Utils.findRequiredViewAsType(source, R.id.description_label, "field 'descriptionLabel'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CustomizeOrderItemDescriptionFragment target = this.target;
        // A second unbind is rejected instead of silently clearing fields that a later binding may
        // have set.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to the old views once they are no
        // longer in use.
        target.imageView = null;
        target.sizesLayout = null;
        target.taxLabel = null;
        target.targetLabel = null;

        target.descriptionLabel = null;
    }
}
