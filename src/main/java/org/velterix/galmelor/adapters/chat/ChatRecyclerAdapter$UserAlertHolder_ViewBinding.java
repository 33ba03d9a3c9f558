/*
 * Connects a UserAlertHolder to the views of its row layout. The constructor looks up each
 * required view by id and assigns it to the matching holder field. It also attaches click
 * listeners to the takeover and remove views, which call the holder's onTakeoverClick and
 * onBackgroundClick. unbind must run at most once after construction: it clears the holder fields
 * and detaches both listeners, and a second call throws IllegalStateException.
 */
package org.velterix.galmelor.adapters.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmelor.poslib.views.CircularImageView;

import org.velterix.galmelor.R;
import org.velterix.galmelor.views.ChatRelativeLayout;

public class ChatRecyclerAdapter$UserAlertHolder_ViewBinding implements Unbinder {
  public ChatRecyclerAdapter.UserAlertHolder target;

  /**
   * Kept so unbind can still reach the takeover view and detach its click listener after the
   * holder's field has been cleared.
   */
  public View takeoverView;

  public View backgroundView;

  @UiThread
  public ChatRecyclerAdapter$UserAlertHolder_ViewBinding(final ChatRecyclerAdapter.UserAlertHolder target,
      View source) {
    this.target = target;

    View view;
    target.typeNameLabel = Utils.findRequiredViewAsType(source, R.id.type_name, "field 'typeNameLabel'", TextView.class);
    target.dateLabel = Utils.findRequiredViewAsType(source, R.id.date, "field 'dateLabel'", TextView.class);
    target.messageLabel = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageLabel'", TextView.class);
    target.actionInfo = Utils.findRequiredViewAsType(source, R.id.action_info, "field 'actionInfo'", TextView.class);
    target.actionInfoLabel = Utils.findRequiredViewAsType(source, R.id.action_info_label, "field 'actionInfoLabel'", TextView.class);
    // The takeover view is stored as a plain View, because the holder casts it to an ImageView or
    // a Button depending on which layout was inflated.
    view = Utils.findRequiredView(source, R.id.takeover, "field 'takeoverButton' and method 'onTakeoverClick'");
    target.takeoverButton = view;
    takeoverView = view;
    // Each accepted click is forwarded to the holder, which finds the row from its adapter
    // position.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTakeoverClick();
      }
    });
    target.avatarCircular = Utils.findRequiredViewAsType(source, R.id.avatar_circular, "field 'avatarCircular'", CircularImageView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.source = Utils.findRequiredViewAsType(source, R.id.source, "field 'source'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    view = Utils.findRequiredView(source, R.id.button_client_remove, "field 'backgroundLayout' and method 'onBackgroundClick'");
    // castView requires the remove view to be an ImageView before it is stored in
    // backgroundLayout; backgroundView keeps the uncast reference for unbind.
    target.backgroundLayout = Utils.castView(view, R.id.button_client_remove, "field 'backgroundLayout'", ImageView.class);
    backgroundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackgroundClick();
      }
    });
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", ChatRelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatRecyclerAdapter.UserAlertHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.typeNameLabel = null;
    target.dateLabel = null;
    target.messageLabel = null;
    target.actionInfo = null;
    target.actionInfoLabel = null;
    target.takeoverButton = null;
    target.avatarCircular = null;
    target.avatar = null;
    target.source = null;
    target.divider = null;
    target.backgroundLayout = null;
    target.mainLayout = null;

    // Listeners are removed through the references kept by the constructor, so unbind must not run
    // before construction has finished.
    takeoverView.setOnClickListener(null);
    takeoverView = null;
    backgroundView.setOnClickListener(null);
    backgroundView = null;
  }
}
