/*
 * Links the main-filters row holder to the cell_body, icon_view and title_label views of one
 * inflated cell, and later releases them. The constructor writes all three fields at once. unbind
 * clears them and nulls target first, so calling it a second time throws IllegalStateException
 * instead of silently doing nothing.
 */
package org.velterix.galmelor.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class PreviousOrdersMainFiltersAdapter$ViewHolder_ViewBinding implements Unbinder {
  public PreviousOrdersMainFiltersAdapter.ViewHolder target;

  @UiThread
  public PreviousOrdersMainFiltersAdapter$ViewHolder_ViewBinding(PreviousOrdersMainFiltersAdapter.ViewHolder target, View source) {
    this.target = target;

    // A layout without one of these ids, or with a view of a different class, fails here rather
    // than later in getView.
    target.cellBody = Utils.findRequiredViewAsType(source, R.id.cell_body, "field 'cellBody'", LinearLayout.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.icon_view, "field 'iconView'", ImageView.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'titleLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviousOrdersMainFiltersAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cellBody = null;
    target.iconView = null;
    target.titleLabel = null;
  }
}
