/*
 * Attaches the secondary-filter row holder's body, icon and title views from one inflated cell,
 * and clears them on unbind. Both filter layouts the adapter inflates must provide all three ids,
 * since every lookup is required. unbind works once, and a second call throws because target is
 * already null.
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

public class SecondaryFiltersAdapter$ViewHolder_ViewBinding implements Unbinder {
  public SecondaryFiltersAdapter.ViewHolder target;

  @UiThread
  public SecondaryFiltersAdapter$ViewHolder_ViewBinding(SecondaryFiltersAdapter.ViewHolder target, View source) {
    this.target = target;

    // A missing id or a view of another class throws here, naming the quoted field.
    target.cellBody = Utils.findRequiredViewAsType(source, R.id.cell_body, "field 'cellBody'", LinearLayout.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.icon_view, "field 'iconView'", ImageView.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'titleLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SecondaryFiltersAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cellBody = null;
    target.iconView = null;
    target.titleLabel = null;
  }
}
