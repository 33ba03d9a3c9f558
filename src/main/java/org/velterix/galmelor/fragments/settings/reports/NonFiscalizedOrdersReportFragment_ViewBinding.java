/*
 * Connects the report fragment's annotated fields to views found by id in an inflated layout, and
 * clears them again. Construction fills every field, and unbind sets the target's view fields to
 * null.
 */
package org.velterix.galmelor.fragments.settings.reports;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kuterna.phelv.PinnedHeaderExpListView;

import org.velterix.galmelor.R;

/**
 * Holds the bound fragment until unbind clears it.
 */
public class NonFiscalizedOrdersReportFragment_ViewBinding implements Unbinder {
  public NonFiscalizedOrdersReportFragment target;

  @UiThread
  public NonFiscalizedOrdersReportFragment_ViewBinding(NonFiscalizedOrdersReportFragment target, View source) {
    this.target = target;

    target.textViewOrdersCount = Utils.findRequiredViewAsType(source, R.id.nonfiscal_orders_count, "field 'textViewOrdersCount'", TextView.class);
    target.textViewOrdersCountText = Utils.findRequiredViewAsType(source, R.id.nonfiscal_orders_count_text, "field 'textViewOrdersCountText'", TextView.class);
    target.buttonShowOrders = Utils.findRequiredViewAsType(source, R.id.show_orders, "field 'buttonShowOrders'", Button.class);
    target.buttonYes = Utils.findRequiredViewAsType(source, R.id.yes, "field 'buttonYes'", Button.class);
    target.buttonNo = Utils.findRequiredViewAsType(source, R.id.no, "field 'buttonNo'", Button.class);
    target.showFiscalizedMoreThanOne = Utils.findRequiredViewAsType(source, R.id.show_orders_fiscalized_more_than_one, "field 'showFiscalizedMoreThanOne'", Button.class);
    target.showSignifiedAsFiscalized = Utils.findRequiredViewAsType(source, R.id.show_orders_signified_as_fiscalized, "field 'showSignifiedAsFiscalized'", Button.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", PinnedHeaderExpListView.class);
    // The container is only needed as a View, so its type is not checked.
    target.container = Utils.findRequiredView(source, R.id.recycler_orders, "field 'container'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is cleared before the fields, so a second unbind call throws
    // IllegalStateException instead of running again.
    NonFiscalizedOrdersReportFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields leaves the fragment holding no references to the views it was bound to.
    target.textViewOrdersCount = null;
    target.textViewOrdersCountText = null;
    target.buttonShowOrders = null;
    target.buttonYes = null;
    target.buttonNo = null;
    target.showFiscalizedMoreThanOne = null;
    target.showSignifiedAsFiscalized = null;
    target.listView = null;
    target.container = null;
  }
}
