/*
 * Binds the summary fragment's annotated fields to views found by id in the inflated layout, and
 * wires the remove button to onRemovePizzaClicked through a debouncing click listener. unbind
 * reverses this by nulling every field and detaching the listener, and may run only once.
 */
package org.velterix.galmelor.fragments.terminal.pizza;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class PizzaSummaryFragment_ViewBinding implements Unbinder {
  public PizzaSummaryFragment target;

  public View removePizzaButtonView;

  @UiThread
  public PizzaSummaryFragment_ViewBinding(final PizzaSummaryFragment target, View source) {
    this.target = target;

    target.ingredientsList = Utils.findRequiredViewAsType(source, R.id.ingredients_list, "field 'ingredientsList'", ListView.class);
    target.pizzaNameLabel = Utils.findRequiredViewAsType(source, R.id.pizza_name_label, "field 'pizzaNameLabel'", TextView.class);
    target.pizzaPriceLabel = Utils.findRequiredViewAsType(source, R.id.pizza_price_label, "field 'pizzaPriceLabel'", TextView.class);
    View view;
    // The description string ends up in the error that is raised when the view is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.remove_pizza_button, "field 'removePizzaButton' and method 'onRemovePizzaClicked'");
    target.removePizzaButton = Utils.castView(view, R.id.remove_pizza_button, "field 'removePizzaButton'", Button.class);
    // The raw view is kept so unbind can detach its click listener after the fragment's field is
    // cleared.
    removePizzaButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemovePizzaClicked();
      }
    });
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PizzaSummaryFragment target = this.target;
    // target is set to null on the first call, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ingredientsList = null;
    target.pizzaNameLabel = null;
    target.pizzaPriceLabel = null;
    target.removePizzaButton = null;
    target.contentLayout = null;

    removePizzaButtonView.setOnClickListener(null);
    removePizzaButtonView = null;
  }
}
