/*
 * Binds the dialog's title, description and payment list views and routes the close button to
 * closeButton. unbind clears these fields and the click listener and rejects a second call.
 */
package org.velterix.galmelor.fragments.deliverysettlement;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class DeliveryPaymentMethodDialogFragment_ViewBinding implements Unbinder {
  public DeliveryPaymentMethodDialogFragment target;

  public View closeButton;

  @UiThread
  public DeliveryPaymentMethodDialogFragment_ViewBinding(final DeliveryPaymentMethodDialogFragment target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent or the view has another type.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview_recommended_payment_type, "field 'listView'", ListView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.payment_method_select, "field 'desc'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'title'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.close_button, "method 'closeButton'");
    closeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButton();
      }
    });
  }

  /**
   * CallSuper means a subclass overriding unbind must call this implementation, so these views are
   * still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    DeliveryPaymentMethodDialogFragment target = this.target;
    // A second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.desc = null;
    target.title = null;

    // The click listener refers to the dialog, so removing it releases the dialog from the button.
    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
