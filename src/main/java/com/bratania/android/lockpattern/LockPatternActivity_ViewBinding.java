/*
 * Binds a LockPatternActivity to its views with Butter Knife. The constructor looks up nine views
 * into the activity's fields and attaches debounced click listeners that call the activity's
 * closeButton, adminButton and settingsButton methods. unbind reverses this by nulling the fields
 * and detaching the listeners, and it may run only once per binding. The clicked views are kept in
 * fields so unbind can reach them. The settings button is optional, so both its binding and its
 * teardown allow for it being absent.
 */
package com.bratania.android.lockpattern;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class LockPatternActivity_ViewBinding implements Unbinder {
  public LockPatternActivity target;

  public View view7f0b02cc;

  public View view7f0b006b;

  public View view7f0b08d6;

  @UiThread
  public LockPatternActivity_ViewBinding(LockPatternActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole activity layout; the
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LockPatternActivity_ViewBinding(final LockPatternActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws if the id is absent under source, so all of these views must
    // exist in the layout.
    target.buttonPinOk = Utils.findRequiredViewAsType(source, R.id.ok_button, "field 'buttonPinOk'", Button.class);
    target.mLockPinView = Utils.findRequiredView(source, R.id.view_lock_pin, "field 'mLockPinView'");
    target.avatarImage = Utils.findRequiredViewAsType(source, R.id.avatar_image, "field 'avatarImage'", ImageView.class);
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
    target.usersListView = Utils.findRequiredViewAsType(source, R.id.users_list, "field 'usersListView'", ListView.class);
    target.userBadge = Utils.findRequiredViewAsType(source, R.id.user_badge, "field 'userBadge'", LinearLayout.class);
    target.operationLabel = Utils.findRequiredViewAsType(source, R.id.operation_label, "field 'operationLabel'", TextView.class);
    target.usersListLayout = Utils.findRequiredViewAsType(source, R.id.users_list_layout, "field 'usersListLayout'", LinearLayout.class);
    target.operationLayout = Utils.findRequiredViewAsType(source, R.id.operation_layout, "field 'operationLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.close_button, "method 'closeButton'");
    view7f0b02cc = view;
    // DebouncingOnClickListener ignores repeat clicks in quick succession, so a rapid double tap
    // calls closeButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.admin_button, "method 'adminButton'");
    view7f0b006b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.adminButton();
      }
    });
    // A plain findViewById rather than a required lookup: a layout without settings_button is
    // accepted and view7f0b08d6 stays null.
    view = source.findViewById(R.id.settings_button);
    if (view != null) {
      view7f0b08d6 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.settingsButton();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    LockPatternActivity target = this.target;
    // A second unbind fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonPinOk = null;
    target.mLockPinView = null;
    target.avatarImage = null;
    target.nameLabel = null;
    target.usersListView = null;
    target.userBadge = null;
    target.operationLabel = null;
    target.usersListLayout = null;
    target.operationLayout = null;

    // Removing the listeners drops their references to target, so these views no longer hold the
    // activity through them.
    view7f0b02cc.setOnClickListener(null);
    view7f0b02cc = null;
    view7f0b006b.setOnClickListener(null);
    view7f0b006b = null;
    // This null check matches the optional lookup in the constructor.
    if (view7f0b08d6 != null) {
      view7f0b08d6.setOnClickListener(null);
      view7f0b08d6 = null;
    }
  }
}
