/*
 * Binds PriceInputDialogFragment's price field and radio button into its fields and routes clicks
 * on the save view to okButton. unbind clears the fields and the listener.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class PriceInputDialogFragment_ViewBinding implements Unbinder {
  public PriceInputDialogFragment target;

  public View saveView;

  @UiThread
  public PriceInputDialogFragment_ViewBinding(final PriceInputDialogFragment target, View source) {
    this.target = target;

    View view;
    // Both fields are required views, so each layout that onCreateView may inflate must contain
    // them or construction throws.
    target.editItemPrice = Utils.findRequiredViewAsType(source, R.id.edit_item_price, "field 'editItemPrice'", EditText.class);
    target.radioTarget = Utils.findRequiredViewAsType(source, R.id.radio_target, "field 'radioTarget'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.save, "method 'okButton'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.okButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PriceInputDialogFragment target = this.target;
    // A second unbind throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editItemPrice = null;
    target.radioTarget = null;

    // The click listener holds the fragment, so it is removed from the save view.
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
