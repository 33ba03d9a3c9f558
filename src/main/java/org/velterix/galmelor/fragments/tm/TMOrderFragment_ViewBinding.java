/*
 * ButterKnife view binding for TMOrderFragment. The constructor looks up each required view in the
 * source layout, assigns it to the matching target field and attaches debounced click listeners
 * that call the target's methods. It keeps its own references to the four clickable views, so
 * unbind can detach their listeners after clearing the target's fields.
 */
package org.velterix.galmelor.fragments.tm;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TMOrderFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes a second unbind call throw.
   */
  public TMOrderFragment target;

  /**
   * Kept only so unbind can remove the click listener; the target itself holds no field for the
   * pay and tax info views.
   */
  public View openOrdersView;

  public View holdView;

  public View payView;

  public View taxInfoView;

  @UiThread
  public TMOrderFragment_ViewBinding(final TMOrderFragment target, View source) {
    this.target = target;

    // A missing view or one of the wrong type fails binding at once, and the quoted text names the
    // field in the error.
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.price, "field 'priceTextView'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar_location, "field 'avatar'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_open_orders, "field 'openOrdersButton' and method 'clickOpenOrdersActivity'");
    target.openOrdersButton = view;
    openOrdersView = view;
    // A debouncing listener collapses rapid repeated taps, so the bound method runs once per tap
    // burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickOpenOrdersActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_hold, "field 'holdButton' and method 'onHoldButtonClick'");
    target.holdButton = view;
    holdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHoldButtonClick();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.current_order_items, "field 'recyclerView'", RecyclerView.class);
    target.noteInput = Utils.findRequiredViewAsType(source, R.id.current_order_note, "field 'noteInput'", TextView.class);
    target.noteBlock = Utils.findRequiredViewAsType(source, R.id.current_order_note_block, "field 'noteBlock'", RelativeLayout.class);
    target.orderClientInput = Utils.findRequiredViewAsType(source, R.id.current_order_client, "field 'orderClientInput'", TextView.class);
    target.orderClientBlock = Utils.findRequiredViewAsType(source, R.id.current_order_client_block, "field 'orderClientBlock'", RelativeLayout.class);
    target.orderRecipientInput = Utils.findRequiredViewAsType(source, R.id.current_order_delivery, "field 'orderRecipientInput'", TextView.class);
    target.orderRecipientBlock = Utils.findRequiredViewAsType(source, R.id.current_order_delivery_block, "field 'orderRecipientBlock'", RelativeLayout.class);
    target.orderPredictedTimeInput = Utils.findRequiredViewAsType(source, R.id.current_order_predicted_time, "field 'orderPredictedTimeInput'", TextView.class);
    target.orderPredictedTimeBlock = Utils.findRequiredViewAsType(source, R.id.current_order_predicted_time_block, "field 'orderPredictedTimeBlock'", RelativeLayout.class);
    target.collectiveBlock = Utils.findRequiredViewAsType(source, R.id.current_order_collective_block, "field 'collectiveBlock'", RelativeLayout.class);
    target.pagerBlock = Utils.findRequiredViewAsType(source, R.id.current_order_pager_block, "field 'pagerBlock'", RelativeLayout.class);
    target.pagerInput = Utils.findRequiredViewAsType(source, R.id.current_pager_label, "field 'pagerInput'", TextView.class);
    // Pay and tax info are bound only to methods, so they are reachable only through payView and
    // taxInfoView.
    view = Utils.findRequiredView(source, R.id.btn_pay, "method 'pay'");
    payView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pay();
      }
    });
    view = Utils.findRequiredView(source, R.id.tax_info, "method 'onTaxInfoClick'");
    taxInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTaxInfoClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is taken into a local and the field is cleared first, so any later call hits the
    // IllegalStateException.
    TMOrderFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the views from the fragment once its layout is gone.
    target.priceTextView = null;
    target.avatar = null;
    target.openOrdersButton = null;
    target.holdButton = null;
    target.recyclerView = null;
    target.noteInput = null;
    target.noteBlock = null;
    target.orderClientInput = null;
    target.orderClientBlock = null;
    target.orderRecipientInput = null;
    target.orderRecipientBlock = null;
    target.orderPredictedTimeInput = null;
    target.orderPredictedTimeBlock = null;
    target.collectiveBlock = null;
    target.pagerBlock = null;
    target.pagerInput = null;

    // Detaching the listeners removes the anonymous classes that refer back to the target.
    openOrdersView.setOnClickListener(null);
    openOrdersView = null;
    holdView.setOnClickListener(null);
    holdView = null;
    payView.setOnClickListener(null);
    payView = null;
    taxInfoView.setOnClickListener(null);
    taxInfoView = null;
  }
}
