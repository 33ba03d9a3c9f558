/*
 * Binds the body, icon and title views of one room filter cell into
 * RoomsMainFiltersAdapter.ViewHolder. unbind nulls all three fields and may be called only once,
 * since the cleared target is its marker. The view lookups fail fast if the cell layout lacks any
 * of the three ids or a view has the wrong type.
 */
package org.velterix.galmelor.adapters.booking;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class RoomsMainFiltersAdapter$ViewHolder_ViewBinding implements Unbinder {
  public RoomsMainFiltersAdapter.ViewHolder target;

  @UiThread
  public RoomsMainFiltersAdapter$ViewHolder_ViewBinding(RoomsMainFiltersAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // All three views are required; a missing id or a mismatched type stops the bind with a
    // message naming the field.
    target.cellBody = Utils.findRequiredViewAsType(source, R.id.cell_body, "field 'cellBody'", LinearLayout.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.icon_view, "field 'iconView'", ImageView.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'titleLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoomsMainFiltersAdapter.ViewHolder target = this.target;
    // A second unbind throws rather than nulling fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cellBody = null;
    target.iconView = null;
    target.titleLabel = null;
  }
}
