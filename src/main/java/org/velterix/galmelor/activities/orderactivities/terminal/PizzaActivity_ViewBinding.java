/*
 * Connects a pizza screen's custom navigation and size views, tab bar, total label, ingredient
 * list and two buttons to fields of a PizzaActivity. Clicks on the delivery and OK buttons go to
 * the activity's handlers. Every lookup is required, so a layout missing any of these ids fails
 * binding at once. unbind may run once. It nulls the eight fields and removes both listeners.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.views.BistroTabBar;
import org.velterix.galmelor.views.PizzaSizeSelectionBar;
import org.velterix.galmelor.views.PizzaSlicesAmmountNavigationView;
import org.velterix.galmelor.views.PizzaSplitNavigationView;
import org.velterix.galmelor.views.PlatesAmmountNavigationView;

public class PizzaActivity_ViewBinding implements Unbinder {
  public PizzaActivity activity;

  public View deliveryView;

  public View okView;

  @UiThread
  public PizzaActivity_ViewBinding(PizzaActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public PizzaActivity_ViewBinding(final PizzaActivity activity, View source) {
    this.activity = activity;

    View view;
    // Each custom view must be declared at its id with exactly this class or a subclass, or the
    // typed lookup throws.
    activity.slicesNavigation = Utils.findRequiredViewAsType(source, R.id.slices_navigation, "field 'slicesNavigation'", PizzaSlicesAmmountNavigationView.class);
    activity.platesNavigation = Utils.findRequiredViewAsType(source, R.id.plates_navigation, "field 'platesNavigation'", PlatesAmmountNavigationView.class);
    activity.splitNavigationBar = Utils.findRequiredViewAsType(source, R.id.split_navigation, "field 'splitNavigationBar'", PizzaSplitNavigationView.class);
    activity.pizzaSizeSelectionBar = Utils.findRequiredViewAsType(source, R.id.size_selection_bar, "field 'pizzaSizeSelectionBar'", PizzaSizeSelectionBar.class);
    activity.splitTabBar = Utils.findRequiredViewAsType(source, R.id.split_tab_bar, "field 'splitTabBar'", BistroTabBar.class);
    activity.totalPriceLabel = Utils.findRequiredViewAsType(source, R.id.total_label, "field 'totalPriceLabel'", TextView.class);
    // The delivery button is both a field and the trigger for onDeliveryPressed. deliveryView
    // keeps the view so its listener can be removed in unbind.
    view = Utils.findRequiredView(source, R.id.delivery_button, "field 'deliveryButton' and method 'onDeliveryPressed'");
    activity.deliveryButton = Utils.castView(view, R.id.delivery_button, "field 'deliveryButton'", Button.class);
    deliveryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onDeliveryPressed();
      }
    });
    activity.ingredientsList = Utils.findRequiredViewAsType(source, R.id.ingriedents_list, "field 'ingredientsList'", ExpandableListView.class);
    // The OK button is bound only for its click handler and has no field on the activity.
    view = Utils.findRequiredView(source, R.id.ok_button, "method 'onOkClicked'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The handler takes no arguments, so the clicked view is not passed on.
        activity.onOkClicked();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    PizzaActivity activity = this.activity;
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.slicesNavigation = null;
    activity.platesNavigation = null;
    activity.splitNavigationBar = null;
    activity.pizzaSizeSelectionBar = null;
    activity.splitTabBar = null;
    activity.totalPriceLabel = null;
    activity.deliveryButton = null;
    activity.ingredientsList = null;

    // Both listener views come from required lookups, so neither is null here after a successful
    // construction.
    deliveryView.setOnClickListener(null);
    deliveryView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
