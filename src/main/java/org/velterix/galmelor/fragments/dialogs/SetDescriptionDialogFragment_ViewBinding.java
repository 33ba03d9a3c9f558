/*
 * Connects the item-set description dialog's four text views to an inflated view and, if the
 * layout has one, sends close button clicks to closeButton. unbind clears the text views and
 * removes the close button listener.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class SetDescriptionDialogFragment_ViewBinding implements Unbinder {
  public SetDescriptionDialogFragment target;

  public View closeButtonView;

  @UiThread
  public SetDescriptionDialogFragment_ViewBinding(final SetDescriptionDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.descriptionLabel = Utils.findRequiredViewAsType(source, R.id.item_description, "field 'descriptionLabel'", TextView.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'titleLabel'", TextView.class);
    target.taxLabelLabel = Utils.findRequiredViewAsType(source, R.id.item_description_tax_label, "field 'taxLabelLabel'", TextView.class);
    target.taxLabel = Utils.findRequiredViewAsType(source, R.id.item_description_taxes, "field 'taxLabel'", TextView.class);
    // The close button is optional: a plain findViewById that may return null. When it is absent,
    // no listener is set and closeButtonView stays null.
    view = source.findViewById(R.id.close_button);
    if (view != null) {
      closeButtonView = view;
      // The debouncing listener collapses rapid repeated taps so closeButton runs once per burst.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.closeButton();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    SetDescriptionDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.descriptionLabel = null;
    target.titleLabel = null;
    target.taxLabelLabel = null;
    target.taxLabel = null;

    // The null check matches the optional lookup, so layouts without a close button unbind without
    // error.
    if (closeButtonView != null) {
      closeButtonView.setOnClickListener(null);
      closeButtonView = null;
    }
  }
}
