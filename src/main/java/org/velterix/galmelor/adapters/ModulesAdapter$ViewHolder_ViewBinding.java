/*
 * Connects a modules row holder to its body, icon and title views, plus a reservation icon that
 * the layout may lack, and clears all four on unbind. Lookups of the first three views fail if
 * those views are absent. A second unbind throws, because the target is already null.
 */
package org.velterix.galmelor.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class ModulesAdapter$ViewHolder_ViewBinding implements Unbinder {
    public ModulesAdapter.ViewHolder target;

    @UiThread
    public ModulesAdapter$ViewHolder_ViewBinding(ModulesAdapter.ViewHolder target, View source) {
        this.target = target;

        target.cellBody = Utils.findRequiredView(source, R.id.cell_body, "field 'cellBody'");
        target.iconView = Utils.findRequiredViewAsType(source, R.id.icon_view, "field 'iconView'", ImageView.class);
        target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'titleLabel'", TextView.class);
        // The optional lookup leaves iconReservation null when the layout has no such view. For
        // this reason ModulesAdapter tests it before every use.
        target.iconReservation = Utils.findOptionalViewAsType(source, R.id.icon_reservation, "field 'iconReservation'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ModulesAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes any later unbind call fail at the guard instead of
        // clearing the fields twice.
        this.target = null;

        target.cellBody = null;
        target.iconView = null;
        target.titleLabel = null;
        target.iconReservation = null;
    }
}
