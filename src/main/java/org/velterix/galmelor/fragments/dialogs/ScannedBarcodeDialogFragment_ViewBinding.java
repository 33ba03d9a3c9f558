/*
 * Looks up eleven views of the scanned barcode dialog in an inflated layout and assigns them to
 * the dialog's fields. unbind sets every one of them back to null. Each lookup is required: a
 * missing id fails with a message naming the field. No click listeners are attached here, so the
 * buttons' behavior is set elsewhere.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class ScannedBarcodeDialogFragment_ViewBinding implements Unbinder {
  public ScannedBarcodeDialogFragment target;

  @UiThread
  public ScannedBarcodeDialogFragment_ViewBinding(ScannedBarcodeDialogFragment target,
      View source) {
    this.target = target;

    target.payButton = Utils.findRequiredViewAsType(source, R.id.scanned_barcode_ok, "field 'payButton'", Button.class);
    target.optionsButton = Utils.findRequiredViewAsType(source, R.id.scanned_barcode_options, "field 'optionsButton'", Button.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.scanned_barcode_cancel, "field 'cancelButton'", Button.class);
    // The plus and minus buttons are bound as plain View without a type check, unlike the typed
    // lookups around them.
    target.plusButton = Utils.findRequiredView(source, R.id.button_plus, "field 'plusButton'");
    target.minusButton = Utils.findRequiredView(source, R.id.button_minus, "field 'minusButton'");
    target.quantityInput = Utils.findRequiredViewAsType(source, R.id.editext_quantity, "field 'quantityInput'", EditText.class);
    target.priceText = Utils.findRequiredViewAsType(source, R.id.item_price, "field 'priceText'", TextView.class);
    target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", TextView.class);
    target.textQuantityScale = Utils.findRequiredViewAsType(source, R.id.textview_item_quantity, "field 'textQuantityScale'", TextView.class);
    target.textDialogTitle = Utils.findRequiredViewAsType(source, R.id.dialog_title, "field 'textDialogTitle'", TextView.class);
    // The image id is item_image_description, the same id the item-set description dialog uses for
    // its image.
    target.itemImage = Utils.findRequiredViewAsType(source, R.id.item_image_description, "field 'itemImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScannedBarcodeDialogFragment target = this.target;
    // Calling unbind a second time throws, because the target reference is cleared on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields are nulled is what makes a repeated unbind
    // detectable.
    this.target = null;

    target.payButton = null;
    target.optionsButton = null;
    target.cancelButton = null;
    target.plusButton = null;
    target.minusButton = null;
    target.quantityInput = null;
    target.priceText = null;
    target.itemName = null;
    target.textQuantityScale = null;
    target.textDialogTitle = null;
    target.itemImage = null;
  }
}
