/*
 * Connects a ViewHolder to the views of one child row: the constructor finds the check image and
 * the label in the source view by id and assigns them to the holder, and unbind sets both back to
 * null. A required view that is absent or of another type makes the lookup fail, and a second
 * unbind throws.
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

public class TMOpenOrdersFiltersListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TMOpenOrdersFiltersListAdapter.ViewHolder target;

  @UiThread
  public TMOpenOrdersFiltersListAdapter$ViewHolder_ViewBinding(
      TMOpenOrdersFiltersListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.checkImageView = Utils.findRequiredViewAsType(source, R.id.check_image_view, "field 'checkImageView'", ImageView.class);
    target.filterName = Utils.findRequiredViewAsType(source, R.id.label, "field 'filterName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TMOpenOrdersFiltersListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkImageView = null;
    target.filterName = null;
  }
}
