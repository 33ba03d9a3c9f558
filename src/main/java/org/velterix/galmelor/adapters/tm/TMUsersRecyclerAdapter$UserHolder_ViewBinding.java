/*
 * Connects a UserHolder to the views of one user row: the constructor looks up each view by id in
 * the source view, checking its type where the field needs one, and assigns it to the holder;
 * unbind clears the same fields. Holder code such as click handling reads these fields, so it must
 * run only between binding and unbind.
 */
package org.velterix.galmelor.adapters.tm;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmelor.poslib.views.CircularImageView;

import org.velterix.galmelor.R;
import org.velterix.galmelor.views.TimeTicker;

public class TMUsersRecyclerAdapter$UserHolder_ViewBinding implements Unbinder {
  private TMUsersRecyclerAdapter.UserHolder target;

  @UiThread
  public TMUsersRecyclerAdapter$UserHolder_ViewBinding(TMUsersRecyclerAdapter.UserHolder target,
      View source) {
    this.target = target;

    target.textUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'textUserName'", TextView.class);
    target.imageViewUser = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'imageViewUser'", CircularImageView.class);
    // The start-time container is looked up as a plain view, so no type check applies to it.
    target.containerStartWork = Utils.findRequiredView(source, R.id.container_time_start, "field 'containerStartWork'");
    target.textStartWork = Utils.findRequiredViewAsType(source, R.id.user_time_start, "field 'textStartWork'", TextView.class);
    // The running time field must be a TimeTicker, since the adapter starts and stops it.
    target.textTimeWork = Utils.findRequiredViewAsType(source, R.id.user_time_time, "field 'textTimeWork'", TimeTicker.class);
    target.textStopWork = Utils.findRequiredViewAsType(source, R.id.user_time_stop, "field 'textStopWork'", TextView.class);
    target.toggleOtherButton = Utils.findRequiredViewAsType(source, R.id.button_toggle_other, "field 'toggleOtherButton'", TextView.class);
    target.toggleCashierButton = Utils.findRequiredViewAsType(source, R.id.button_toggle_cashier, "field 'toggleCashierButton'", TextView.class);
    target.containerFrame = Utils.findRequiredViewAsType(source, R.id.container_frame, "field 'containerFrame'", CardView.class);
    target.additionalInfoLayout = Utils.findRequiredViewAsType(source, R.id.layout_additional_info, "field 'additionalInfoLayout'", LinearLayout.class);
    // The cashier label is kept as its own field because the adapter shows it only for the user
    // who is current cashier.
    target.cashierLabel = Utils.findRequiredViewAsType(source, R.id.cashier_label, "field 'cashierLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TMUsersRecyclerAdapter.UserHolder target = this.target;
    // Clearing the target before the fields makes a second unbind throw instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textUserName = null;
    target.imageViewUser = null;
    target.containerStartWork = null;
    target.textStartWork = null;
    target.textTimeWork = null;
    target.textStopWork = null;
    target.toggleOtherButton = null;
    target.toggleCashierButton = null;
    target.containerFrame = null;
    target.additionalInfoLayout = null;
    target.cashierLabel = null;
  }
}
