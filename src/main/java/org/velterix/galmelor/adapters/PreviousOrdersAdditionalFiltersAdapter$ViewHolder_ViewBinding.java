/*
 * Fills the three widget fields of the additional-filters row holder from an inflated cell view,
 * and clears them again on unbind. ButterKnife.bind in the holder's constructor reaches this
 * constructor once per holder. unbind may be called only once, because a second call finds target
 * already null and throws.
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

public class PreviousOrdersAdditionalFiltersAdapter$ViewHolder_ViewBinding implements Unbinder {
  public PreviousOrdersAdditionalFiltersAdapter.ViewHolder target;

  @UiThread
  public PreviousOrdersAdditionalFiltersAdapter$ViewHolder_ViewBinding(PreviousOrdersAdditionalFiltersAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view is not of the requested
    // class. The quoted field name goes into that error message.
    target.cellBody = Utils.findRequiredViewAsType(source, R.id.cell_body, "field 'cellBody'", LinearLayout.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.icon_view, "field 'iconView'", ImageView.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'titleLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviousOrdersAdditionalFiltersAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cellBody = null;
    target.iconView = null;
    target.titleLabel = null;
  }
}
