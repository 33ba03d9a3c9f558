/*
 * Wires the five view fields of OpenReservationsFragment from an inflated view by id and clears
 * them again on unbind.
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

public class OpenReservationsFragment_ViewBinding implements Unbinder {
  public OpenReservationsFragment target;

  @UiThread
  public OpenReservationsFragment_ViewBinding(OpenReservationsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing or the view has
    // another type.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ExpandableSwipeListView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", LinearLayout.class);
    // Typed as plain View, so no type check applies here.
    target.userIdView = Utils.findRequiredView(source, R.id.user_id, "field 'userIdView'");
    target.userCashierImage = Utils.findRequiredViewAsType(source, R.id.user_cashier_image, "field 'userCashierImage'", CircularImageView.class);
    target.userCashierText = Utils.findRequiredViewAsType(source, R.id.user_cashier_text, "field 'userCashierText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenReservationsFragment target = this.target;
    // Unbinding works only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.contentLayout = null;
    target.userIdView = null;
    target.userCashierImage = null;
    target.userCashierText = null;
  }
}
