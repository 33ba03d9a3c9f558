/*
 * ButterKnife binding for KitchenFragment. It fills the list and finish-all fields and wires the
 * finish-all view's click to onFinishAllKitchenClick through a debouncing listener. unbind clears
 * the fields and removes that listener.
 */
package org.velterix.galmelor.fragments.kitchen;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class KitchenFragment_ViewBinding implements Unbinder {
  public KitchenFragment target;

  /**
   * Kept so that unbind can detach the click listener from the same view it was set on.
   */
  public View finishKitchenAllView;

  @UiThread
  public KitchenFragment_ViewBinding(final KitchenFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", ListView.class);
    View view;
    // The message names both the field and the method, because one view serves both and its
    // absence breaks both.
    view = Utils.findRequiredView(source, R.id.finish_kitchen_all, "field 'finishKitchenAllTextView' and method 'onFinishAllKitchenClick'");
    // castView throws if the view found is not a TextView.
    target.finishKitchenAllTextView = Utils.castView(view, R.id.finish_kitchen_all, "field 'finishKitchenAllTextView'", TextView.class);
    finishKitchenAllView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks, so a double tap does not run the
    // finish-all walk twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFinishAllKitchenClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    KitchenFragment target = this.target;
    // Repeat unbinds throw, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.finishKitchenAllTextView = null;

    // Removing the listener stops the view holding a reference to the fragment once it is unbound.
    finishKitchenAllView.setOnClickListener(null);
    finishKitchenAllView = null;
  }
}
