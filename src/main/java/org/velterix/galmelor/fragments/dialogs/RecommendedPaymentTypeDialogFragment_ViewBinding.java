/*
 * Connects a RecommendedPaymentTypeDialogFragment to its views. The list view is required. The
 * close button is optional and is wired to closeButton() only when the layout has one. unbind()
 * clears these links and throws if it runs a second time.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class RecommendedPaymentTypeDialogFragment_ViewBinding implements Unbinder {
  public RecommendedPaymentTypeDialogFragment target;

  public View closeButtonView;

  @UiThread
  public RecommendedPaymentTypeDialogFragment_ViewBinding(
      final RecommendedPaymentTypeDialogFragment target, View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview_recommended_payment_type, "field 'listView'", ListView.class);
    // A plain lookup is used here because this button may be absent; a null result means no
    // listener is attached.
    view = source.findViewById(R.id.close_button);
    if (view != null) {
      closeButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.closeButton();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendedPaymentTypeDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    // The null check is needed because closeButtonView stays null when the layout had no close
    // button.
    if (closeButtonView != null) {
      closeButtonView.setOnClickListener(null);
      closeButtonView = null;
    }
  }
}
