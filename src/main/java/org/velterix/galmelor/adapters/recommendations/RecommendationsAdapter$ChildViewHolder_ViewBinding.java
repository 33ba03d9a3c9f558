/*
 * Wires a ChildViewHolder's four view fields to views found by id inside a recommendation child
 * cell, and clears them again on unbind. ButterKnife.bind in the holder's constructor creates this
 * binding, and unbind may run only once for each binding.
 */
package org.velterix.galmelor.adapters.recommendations;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class RecommendationsAdapter$ChildViewHolder_ViewBinding implements Unbinder {
  public RecommendationsAdapter.ChildViewHolder target;

  @UiThread
  public RecommendationsAdapter$ChildViewHolder_ViewBinding(RecommendationsAdapter.ChildViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the inflated layout or the view has another
    // type. Every child layout variant must therefore contain all four ids.
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
    target.bodyLayout = Utils.findRequiredViewAsType(source, R.id.body, "field 'bodyLayout'", LinearLayout.class);
    target.dividerView = Utils.findRequiredView(source, R.id.divider_view, "field 'dividerView'");
    target.details = Utils.findRequiredViewAsType(source, R.id.details_layout, "field 'details'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendationsAdapter.ChildViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameLabel = null;
    target.bodyLayout = null;
    target.dividerView = null;
    target.details = null;
  }
}
