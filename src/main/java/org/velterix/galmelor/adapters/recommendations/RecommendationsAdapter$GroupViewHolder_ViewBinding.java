/*
 * Fills the group holder's name label with the cell's view found by id and sets it to null on
 * unbind, which throws if called a second time.
 */
package org.velterix.galmelor.adapters.recommendations;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class RecommendationsAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  public RecommendationsAdapter.GroupViewHolder target;

  @UiThread
  public RecommendationsAdapter$GroupViewHolder_ViewBinding(RecommendationsAdapter.GroupViewHolder target,
      View source) {
    this.target = target;

    // Throws when the group layout in use has no name_label view or that view is not a TextView.
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendationsAdapter.GroupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameLabel = null;
  }
}
