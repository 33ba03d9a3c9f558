/*
 * Connects SetSummaryPopupActivity to its layout. It finds the name label, elements layout, modify
 * button and optional price view by id and stores them in the activity's fields. It also makes
 * taps on the modify, options and close buttons call onModifyClicked, onOptionsClicked and
 * closeButton. unbind reverses this: it nulls the fields and detaches the listeners, and it may be
 * called only once.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class SetSummaryPopupActivity_ViewBinding implements Unbinder {
  public SetSummaryPopupActivity target;

  /**
   * The three clickable views are kept so that unbind can remove their listeners.
   */
  public View modifyView;

  public View optionsView;

  public View closeView;

  @UiThread
  public SetSummaryPopupActivity_ViewBinding(SetSummaryPopupActivity target) {
    // With no explicit root, views are searched for in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetSummaryPopupActivity_ViewBinding(final SetSummaryPopupActivity target, View source) {
    this.target = target;

    // Required lookups throw when the id is missing or has the wrong type. The description string
    // names the field in the error.
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
    target.elementsLayout = Utils.findRequiredViewAsType(source, R.id.elements_layout, "field 'elementsLayout'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.modify_button, "field 'modifyButton' and method 'onModifyClicked'");
    target.modifyButton = Utils.castView(view, R.id.modify_button, "field 'modifyButton'", Button.class);
    modifyView = view;
    // Clicks go through a debouncing listener, so a rapid second tap does not run the handler
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModifyClicked();
      }
    });
    // An optional lookup leaves price null when the layout has no such view, which is why the
    // activity checks it.
    target.price = Utils.findOptionalViewAsType(source, R.id.price, "field 'price'", TextView.class);
    view = Utils.findRequiredView(source, R.id.options_button, "method 'onOptionsClicked'");
    optionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_button, "method 'closeButton'");
    closeView = view;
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
    SetSummaryPopupActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameLabel = null;
    target.elementsLayout = null;
    target.modifyButton = null;
    target.price = null;

    // Listeners are removed before the views are dropped, so the buttons no longer hold a
    // reference back to the activity.
    modifyView.setOnClickListener(null);
    modifyView = null;
    optionsView.setOnClickListener(null);
    optionsView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
