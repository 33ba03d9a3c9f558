/*
 * Binds TMClientNewFragment's annotated fields to views in its inflated layout and connects the
 * NIP button to onNipNumberClick, and unbind undoes this. The constructor looks up each id in
 * source and throws if a required view is missing or has the wrong type. unbind clears every bound
 * field and the click listener, and it works once; a second call throws IllegalStateException.
 */
package org.velterix.galmelor.fragments.tm.clients;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableRow;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

import org.velterix.galmelor.R;

public class TMClientNewFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which then serves as the marker that the bindings are already cleared.
   */
  public TMClientNewFragment target;

  /**
   * Kept so that unbind can detach the click listener from the same button.
   */
  public View nipNumberGetView;

  @UiThread
  public TMClientNewFragment_ViewBinding(final TMClientNewFragment target, final View source) {
    this.target = target;

    View view;
    target.editNewClientName = Utils.findRequiredViewAsType(source, R.id.edit_client_name, "field 'editNewClientName'", TextInputEditText.class);
    target.editNewClientPhone = Utils.findRequiredViewAsType(source, R.id.edit_client_phone, "field 'editNewClientPhone'", TextInputEditText.class);
    target.editNewClientNip = Utils.findRequiredViewAsType(source, R.id.edit_client_nip, "field 'editNewClientNip'", TextInputEditText.class);
    target.editNewClientEmail = Utils.findRequiredViewAsType(source, R.id.edit_client_email, "field 'editNewClientEmail'", TextInputEditText.class);
    target.editNewClientStreet = Utils.findRequiredViewAsType(source, R.id.edit_client_street, "field 'editNewClientStreet'", TextInputEditText.class);
    target.editNewClientCity = Utils.findRequiredViewAsType(source, R.id.edit_client_city, "field 'editNewClientCity'", TextInputEditText.class);
    target.editNewClientPostCode = Utils.findRequiredViewAsType(source, R.id.edit_client_postcode, "field 'editNewClientPostCode'", TextInputEditText.class);
    target.editNewClientNote = Utils.findRequiredViewAsType(source, R.id.edit_client_note, "field 'editNewClientNote'", TextInputEditText.class);
    target.editNewClientApartment = Utils.findRequiredViewAsType(source, R.id.edit_client_apartment, "field 'editNewClientApartment'", TextInputEditText.class);
    target.editNewClientFloor = Utils.findRequiredViewAsType(source, R.id.edit_client_floor, "field 'editNewClientFloor'", TextInputEditText.class);
    target.editNewClientBuilding = Utils.findRequiredViewAsType(source, R.id.edit_client_building, "field 'editNewClientBuilding'", TextInputEditText.class);
    // One lookup serves both the field and the click method, so the error text names both.
    view = Utils.findRequiredView(source, R.id.button_nip_number_get, "field 'buttonGetNipNumber' and method 'onNipNumberClick'");
    target.buttonGetNipNumber = Utils.castView(view, R.id.button_nip_number_get, "field 'buttonGetNipNumber'", Button.class);
    nipNumberGetView = view;
    // Butter Knife's DebouncingOnClickListener ignores taps that arrive while an earlier click is
    // still being handled, so rapid double taps start one lookup.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(final View clickedView) {
        target.onNipNumberClick();
      }
    });
    target.clientGroupSpinner = Utils.findRequiredViewAsType(source, R.id.group_client_spinner, "field 'clientGroupSpinner'", Spinner.class);
    target.layoutStreet = Utils.findRequiredViewAsType(source, R.id.street_layout, "field 'layoutStreet'", TableRow.class);
    target.layoutStreetDetails = Utils.findRequiredViewAsType(source, R.id.street_details_layout, "field 'layoutStreetDetails'", TableRow.class);
    // Bound as a plain View with no cast, since arrangeViews only removes and re-adds it.
    target.editClientName = Utils.findRequiredView(source, R.id.edit_client_layout, "field 'editClientName'");
  }

  @Override
  @CallSuper
  public void unbind() {
    final TMClientNewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editNewClientName = null;
    target.editNewClientPhone = null;
    target.editNewClientNip = null;
    target.editNewClientEmail = null;
    target.editNewClientStreet = null;
    target.editNewClientCity = null;
    target.editNewClientPostCode = null;
    target.editNewClientNote = null;
    target.editNewClientApartment = null;
    target.editNewClientFloor = null;
    target.editNewClientBuilding = null;
    target.buttonGetNipNumber = null;
    target.clientGroupSpinner = null;
    target.layoutStreet = null;
    target.layoutStreetDetails = null;
    target.editClientName = null;

    // Detaching the listener stops the button from holding a reference that calls back into the
    // fragment.
    nipNumberGetView.setOnClickListener(null);
    nipNumberGetView = null;
  }
}
