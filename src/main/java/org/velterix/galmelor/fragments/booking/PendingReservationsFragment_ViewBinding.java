/*
 * Wires PendingReservationsFragment to its inflated layout. The constructor looks up the list,
 * content layout, header and cashier views under the root and stores them in the fragment's
 * fields, throwing if an id is missing or of the wrong type. It attaches no listeners. unbind
 * clears those fields so the fragment holds no views after its view is gone, and throws on a
 * second call.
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

public class PendingReservationsFragment_ViewBinding implements Unbinder {

  public PendingReservationsFragment fragment;

  @UiThread
  public PendingReservationsFragment_ViewBinding(PendingReservationsFragment fragment, View source) {
    this.fragment = fragment;
    fragment.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ExpandableSwipeListView.class);
    fragment.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", LinearLayout.class);
    fragment.userIdView = Utils.findRequiredView(source, R.id.user_id, "field 'userIdView'");
    fragment.userCashierImage = Utils.findRequiredViewAsType(source, R.id.user_cashier_image, "field 'userCashierImage'", CircularImageView.class);
    fragment.userCashierText = Utils.findRequiredViewAsType(source, R.id.user_cashier_text, "field 'userCashierText'", TextView.class);
    fragment.header = Utils.findRequiredViewAsType(source, R.id.header_label, "field 'header'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PendingReservationsFragment fragment = this.fragment;
    // fragment doubles as the already-cleared flag, since it is nulled right after this check.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;
    fragment.listView = null;
    fragment.contentLayout = null;
    fragment.userIdView = null;
    fragment.userCashierImage = null;
    fragment.userCashierText = null;
    fragment.header = null;
  }
}
