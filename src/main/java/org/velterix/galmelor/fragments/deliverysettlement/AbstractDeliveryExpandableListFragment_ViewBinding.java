/*
 * Extends the parent binding with the drivers RecyclerView. It keeps the subclass target in a
 * separate target2 field because the parent holds its own, and unbind clears this level first,
 * then the parent's fields.
 */
package org.velterix.galmelor.fragments.deliverysettlement;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class AbstractDeliveryExpandableListFragment_ViewBinding extends AbstractDeliveryFragment_ViewBinding {
    public AbstractDeliveryExpandableListFragment target2;

    @UiThread
    public AbstractDeliveryExpandableListFragment_ViewBinding(AbstractDeliveryExpandableListFragment target, View source) {
        super(target, source);
        this.target2 = target;

        target.listDrivers = Utils.findRequiredViewAsType(source, R.id.list_drivers, "field 'listDrivers'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        AbstractDeliveryExpandableListFragment target = this.target2;
        // A second unbind throws here before it reaches the parent.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target2 = null;

        target.listDrivers = null;

	super.unbind();
    }
}
