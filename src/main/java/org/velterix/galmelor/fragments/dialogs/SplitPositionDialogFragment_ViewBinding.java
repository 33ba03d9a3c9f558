/*
 * ButterKnife binder for SplitPositionDialogFragment: the constructor finds the four buttons and
 * the guest-split row in the inflated view and writes them into the fragment's fields, and unbind
 * sets those fields to null again.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class SplitPositionDialogFragment_ViewBinding implements Unbinder {
  public SplitPositionDialogFragment target;

  @UiThread
  public SplitPositionDialogFragment_ViewBinding(SplitPositionDialogFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the field when the id is missing
    // from the layout or has the wrong type.
    target.button2 = Utils.findRequiredViewAsType(source, R.id.button_split_2, "field 'button2'", Button.class);
    target.button3 = Utils.findRequiredViewAsType(source, R.id.button_split_3, "field 'button3'", Button.class);
    target.button4 = Utils.findRequiredViewAsType(source, R.id.button_split_4, "field 'button4'", Button.class);
    target.buttonSplit = Utils.findRequiredViewAsType(source, R.id.button_split_guest_no, "field 'buttonSplit'", Button.class);
    target.layoutSplit = Utils.findRequiredView(source, R.id.layout_split_guest_no, "field 'layoutSplit'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SplitPositionDialogFragment target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.button2 = null;
    target.button3 = null;
    target.button4 = null;
    target.buttonSplit = null;
    target.layoutSplit = null;
  }
}
