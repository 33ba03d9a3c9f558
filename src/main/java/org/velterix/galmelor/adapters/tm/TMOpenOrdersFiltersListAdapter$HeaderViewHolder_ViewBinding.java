/*
 * Connects a HeaderViewHolder to the group header views of a row: the constructor looks up the
 * label and the indicator image in the given source view and stores them in the holder, and unbind
 * later clears them so the holder stops pointing at those views. Binding must come before unbind,
 * and unbind works only once.
 */
package org.velterix.galmelor.adapters.tm;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TMOpenOrdersFiltersListAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private TMOpenOrdersFiltersListAdapter.HeaderViewHolder target;

  @UiThread
  public TMOpenOrdersFiltersListAdapter$HeaderViewHolder_ViewBinding(
      TMOpenOrdersFiltersListAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.label, "field 'text'", TextView.class);
    target.indicatorImageView = Utils.findRequiredViewAsType(source, R.id.indicator_image_view, "field 'indicatorImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TMOpenOrdersFiltersListAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.indicatorImageView = null;
  }
}
