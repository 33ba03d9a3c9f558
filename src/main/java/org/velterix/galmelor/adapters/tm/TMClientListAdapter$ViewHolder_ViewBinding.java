/*
 * Connects the views of one client row to the fields of a TMClientListAdapter.ViewHolder and sends
 * edit and remove button taps to the holder's onEditClick and onRemoveClick. The constructor does
 * all of the binding in one pass over the source view. It also keeps the holder and the two button
 * views, so unbind can later null every bound field and detach both click listeners. unbind may
 * run only once, because it uses the cleared target to refuse a second call.
 */
package org.velterix.galmelor.adapters.tm;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TMClientListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind checks it for null to reject a repeated call.
   */
  public TMClientListAdapter.ViewHolder target;

  /**
   * Kept apart from target.buttonEdit so unbind can still reach the button and remove its listener
   * after the holder's fields have been nulled.
   */
  public View viewButtonEdit;

  public View viewButtonRemove;

  @UiThread
  public TMClientListAdapter$ViewHolder_ViewBinding(final TMClientListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // Each lookup requires the id to exist under source; the quoted text names the field or method
    // for the library's error message when it does not.
    target.viewFaceItemParent = Utils.findRequiredView(source, R.id.client_face_item, "field 'viewFaceItemParent'");
    target.viewBackItemParent = Utils.findRequiredView(source, R.id.client_back_item, "field 'viewBackItemParent'");
    view = Utils.findRequiredView(source, R.id.button_client_edit, "field 'buttonEdit' and method 'onEditClick'");
    target.buttonEdit = Utils.castView(view, R.id.button_client_edit, "field 'buttonEdit'", ImageButton.class);
    viewButtonEdit = view;
    // DebouncingOnClickListener ignores taps that arrive before the current one has been handled,
    // so a quick double tap reaches onEditClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEditClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_client_remove, "field 'buttonRemove' and method 'onRemoveClick'");
    target.buttonRemove = Utils.castView(view, R.id.button_client_remove, "field 'buttonRemove'", ImageButton.class);
    viewButtonRemove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRemoveClick();
      }
    });
    // findRequiredViewAsType pairs the lookup with a checked cast to the requested ImageView or
    // TextView type.
    target.imageClient = Utils.findRequiredViewAsType(source, R.id.image_item_client, "field 'imageClient'", ImageView.class);
    target.imageRecipient = Utils.findRequiredViewAsType(source, R.id.image_item_recipient, "field 'imageRecipient'", ImageView.class);
    target.imageInvoice = Utils.findRequiredViewAsType(source, R.id.image_item_invoice, "field 'imageInvoice'", ImageView.class);
    target.imageCatering = Utils.findRequiredViewAsType(source, R.id.image_item_catering, "field 'imageCatering'", ImageView.class);
    target.imagePreorder = Utils.findRequiredViewAsType(source, R.id.image_item_preorder, "field 'imagePreorder'", ImageView.class);
    target.imageTakeout = Utils.findRequiredViewAsType(source, R.id.image_item_takeout, "field 'imageTakeout'", ImageView.class);
    target.textClientName = Utils.findRequiredViewAsType(source, R.id.client_name_item, "field 'textClientName'", TextView.class);
    target.textClientStreet = Utils.findRequiredViewAsType(source, R.id.client_street_item, "field 'textClientStreet'", TextView.class);
    target.textClientPostCode = Utils.findRequiredViewAsType(source, R.id.client_post_code_item, "field 'textClientPostCode'", TextView.class);
    target.textClientCity = Utils.findRequiredViewAsType(source, R.id.client_city_item, "field 'textClientCity'", TextView.class);
    target.textClientNip = Utils.findRequiredViewAsType(source, R.id.client_nip_item, "field 'textClientNip'", TextView.class);
    target.textClientPhone = Utils.findRequiredViewAsType(source, R.id.client_phone_item, "field 'textClientPhone'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TMClientListAdapter.ViewHolder target = this.target;
    // Nulling this.target right after the check makes any later call fail here instead of clearing
    // fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewFaceItemParent = null;
    target.viewBackItemParent = null;
    target.buttonEdit = null;
    target.buttonRemove = null;
    target.imageClient = null;
    target.imageRecipient = null;
    target.imageInvoice = null;
    target.imageCatering = null;
    target.imagePreorder = null;
    target.imageTakeout = null;
    target.textClientName = null;
    target.textClientStreet = null;
    target.textClientPostCode = null;
    target.textClientCity = null;
    target.textClientNip = null;
    target.textClientPhone = null;

    // Removing the listeners ends their hold on the holder captured as the final target in the
    // constructor.
    viewButtonEdit.setOnClickListener(null);
    viewButtonEdit = null;
    viewButtonRemove.setOnClickListener(null);
    viewButtonRemove = null;
  }
}
