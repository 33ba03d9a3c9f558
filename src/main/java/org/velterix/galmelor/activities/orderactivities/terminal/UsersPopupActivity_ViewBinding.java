/*
 * Binds the current_user view for UsersPopupActivity, taken from the decor view unless a source is
 * given, with a debounced click listener that calls onCurrentUserClick. The view is required, so
 * lookup fails if it is missing. unbind detaches the listener and drops both references.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class UsersPopupActivity_ViewBinding implements Unbinder {
  public UsersPopupActivity target;

  public View currentUserView;

  @UiThread
  public UsersPopupActivity_ViewBinding(UsersPopupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UsersPopupActivity_ViewBinding(final UsersPopupActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.current_user, "method 'onCurrentUserClick'");
    currentUserView = view;
    // Debouncing keeps a rapid burst of taps from calling onCurrentUserClick several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCurrentUserClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UsersPopupActivity target = this.target;
    // A null target marks an earlier unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    currentUserView.setOnClickListener(null);
    currentUserView = null;
  }
}
