/*
 * Binds LoyaltyCardEditFragment's view fields and click handlers to the views of an inflated
 * layout, then clears them again in unbind. Required lookups throw when the id is missing or has
 * the wrong type. Optional lookups and plain findViewById calls leave the field null, so the
 * fragment must handle layouts that lack those views. Each click handler is a
 * DebouncingOnClickListener that forwards to a method on the fragment. The views that got a
 * listener are kept in fields so unbind can detach them. After construction, unbind may be called
 * only once.
 */
package org.velterix.galmelor.fragments.loyalty.card;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fortysevendeg.swipelistview.SwipeListView;

import org.velterix.galmelor.R;

public class LoyaltyCardEditFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks this binding as already cleared.
   */
  public LoyaltyCardEditFragment target;

  /**
   * Always non-null after construction because it comes from a required lookup, which is why
   * unbind detaches it without a null check.
   */
  public View newClientButtonView;

  /**
   * This and the next three fields stay null when the layout has no such view; unbind checks each
   * one before detaching.
   */
  public View removeClientView;

  public View changeClientView;

  public View navigationClientListView;

  public View navigationAddClientView;

  /**
   * Must run on the UI thread. source is the root of the fragment's inflated layout, and every id
   * below is looked up under it.
   */
  @UiThread
  public LoyaltyCardEditFragment_ViewBinding(final LoyaltyCardEditFragment target, View source) {
    this.target = target;

    // Scratch variable reused for each view that gets a click listener.
    View view;
    // A required lookup throws IllegalStateException when the id is absent or has a different
    // type; the quoted field name is used in that message.
    target.flipper1 = Utils.findRequiredViewAsType(source, R.id.viewFlipper1, "field 'flipper1'", ViewFlipper.class);
    target.clientsList = Utils.findRequiredViewAsType(source, R.id.clients_list, "field 'clientsList'", SwipeListView.class);
    // An optional lookup returns null when the view is absent, so editFilterClient can be null in
    // some layouts.
    target.editFilterClient = Utils.findOptionalViewAsType(source, R.id.edit_clients_filter, "field 'editFilterClient'", EditText.class);
    target.editNewClientName = Utils.findRequiredViewAsType(source, R.id.edit_client_name, "field 'editNewClientName'", EditText.class);
    target.editNewClientPhone = Utils.findRequiredViewAsType(source, R.id.edit_client_phone, "field 'editNewClientPhone'", EditText.class);
    target.editNewClientNipNumber = Utils.findRequiredViewAsType(source, R.id.edit_client_nip, "field 'editNewClientNipNumber'", EditText.class);
    target.editNewClientEmail = Utils.findRequiredViewAsType(source, R.id.edit_client_email, "field 'editNewClientEmail'", EditText.class);
    target.editNewClientStreet = Utils.findRequiredViewAsType(source, R.id.edit_client_street, "field 'editNewClientStreet'", EditText.class);
    target.editNewClientCity = Utils.findRequiredViewAsType(source, R.id.edit_client_city, "field 'editNewClientCity'", EditText.class);
    target.editNewClientPostCode = Utils.findRequiredViewAsType(source, R.id.edit_client_postcode, "field 'editNewClientPostCode'", EditText.class);
    target.editNewClientNote = Utils.findRequiredViewAsType(source, R.id.edit_client_note, "field 'editNewClientNote'", EditText.class);
    target.editNewClientApartment = Utils.findRequiredViewAsType(source, R.id.edit_client_apartment, "field 'editNewClientApartment'", EditText.class);
    target.editNewClientFloor = Utils.findRequiredViewAsType(source, R.id.edit_client_floor, "field 'editNewClientFloor'", EditText.class);
    target.editNewClientBuilding = Utils.findRequiredViewAsType(source, R.id.edit_client_building, "field 'editNewClientBuilding'", EditText.class);
    target.btnFindClient = Utils.findOptionalViewAsType(source, R.id.btn_find_client, "field 'btnFindClient'", Button.class);
    // btnNewClient is bound as a plain View because only its click handler is needed, not a
    // specific widget type.
    view = Utils.findRequiredView(source, R.id.btn_new_client, "field 'btnNewClient'");
    target.btnNewClient = view;
    newClientButtonView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has posted its reset,
    // so a fast double tap calls onAddNewClientClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onAddNewClientClick();
          }
        });
    target.btnDeletePoints = Utils.findRequiredViewAsType(source, R.id.button_delete_points, "field 'btnDeletePoints'", Button.class);
    // Found as a required plain View with no listener attached here; its click handling, if any,
    // is set elsewhere.
    target.btnAddNewClient = Utils.findRequiredView(source, R.id.button_add_new_client, "field 'btnAddNewClient'");
    target.btnClientCancel = Utils.findOptionalViewAsType(source, R.id.button_client_cancel, "field 'btnClientCancel'", Button.class);
    target.txtPointAmount = Utils.findRequiredViewAsType(source, R.id.text_point_amount, "field 'txtPointAmount'", TextView.class);
    target.editCardNumber = Utils.findRequiredViewAsType(source, R.id.edit_card_number, "field 'editCardNumber'", EditText.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.button_save, "field 'btnSave'", Button.class);
    target.btnSaveTop = Utils.findOptionalViewAsType(source, R.id.button_save_top, "field 'btnSaveTop'", TextView.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.button_cancel, "field 'btnCancel'", Button.class);
    target.editPoints = Utils.findRequiredViewAsType(source, R.id.points_edit_text, "field 'editPoints'", EditText.class);
    target.cardTypeRecycler = Utils.findRequiredViewAsType(source, R.id.card_type, "field 'cardTypeRecycler'", RecyclerView.class);
    target.searchView = Utils.findOptionalViewAsType(source, R.id.search_view_client, "field 'searchView'", SearchView.class);
    target.closeButton = Utils.findOptionalViewAsType(source, R.id.close_button, "field 'closeButton'", ImageButton.class);
    // castView receives the raw and possibly null result of findViewById, and Class.cast passes
    // null through. The field is therefore null when the button is absent, and the null check
    // below guards only the listener.
    view = source.findViewById(R.id.clients_remove_client);
    target.btnClientRemove = Utils.castView(view, R.id.clients_remove_client, "field 'btnClientRemove'", Button.class);
    if (view != null) {
      removeClientView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onRemoveClientClick();
        }
      });
    }
    // Same pattern as the remove button: the field may be null, and the listener is attached only
    // when the view exists.
    view = source.findViewById(R.id.clients_change_client);
    target.btnClientsChange = Utils.castView(view, R.id.clients_change_client, "field 'btnClientsChange'", Button.class);
    if (view != null) {
      changeClientView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onChangeClientClick();
        }
      });
    }
    target.clientContainer = Utils.findOptionalViewAsType(source, R.id.client_container, "field 'clientContainer'", LinearLayout.class);
    target.txtClientName = Utils.findOptionalViewAsType(source, R.id.client_name, "field 'txtClientName'", TextView.class);
    target.txtClientNip = Utils.findOptionalViewAsType(source, R.id.client_nip, "field 'txtClientNip'", TextView.class);
    target.txtClientPhone = Utils.findOptionalViewAsType(source, R.id.client_phone, "field 'txtClientPhone'", TextView.class);
    target.txtClientEmail = Utils.findOptionalViewAsType(source, R.id.client_email, "field 'txtClientEmail'", TextView.class);
    target.txtClientAdress = Utils.findOptionalViewAsType(source, R.id.client_adress, "field 'txtClientAdress'", TextView.class);
    target.txtClientNote = Utils.findOptionalViewAsType(source, R.id.clients_info_note, "field 'txtClientNote'", TextView.class);
    target.btnNipNumberGet = Utils.findRequiredView(source, R.id.button_nip_number_get, "field 'btnNipNumberGet'");
    // Assigned directly from findViewById with no requirement or type check, so these fields are
    // null when absent and a type mismatch shows up only where they are used.
    target.editClientContainer = source.findViewById(R.id.edit_client_linear);
    target.groupClientSpinner = Utils.findRequiredViewAsType(source, R.id.group_client_spinner, "field 'groupClientSpinner'", Spinner.class);
    target.btnExpiryDate = source.findViewById(R.id.button_pick_expiry);
    // Both navigation buttons call the same onNavigationActionButtonClick with no argument, so the
    // handler cannot tell which of the two was pressed.
    view = source.findViewById(R.id.navigation_action_button_client_list);
    if (view != null) {
      navigationClientListView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onNavigationActionButtonClick();
        }
      });
    }
    view = source.findViewById(R.id.navigation_action_button_add_new_client);
    if (view != null) {
      navigationAddClientView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onNavigationActionButtonClick();
        }
      });
    }
  }

  /**
   * Subclasses that override this must call super so every field and listener below is still
   * cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The field is cleared before any other work, so a second call sees null and throws instead of
    // running twice.
    LoyaltyCardEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled, so the fragment keeps no views after its view
    // is gone. When a binding is added to the constructor, it must also be added here.
    target.flipper1 = null;
    target.clientsList = null;
    target.editFilterClient = null;
    target.editNewClientName = null;
    target.editNewClientPhone = null;
    target.editNewClientNipNumber = null;
    target.editNewClientEmail = null;
    target.editNewClientStreet = null;
    target.editNewClientCity = null;
    target.editNewClientPostCode = null;
    target.editNewClientNote = null;
    target.editNewClientApartment = null;
    target.editNewClientFloor = null;
    target.editNewClientBuilding = null;
    target.btnFindClient = null;
    target.btnNewClient = null;
    target.btnDeletePoints = null;
    target.btnAddNewClient = null;
    target.btnClientCancel = null;
    target.txtPointAmount = null;
    target.editCardNumber = null;
    target.btnSave = null;
    target.btnSaveTop = null;
    target.btnCancel = null;
    target.editPoints = null;
    target.cardTypeRecycler = null;
    target.searchView = null;
    target.closeButton = null;
    target.btnClientRemove = null;
    target.btnClientsChange = null;
    target.clientContainer = null;
    target.txtClientName = null;
    target.txtClientNip = null;
    target.txtClientPhone = null;
    target.txtClientEmail = null;
    target.txtClientAdress = null;
    target.txtClientNote = null;
    target.btnNipNumberGet = null;
    target.editClientContainer = null;
    target.groupClientSpinner = null;
    target.btnExpiryDate = null;

    // Removing the listeners breaks the link from each view back to the fragment, because every
    // anonymous listener holds the final target.
    newClientButtonView.setOnClickListener(null);
    newClientButtonView = null;
    // The remaining views are checked for null because they came from optional findViewById
    // lookups.
    if (removeClientView != null) {
      removeClientView.setOnClickListener(null);
      removeClientView = null;
    }
    if (changeClientView != null) {
      changeClientView.setOnClickListener(null);
      changeClientView = null;
    }
    if (navigationClientListView != null) {
      navigationClientListView.setOnClickListener(null);
      navigationClientListView = null;
    }
    if (navigationAddClientView != null) {
      navigationAddClientView.setOnClickListener(null);
      navigationAddClientView = null;
    }
  }
}
