/*
 * Binds a PatternUsersAdapter.ViewHolder to its cell views. The constructor looks up four required
 * views in the inflated cell and stores them on the holder, and unbind drops those references
 * along with the holder itself.
 */
package org.velterix.galmelor.adapters.users;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class PatternUsersAdapter$ViewHolder_ViewBinding implements Unbinder {
  public PatternUsersAdapter.ViewHolder target;

  @UiThread
  public PatternUsersAdapter$ViewHolder_ViewBinding(PatternUsersAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws with a message naming the field if the id is missing or the view has
    // another type, so both cell layouts used by the adapter need all four ids.
    target.avatarImage = Utils.findRequiredViewAsType(source, R.id.avatar_image, "field 'avatarImage'", ImageView.class);
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
    target.patternImage = Utils.findRequiredViewAsType(source, R.id.pattern_image, "field 'patternImage'", ImageView.class);
    target.bodyLayout = Utils.findRequiredViewAsType(source, R.id.body, "field 'bodyLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PatternUsersAdapter.ViewHolder target = this.target;
    // A second unbind throws instead of passing silently, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarImage = null;
    target.nameLabel = null;
    target.patternImage = null;
    target.bodyLayout = null;
  }
}
