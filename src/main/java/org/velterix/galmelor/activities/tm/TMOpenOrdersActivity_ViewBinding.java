/*
 * Binds TMOpenOrdersActivity to its layout with Butter Knife. The orders list, search view and
 * more icon are stored in activity fields, and the more, back and filters views are wired to
 * activity click methods through debounced listeners. The binder keeps its own references to the
 * three clickable views so unbind can detach their listeners after clearing the activity fields.
 * unbind may be called only once.
 */
package org.velterix.galmelor.activities.tm;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TMOpenOrdersActivity_ViewBinding implements Unbinder {
  public TMOpenOrdersActivity activity;

  public View openOrderMoreButton;

  public View backButton;

  public View filtersButton;

  @UiThread
  public TMOpenOrdersActivity_ViewBinding(TMOpenOrdersActivity activity) {
    // Binding from the decor view requires the content view to be set first, or the required
    // lookups throw.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public TMOpenOrdersActivity_ViewBinding(final TMOpenOrdersActivity activity, View source) {
    this.activity = activity;

    activity.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.open_order_more, "field 'openOrderMoreIcon' and method 'openOrderMoreClick'");
    // The field takes the view as a plain View with no cast, and the same object is kept as
    // openOrderMoreButton for cleanup.
    activity.openOrderMoreIcon = view;
    openOrderMoreButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.openOrderMoreClick();
      }
    });
    activity.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
    view = Utils.findRequiredView(source, R.id.navigation_action_button, "method 'onBackIconClick'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onBackIconClick();
      }
    });
    // Filters has no activity field, so filtersButton is the only reference unbind can use to
    // clear its listener.
    view = Utils.findRequiredView(source, R.id.open_order_filters, "method 'openOrderFiltersClick'");
    filtersButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.openOrderFiltersClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TMOpenOrdersActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Setting null here makes a second unbind throw rather than reach the already-nulled buttons.
    this.activity = null;

    activity.recyclerView = null;
    activity.openOrderMoreIcon = null;
    activity.searchView = null;

    openOrderMoreButton.setOnClickListener(null);
    openOrderMoreButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
    filtersButton.setOnClickListener(null);
    filtersButton = null;
  }
}
