/*
 * Connects the views and click handlers declared by annotations in
 * LoyaltyCardPayPointsDialogFragment. The constructor looks up each required view in the inflated
 * layout and routes the close and confirm buttons to the fragment's methods. unbind clears all of
 * it again.
 */
package org.velterix.galmelor.fragments.dialogs.loyalty.card;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class LoyaltyCardPayPointsDialogFragment_ViewBinding implements Unbinder {
  public LoyaltyCardPayPointsDialogFragment target;

  public View closeButtonView;

  public View confirmView;

  @UiThread
  public LoyaltyCardPayPointsDialogFragment_ViewBinding(final LoyaltyCardPayPointsDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the field if the layout lacks the id or the view
    // has another type. This means both the tm and the regular layouts must contain all four ids.
    target.pointsCount = Utils.findRequiredViewAsType(source, R.id.points_count, "field 'pointsCount'", TextView.class);
    target.selectedPoints = Utils.findRequiredViewAsType(source, R.id.selected_points, "field 'selectedPoints'", TextView.class);
    target.minimalPoint = Utils.findRequiredViewAsType(source, R.id.minimal_points, "field 'minimalPoint'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'list'", ListView.class);
    view = Utils.findRequiredView(source, R.id.close_button, "method 'close'");
    closeButtonView = view;
    // DebouncingOnClickListener drops a click that follows another too quickly, which adds to
    // chargeInProgress in guarding confirm against double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm, "method 'confirm'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoyaltyCardPayPointsDialogFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pointsCount = null;
    target.selectedPoints = null;
    target.minimalPoint = null;
    target.list = null;

    // Listeners are removed so the views no longer reference the fragment after unbinding.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
