/*
 * Connects the views and click handlers declared by annotations in
 * LoyaltyCardPaymentErrorCardDialogFragment. Three buttons are looked up in the inflated layout
 * and each forwards its clicks to the fragment's single onClick. unbind clears the fields and the
 * listeners.
 */
package org.velterix.galmelor.fragments.dialogs.loyalty.card;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class LoyaltyCardPaymentErrorCardDialogFragment_ViewBinding implements Unbinder {
  public LoyaltyCardPaymentErrorCardDialogFragment target;

  public View payButtonView;

  public View showCardButtonView;

  public View cancelButtonView;

  @UiThread
  public LoyaltyCardPaymentErrorCardDialogFragment_ViewBinding(
      final LoyaltyCardPaymentErrorCardDialogFragment target, View source) {
    this.target = target;

    View view;
    // pay_button is both a bound field and a click source. It is looked up once and cast to
    // TextView, and the cast fails with an exception if the view has another type.
    view = Utils.findRequiredView(source, R.id.pay_button, "field 'buttonPaid' and method 'onClick'");
    target.buttonPaid = Utils.castView(view, R.id.pay_button, "field 'buttonPaid'", TextView.class);
    payButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed on, because onClick picks the action from its id.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.show_card_button, "field 'buttonLoad' and method 'onClick'");
    // show_card_button is kept as a plain View, so any view type works for it.
    target.buttonLoad = view;
    showCardButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // cancel_button is not bound to a field and only gets the click listener.
    view = Utils.findRequiredView(source, R.id.cancel_button, "method 'onClick'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoyaltyCardPaymentErrorCardDialogFragment target = this.target;
    // Calling unbind a second time throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonPaid = null;
    target.buttonLoad = null;

    // All three listeners are removed so the buttons no longer reference the fragment.
    payButtonView.setOnClickListener(null);
    payButtonView = null;
    showCardButtonView.setOnClickListener(null);
    showCardButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
