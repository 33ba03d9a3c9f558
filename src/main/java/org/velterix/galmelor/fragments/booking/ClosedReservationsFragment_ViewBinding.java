/*
 * Binds ClosedReservationsFragment's list, content layout, user id view and cashier image and text
 * from an inflated view, and clears them again in unbind.
 */
package org.velterix.galmelor.fragments.booking;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fortysevendeg.swipelistview.ExpandableSwipeListView;
import com.galmelor.poslib.views.CircularImageView;

import org.velterix.galmelor.R;

public class ClosedReservationsFragment_ViewBinding implements Unbinder {
  public ClosedReservationsFragment target;

  @UiThread
  public ClosedReservationsFragment_ViewBinding(ClosedReservationsFragment target, View source) {
    this.target = target;

    // Each required lookup fails if the id is missing from source or the view has another type.
    // The quoted text names the field in that error.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ExpandableSwipeListView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", LinearLayout.class);
    target.userIdView = Utils.findRequiredView(source, R.id.user_id, "field 'userIdView'");
    target.userCashierImage = Utils.findRequiredViewAsType(source, R.id.user_cashier_image, "field 'userCashierImage'", CircularImageView.class);
    target.userCashierText = Utils.findRequiredViewAsType(source, R.id.user_cashier_text, "field 'userCashierText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClosedReservationsFragment target = this.target;
    // A binding can be unbound only once: target is nulled first, so a second call throws instead
    // of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.contentLayout = null;
    target.userIdView = null;
    target.userCashierImage = null;
    target.userCashierText = null;
  }
}
