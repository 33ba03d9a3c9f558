/*
 * Binds ItemIngredientsPopupActivity's views for ButterKnife. It looks up the required views under
 * the activity's decor view, assigns itemName and listView, and routes clicks on the close button
 * to closeButton through a debouncing listener. unbind clears every reference it set and throws if
 * called twice.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class ItemIngredientsPopupActivity_ViewBinding implements Unbinder {
  public ItemIngredientsPopupActivity target;

  public View closeButtonView;

  @UiThread
  public ItemIngredientsPopupActivity_ViewBinding(ItemIngredientsPopupActivity target) {
    // Without an explicit source view, lookups search the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ItemIngredientsPopupActivity_ViewBinding(final ItemIngredientsPopupActivity target,
      View source) {
    this.target = target;

    View view;
    target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ExpandableListView.class);
    view = Utils.findRequiredView(source, R.id.close_button, "method 'closeButton'");
    closeButtonView = view;
    // A debouncing listener drops rapid repeat clicks, so a double tap does not trigger
    // closeButton twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.closeButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemIngredientsPopupActivity target = this.target;
    // target doubles as the bound flag: it is nulled on the first unbind, and a second call fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemName = null;
    target.listView = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
