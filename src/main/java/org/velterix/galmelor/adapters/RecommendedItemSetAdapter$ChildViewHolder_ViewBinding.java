/*
 * Binds the name label, body layout and divider of one recommended-item-set row to its holder, and
 * releases them on unbind. Both row layouts the adapter can inflate must contain all three ids, or
 * building the holder throws. A second unbind call throws because target is already null.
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

public class RecommendedItemSetAdapter$ChildViewHolder_ViewBinding implements Unbinder {
  public RecommendedItemSetAdapter.ChildViewHolder target;

  @UiThread
  public RecommendedItemSetAdapter$ChildViewHolder_ViewBinding(RecommendedItemSetAdapter.ChildViewHolder target, View source) {
    this.target = target;

    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
    target.bodyLayout = Utils.findRequiredViewAsType(source, R.id.body, "field 'bodyLayout'", LinearLayout.class);
    // The divider is declared as a plain View, so this lookup checks only that the id exists and
    // does no class cast.
    target.dividerView = Utils.findRequiredView(source, R.id.divider_view, "field 'dividerView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendedItemSetAdapter.ChildViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameLabel = null;
    target.bodyLayout = null;
    target.dividerView = null;
  }
}
