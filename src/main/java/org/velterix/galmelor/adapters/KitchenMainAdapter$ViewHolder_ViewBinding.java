/*
 * Binds the three views of a KitchenMainAdapter row holder, looking each one up by id in the row
 * view, and clears them again on unbind. Each lookup is required, so a row layout missing
 * cell_body, icon_view or title_label fails in the constructor. The error carries the quoted field
 * name. unbind nulls target first, so a second call throws IllegalStateException.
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

public class KitchenMainAdapter$ViewHolder_ViewBinding implements Unbinder {
  public KitchenMainAdapter.ViewHolder target;

  @UiThread
  public KitchenMainAdapter$ViewHolder_ViewBinding(KitchenMainAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.cellBody = Utils.findRequiredViewAsType(source, R.id.cell_body, "field 'cellBody'", LinearLayout.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.icon_view, "field 'iconView'", ImageView.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'titleLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KitchenMainAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cellBody = null;
    target.iconView = null;
    target.titleLabel = null;
  }
}
