package org.velterix.galmelor.activities.orderactivities.terminal;

import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.fragment.app.FragmentTabHost;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import org.osmdroid.views.MapView;
import org.velterix.galmelor.R;

public class ClientsPopupActivity_ViewBinding implements Unbinder {
  public ClientsPopupActivity activity;

  public View buttonNipNumberGetView;

  @UiThread
  public ClientsPopupActivity_ViewBinding(ClientsPopupActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public ClientsPopupActivity_ViewBinding(final ClientsPopupActivity activity, View source) {
    this.activity = activity;

    View view;
    activity.tabHost = Utils.findRequiredViewAsType(source, R.id.tabhost, "field 'tabHost'", FragmentTabHost.class);
    activity.clientsList = Utils.findRequiredViewAsType(source, R.id.clients_list, "field 'clientsList'", SwipeListView.class);
    activity.title = Utils.findRequiredViewAsType(source, R.id.activity_name, "field 'title'", TextView.class);
    activity.buttonClose = Utils.findRequiredViewAsType(source, R.id.close_button, "field 'buttonClose'", Button.class);
    activity.mMap = Utils.findRequiredViewAsType(source, R.id.map, "field 'mMap'", MapView.class);
    activity.buttonAddNewClient = Utils.findRequiredViewAsType(source, R.id.button_add_new_client, "field 'buttonAddNewClient'", Button.class);
    activity.flipper = Utils.findRequiredViewAsType(source, R.id.viewFlipper1, "field 'flipper'", ViewFlipper.class);
    activity.clientGroupFilterSpinner = Utils.findRequiredViewAsType(source, R.id.client_group, "field 'clientGroupFilterSpinner'", Spinner.class);
    activity.clientGroupSpinner = Utils.findRequiredViewAsType(source, R.id.group_client_spinner, "field 'clientGroupSpinner'", Spinner.class);
    activity.editFilterClient = Utils.findRequiredViewAsType(source, R.id.edit_clients_filter, "field 'editFilterClient'", EditText.class);
    activity.datePicker = Utils.findRequiredViewAsType(source, R.id.clients_date_picker, "field 'datePicker'", DatePicker.class);
    activity.editNewClientNip = Utils.findRequiredViewAsType(source, R.id.edit_client_nip, "field 'editNewClientNip'", TextInputEditText.class);
    activity.editNewClientName = Utils.findRequiredViewAsType(source, R.id.edit_client_name, "field 'editNewClientName'", TextInputEditText.class);
    activity.editCarName = Utils.findRequiredViewAsType(source, R.id.edit_car_name, "field 'editCarName'", TextInputEditText.class);
    activity.editCarNumber = Utils.findRequiredViewAsType(source, R.id.edit_car_number, "field 'editCarNumber'", TextInputEditText.class);
    activity.editNewClientStreet = Utils.findRequiredViewAsType(source, R.id.edit_client_street, "field 'editNewClientStreet'", TextInputEditText.class);
    activity.editNewClientCity = Utils.findRequiredViewAsType(source, R.id.edit_client_city, "field 'editNewClientCity'", TextInputEditText.class);
    activity.editNewClientPostCode = Utils.findRequiredViewAsType(source, R.id.edit_client_postcode, "field 'editNewClientPostCode'", TextInputEditText.class);
    activity.editNewClientPhone = Utils.findRequiredViewAsType(source, R.id.edit_client_phone, "field 'editNewClientPhone'", TextInputEditText.class);
    activity.editNewClientEmail = Utils.findRequiredViewAsType(source, R.id.edit_client_email, "field 'editNewClientEmail'", TextInputEditText.class);
    activity.editNewClientNote = Utils.findRequiredViewAsType(source, R.id.edit_client_note, "field 'editNewClientNote'", TextInputEditText.class);
    activity.editNewClientBuilding = Utils.findRequiredViewAsType(source, R.id.edit_client_building, "field 'editNewClientBuilding'", TextInputEditText.class);
    activity.editNewClientFloor = Utils.findRequiredViewAsType(source, R.id.edit_client_floor, "field 'editNewClientFloor'", TextInputEditText.class);
    activity.editNewClientApartment = Utils.findRequiredViewAsType(source, R.id.edit_client_apartment, "field 'editNewClientApartment'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.button_nip_number_get, "field 'buttonGetNipNumber' and method 'onNipNumberClick'");
    activity.buttonGetNipNumber = Utils.castView(view, R.id.button_nip_number_get, "field 'buttonGetNipNumber'", Button.class);
    buttonNipNumberGetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onNipNumberClick();
      }
    });
    activity.layoutStreet = Utils.findRequiredViewAsType(source, R.id.street_layout, "field 'layoutStreet'", TableRow.class);
    activity.layoutStreetDetails = Utils.findRequiredViewAsType(source, R.id.street_details_layout, "field 'layoutStreetDetails'", TableRow.class);
    activity.editClientName = Utils.findRequiredViewAsType(source, R.id.edit_client_layout, "field 'editClientName'", View.class);
    activity.carLayout = Utils.findRequiredViewAsType(source, R.id.car_layout, "field 'carLayout'", View.class);
    activity.infoView = Utils.findRequiredViewAsType(source, R.id.info_client_container, "field 'infoView'", View.class);
    activity.editNewClientNipLayout = Utils.findRequiredViewAsType(source, R.id.edit_client_nip_layout, "field 'editNewClientNipLayout'", TextInputLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClientsPopupActivity activity = this.activity;
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.tabHost = null;
    activity.clientsList = null;
    activity.title = null;
    activity.buttonClose = null;
    activity.mMap = null;
    activity.buttonAddNewClient = null;
    activity.flipper = null;
    activity.clientGroupFilterSpinner = null;
    activity.clientGroupSpinner = null;
    activity.editFilterClient = null;
    activity.datePicker = null;
    activity.editNewClientNip = null;
    activity.editNewClientName = null;
    activity.editCarName = null;
    activity.editCarNumber = null;
    activity.editNewClientStreet = null;
    activity.editNewClientCity = null;
    activity.editNewClientPostCode = null;
    activity.editNewClientPhone = null;
    activity.editNewClientEmail = null;
    activity.editNewClientNote = null;
    activity.editNewClientBuilding = null;
    activity.editNewClientFloor = null;
    activity.editNewClientApartment = null;
    activity.buttonGetNipNumber = null;
    activity.layoutStreet = null;
    activity.layoutStreetDetails = null;
    activity.editClientName = null;
    activity.carLayout = null;
    activity.infoView = null;
    activity.editNewClientNipLayout = null;

    buttonNipNumberGetView.setOnClickListener(null);
    buttonNipNumberGetView = null;
  }
}

