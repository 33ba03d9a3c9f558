/*
 * Connects RejectedReservationsFragment to its inflated layout. The constructor finds each
 * required view by id and assigns it to the matching fragment field, throwing if one is missing or
 * of the wrong type. unbind nulls those fields and may be called only once.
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

public class RejectedReservationsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind clears it to mark the binding as released.
   */
  public RejectedReservationsFragment target;

  @UiThread
  public RejectedReservationsFragment_ViewBinding(RejectedReservationsFragment target,
      View source) {
    this.target = target;

    // The list must be an ExpandableSwipeListView, otherwise the lookup throws.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ExpandableSwipeListView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", LinearLayout.class);
    target.userIdView = Utils.findRequiredView(source, R.id.user_id, "field 'userIdView'");
    target.userCashierImage = Utils.findRequiredViewAsType(source, R.id.user_cashier_image, "field 'userCashierImage'", CircularImageView.class);
    target.userCashierText = Utils.findRequiredViewAsType(source, R.id.user_cashier_text, "field 'userCashierText'", TextView.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.header_label, "field 'header'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RejectedReservationsFragment target = this.target;
    // Calling unbind twice throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.contentLayout = null;
    target.userIdView = null;
    target.userCashierImage = null;
    target.userCashierText = null;
    target.header = null;
  }
}
