/*
 * Binds the body, icon and title views of a filter cell to an
 * OpenOrdersTypeFiltersAdapter.ViewHolder and clears them again. Each lookup is required, so a
 * layout without one of these ids makes construction throw. unbind works once and throws on a
 * repeat call.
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

public class OpenOrdersTypeFiltersAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null to mark the binding as cleared.
   */
  public OpenOrdersTypeFiltersAdapter.ViewHolder target;

  @UiThread
  public OpenOrdersTypeFiltersAdapter$ViewHolder_ViewBinding(
      OpenOrdersTypeFiltersAdapter.ViewHolder target, View source) {
    this.target = target;

    target.cellBody = Utils.findRequiredViewAsType(source, R.id.cell_body, "field 'cellBody'", LinearLayout.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.icon_view, "field 'iconView'", ImageView.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'titleLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenOrdersTypeFiltersAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a second call fails at the check above.
    this.target = null;

    target.cellBody = null;
    target.iconView = null;
    target.titleLabel = null;
  }
}
