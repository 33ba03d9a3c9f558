/*
 * Binds the views of the discounts dialog layout into fields of DiscountsDialogFragment and sends
 * two button taps to its methods, then undoes all of it in unbind. The constructor looks up each
 * view under the given root, checks that the required ones exist and have the expected class, and
 * stores them on the target. The two clickable views are also kept here so that their listeners
 * can be detached later. unbind may run only once per binding, because a second call finds target
 * already null and throws.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class DiscountsDialogFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the bound views; unbind sets it to null, and that null also marks the
   * binding as already cleared.
   */
  public DiscountsDialogFragment target;

  /**
   * Kept only so unbind can remove the click listener; the fragment's clearFinalPriceButton field
   * holds the same view cast to ImageButton.
   */
  public View clearFinalPriceButtonView;

  /**
   * The close button has no field on the fragment, so this reference is the only handle unbind has
   * for detaching its listener.
   */
  public View closeButtonView;

  @UiThread
  public DiscountsDialogFragment_ViewBinding(final DiscountsDialogFragment target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType call throws an exception naming the field when the id is missing
    // or the view has another class, so a layout change fails at bind time instead of leaving a
    // null for later.
    target.discountsList = Utils.findRequiredViewAsType(source, R.id.list_discounts, "field 'discountsList'", ListView.class);
    target.discountTargetPrice = Utils.findRequiredViewAsType(source, R.id.discount_target_price, "field 'discountTargetPrice'", EditText.class);
    target.finalPriceLayout = Utils.findRequiredViewAsType(source, R.id.final_price_layout, "field 'finalPriceLayout'", RelativeLayout.class);
    target.finalPricePlusView = Utils.findRequiredViewAsType(source, R.id.final_price_plus_view, "field 'finalPricePlusView'", CheckBox.class);
    // The view is looked up once as a plain View and then cast, so the same instance serves as the
    // field and as the click source.
    view = Utils.findRequiredView(source, R.id.clear_final_price_input_button, "field 'clearFinalPriceButton' and method 'onClearFinalPriceClicked'");
    target.clearFinalPriceButton = Utils.castView(view, R.id.clear_final_price_input_button, "field 'clearFinalPriceButton'", ImageButton.class);
    clearFinalPriceButtonView = view;
    // ButterKnife's debouncing listener drops rapid repeat taps, so onClearFinalPriceClicked runs
    // once per burst of clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearFinalPriceClicked();
      }
    });
    target.loyaltyCardValue = Utils.findRequiredViewAsType(source, R.id.loyalty_card_value, "field 'loyaltyCardValue'", TextView.class);
    target.loyaltyCardName = Utils.findRequiredViewAsType(source, R.id.loyalty_card_name, "field 'loyaltyCardName'", TextView.class);
    target.loyaltyCardLayout = Utils.findRequiredViewAsType(source, R.id.loyalty_card_layout, "field 'loyaltyCardLayout'", LinearLayout.class);
    target.loyaltyCardPlusView = Utils.findRequiredViewAsType(source, R.id.loyalty_card_checkbox, "field 'loyaltyCardPlusView'", CheckBox.class);
    target.depositValue = Utils.findRequiredViewAsType(source, R.id.deposit_value, "field 'depositValue'", TextView.class);
    target.depositLayout = Utils.findRequiredViewAsType(source, R.id.deposit_layout, "field 'depositLayout'", LinearLayout.class);
    target.depositPlusView = Utils.findRequiredViewAsType(source, R.id.deposit_checkbox, "field 'depositPlusView'", CheckBox.class);
    // Unlike the other lookups, this is a plain findViewById, so depositDivider is null rather
    // than an exception when the layout has no view with that id.
    target.depositDivider = source.findViewById(R.id.deposit_divider);
    // The description names only the method, since this view is bound for its click alone and not
    // stored on the fragment.
    view = Utils.findRequiredView(source, R.id.close_button, "method 'closeButton'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscountsDialogFragment target = this.target;
    // A second unbind throws here instead of silently clearing already-null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.discountsList = null;
    target.discountTargetPrice = null;
    target.finalPriceLayout = null;
    target.finalPricePlusView = null;
    target.clearFinalPriceButton = null;
    target.loyaltyCardValue = null;
    target.loyaltyCardName = null;
    target.loyaltyCardLayout = null;
    target.loyaltyCardPlusView = null;
    target.depositValue = null;
    target.depositLayout = null;
    target.depositPlusView = null;
    target.depositDivider = null;

    // The anonymous listeners capture target, so removing them drops the views' references back to
    // the fragment.
    clearFinalPriceButtonView.setOnClickListener(null);
    clearFinalPriceButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
