/*
 * Binds a child row of CreateSetAdapter to its holder, filling the holder's check image, name
 * label, body layout and divider from an inflated row, and clears those fields again on unbind.
 * The constructor must run on the UI thread with the row already inflated.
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

public class CreateSetAdapter$ChildViewHolder_ViewBinding implements Unbinder {
  /**
   * Held only until unbind, which sets it to null so the binding can be released once.
   */
  public CreateSetAdapter.ChildViewHolder target;

  @UiThread
  public CreateSetAdapter$ChildViewHolder_ViewBinding(CreateSetAdapter.ChildViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or has the wrong type, and the quoted
    // field name is used in that error.
    target.checkView = Utils.findRequiredViewAsType(source, R.id.check_view, "field 'checkView'", ImageView.class);
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
    target.bodyLayout = Utils.findRequiredViewAsType(source, R.id.body, "field 'bodyLayout'", LinearLayout.class);
    // The divider field is a plain View, so the untyped lookup is enough.
    target.dividerView = Utils.findRequiredView(source, R.id.divider_view, "field 'dividerView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateSetAdapter.ChildViewHolder target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkView = null;
    target.nameLabel = null;
    target.bodyLayout = null;
    target.dividerView = null;
  }
}
