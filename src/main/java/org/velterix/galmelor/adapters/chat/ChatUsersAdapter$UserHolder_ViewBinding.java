/*
 * Attaches the views of a chat channel row to its holder and detaches them again. The name, avatar
 * and count views are required, and the lookup fails if any of them is missing. The check mark and
 * the divider are looked up so that a layout without them still binds, leaving those fields null.
 * Unbind clears all five fields and throws if called a second time.
 */
package org.velterix.galmelor.adapters.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmelor.poslib.views.CircularImageView;

import org.velterix.galmelor.R;

public class ChatUsersAdapter$UserHolder_ViewBinding implements Unbinder {
  public ChatUsersAdapter.UserHolder holder;

  @UiThread
  public ChatUsersAdapter$UserHolder_ViewBinding(ChatUsersAdapter.UserHolder holder, View source) {
    this.holder = holder;

    holder.label = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'label'", TextView.class);
    holder.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar_image, "field 'avatarView'", CircularImageView.class);
    holder.countLabel = Utils.findRequiredViewAsType(source, R.id.count_label, "field 'countLabel'", TextView.class);
    // The optional lookup returns null instead of failing when the row has no view with this id.
    holder.checkView = Utils.findOptionalViewAsType(source, R.id.check_view, "field 'checkView'", ImageView.class);
    // The divider is kept as a plain View, so it is fetched directly with no type cast or required
    // check.
    holder.divider = source.findViewById(R.id.divider);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatUsersAdapter.UserHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.label = null;
    holder.avatarView = null;
    holder.countLabel = null;
    holder.checkView = null;
    holder.divider = null;
  }
}
