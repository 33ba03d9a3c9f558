/*
 * Connects the item-size dialog's close button and name label to the fragment's fields, and routes
 * close-button clicks through a debouncing listener to closeButton. The constructor does all
 * binding at once. unbind reverses it and may run only once, because a second call throws
 * IllegalStateException.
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

public class ItemSizeDialogFragment_ViewBinding implements Unbinder {
  public ItemSizeDialogFragment target;

  public View viewCloseButton;

  @UiThread
  public ItemSizeDialogFragment_ViewBinding(final ItemSizeDialogFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks this id. The description string names the field and method that
    // needed it in that error.
    view = Utils.findRequiredView(source, R.id.close_button, "field 'buttonClose' and method 'closeButton'");
    target.buttonClose = view;
    // Kept here so unbind can still remove the click listener after the fragment's own field has
    // been cleared.
    viewCloseButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeButton();
      }
    });
    target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemSizeDialogFragment target = this.target;
    // target is cleared before the fields, which is what makes any repeated unbind call fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonClose = null;
    target.itemName = null;

    // Removing the listener stops a later click from calling closeButton on a fragment whose views
    // are unbound.
    viewCloseButton.setOnClickListener(null);
    viewCloseButton = null;
  }
}
