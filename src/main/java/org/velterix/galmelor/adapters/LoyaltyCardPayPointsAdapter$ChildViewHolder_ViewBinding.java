/*
 * Binds name_label, body and divider_view of a LoyaltyCardPayPointsAdapter row holder by id.
 * Construction fails if any of the three is missing, or if either of the first two has the wrong
 * type. divider_view is taken as a plain View without a type check. unbind nulls the holder fields
 * once; a second call throws IllegalStateException.
 */
package org.velterix.galmelor.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class LoyaltyCardPayPointsAdapter$ChildViewHolder_ViewBinding implements Unbinder {
  public LoyaltyCardPayPointsAdapter.ChildViewHolder target;

  @UiThread
  public LoyaltyCardPayPointsAdapter$ChildViewHolder_ViewBinding(
      LoyaltyCardPayPointsAdapter.ChildViewHolder target, View source) {
    this.target = target;

    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
    target.bodyLayout = Utils.findRequiredViewAsType(source, R.id.body, "field 'bodyLayout'", LinearLayout.class);
    target.dividerView = Utils.findRequiredView(source, R.id.divider_view, "field 'dividerView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LoyaltyCardPayPointsAdapter.ChildViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameLabel = null;
    target.bodyLayout = null;
    target.dividerView = null;
  }
}
