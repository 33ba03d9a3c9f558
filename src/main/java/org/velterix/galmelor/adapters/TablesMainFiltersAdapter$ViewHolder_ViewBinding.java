/*
 * Binds the three child views of a main-filter cell into a TablesMainFiltersAdapter.ViewHolder and
 * later releases them; the constructor fills the holder's fields and unbind clears them, so each
 * binding can be unbound only once.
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

public class TablesMainFiltersAdapter$ViewHolder_ViewBinding implements Unbinder {
  public TablesMainFiltersAdapter.ViewHolder target;

  @UiThread
  public TablesMainFiltersAdapter$ViewHolder_ViewBinding(TablesMainFiltersAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the source view or its view has another type, so
    // the cell layout must contain all three ids.
    target.cellBody = Utils.findRequiredViewAsType(source, R.id.cell_body, "field 'cellBody'", LinearLayout.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.icon_view, "field 'iconView'", ImageView.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'titleLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TablesMainFiltersAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cellBody = null;
    target.iconView = null;
    target.titleLabel = null;
  }
}
