/*
 * Runs the form for creating or editing a client inside TMClientsActivity. onCreateView inflates
 * and binds the form, takes over the host's title and save button, and prefills the fields from a
 * Client passed in the arguments, from a phone number, or from the current location's city on the
 * delivery page. It also selects a client group. The host's save button calls saveClient, which
 * validates the input and copies the fields into editedClient. saveClient then persists it, passes
 * it to the activity and the listener, clears the form and pops the back stack. The NIP button
 * starts NipNumberGetTask, and its four callbacks re-enable the button and can fill the name and
 * address fields.
 */
package org.velterix.galmelor.fragments.tm.clients;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.ClientGroup;
import com.galmelor.poslib.interfaces.OnNipNumberGetListener;
import com.galmelor.poslib.tasks.NipNumberGetTask;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;
import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.tm.TMClientsActivity;
import org.velterix.galmelor.adapters.ClientGroupSpinnerAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.tm.OnTMClientsListListener;

public class TMClientNewFragment extends BistroFragment
        implements OnNipNumberGetListener {

    @BindView(R.id.edit_client_name)
    TextInputEditText editNewClientName;
    @BindView(R.id.edit_client_phone)
    TextInputEditText editNewClientPhone;
    @BindView(R.id.edit_client_nip)
    TextInputEditText editNewClientNip;
    @BindView(R.id.edit_client_email)
    TextInputEditText editNewClientEmail;
    @BindView(R.id.edit_client_street)
    TextInputEditText editNewClientStreet;
    @BindView(R.id.edit_client_city)
    TextInputEditText editNewClientCity;
    @BindView(R.id.edit_client_postcode)
    TextInputEditText editNewClientPostCode;
    @BindView(R.id.edit_client_note)
    TextInputEditText editNewClientNote;
    @BindView(R.id.edit_client_apartment)
    TextInputEditText editNewClientApartment;
    @BindView(R.id.edit_client_floor)
    TextInputEditText editNewClientFloor;
    @BindView(R.id.edit_client_building)
    TextInputEditText editNewClientBuilding;
    @BindView(R.id.button_nip_number_get)
    Button buttonGetNipNumber;
    @BindView(R.id.group_client_spinner)
    Spinner clientGroupSpinner;
    @BindView(R.id.street_layout)
    TableRow layoutStreet;
    @BindView(R.id.street_details_layout)
    TableRow layoutStreetDetails;
    @BindView(R.id.edit_client_layout)
    View editClientName;
    /**
     * Set only by the one-argument constructor; when it is null, saveClient skips the add or
     * refresh notification.
     */
    public OnTMClientsListListener listener;
    /**
     * Null means a new client. It is set from the arguments in onCreateView or created by
     * onNipNumberClick, and saveClient sets it back to null.
     */
    public Client editedClient = null;
    /**
     * Written by the selection loop in onCreateView and by the spinner listener; saveClient stores
     * whatever it holds, null included.
     */
    public ClientGroup selectedClientGroup;
    public List<ClientGroup> clientGroups;
    /**
     * True when onNipNumberClick created editedClient, so saveClient still reports the client as
     * added rather than edited; reset after each save.
     */
    private boolean createdForNipLookup = false;

    @Override
    public Handler getHandler() {
        // Uses the host activity's handler, so this works only while the fragment is attached to a
        // TMClientsActivity.
        return getTMActivity().getHandler();
    }

    public TMClientsActivity getTMActivity() {
        // The cast throws ClassCastException if the host is any other activity, and this returns
        // null while the fragment is detached.
        return (TMClientsActivity) getActivity();
    }

    /**
     * Fragment recreation needs a public no-argument constructor; a fragment built this way has a
     * null listener.
     */
    public TMClientNewFragment() {
    }

    // On the delivery page the address rows come first, otherwise the name field does.
    public final void arrangeViews(final View view) {
        // Each child is removed before it is re-added, because addView on a view that still has a
        // parent throws IllegalStateException. The indices count children of edit_client_linear,
        // so changing that layout shifts where the rows land.
        final LinearLayout linearLayout = view.findViewById(R.id.edit_client_linear);
        if (getTMActivity().isDeliveryPage()) {
            // Moves run in ascending index order because each insert shifts the later children;
            // placing the name at 3 first would let the two street rows push it down.
            linearLayout.removeView(layoutStreet);
            linearLayout.addView(layoutStreet, 1);
            linearLayout.removeView(layoutStreetDetails);
            linearLayout.addView(layoutStreetDetails, 2);
            linearLayout.removeView(editClientName);
            linearLayout.addView(editClientName, 3);
        } else {
            linearLayout.removeView(editClientName);
            linearLayout.addView(editClientName, 1);
            linearLayout.removeView(layoutStreet);
            linearLayout.addView(layoutStreet, 5);
            linearLayout.removeView(layoutStreetDetails);
            linearLayout.addView(layoutStreetDetails, 6);
        }
    }

    /**
     * A listener passed here is not kept when the framework recreates the fragment.
     */
    public TMClientNewFragment(final OnTMClientsListListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater layoutInflater, final ViewGroup viewGroup,
            final Bundle bundle) {
        final View view = layoutInflater
                .inflate(R.layout.fragment_tm_client_new, viewGroup, false);
        // Binding must come before any prefill below, since the fields are null until then.
        ButterKnife.bind(this, view);
        ((TextView) getBistroActivity().findViewById(R.id.navigation_title))
                .setText(getString(R.string.client_new_client_title));
        // save_btn belongs to the host activity; its click listener is replaced each time the view
        // is created, and onDestroyView hides the button again.
        getBistroActivity().findViewById(R.id.save_btn).setVisibility(View.VISIBLE);
        getBistroActivity().findViewById(R.id.save_btn).setOnClickListener(this::onSaveClicked);
        getBistroActivity().findViewById(R.id.add_new_client).setVisibility(View.GONE);
        getBistroActivity().findViewById(R.id.search_view).setVisibility(View.GONE);
        if (getArguments() != null) {
            // The value under this key is cast to a Client, and each null getter value is shown as
            // an empty field.
            editedClient = (Client) getArguments().getSerializable("selected_client_id");
            if (editedClient != null) {
                editNewClientName
                        .setText(editedClient.getName() == null ? "" : editedClient.getName());
                editNewClientPhone
                        .setText(editedClient.getPhone() == null ? "" : editedClient.getPhone());
                editNewClientNip
                        .setText(editedClient.getNip() == null ? "" : editedClient.getNip());
                editNewClientEmail
                        .setText(editedClient.getEmail() == null ? "" : editedClient.getEmail());
                editNewClientStreet
                        .setText(editedClient.getStreet() == null ? "" : editedClient.getStreet());
                editNewClientFloor.setText(
                        editedClient.getFloorNumber() == null ? "" : editedClient.getFloorNumber());
                editNewClientBuilding.setText(editedClient.getBuildingNumber() == null ? ""
                        : editedClient.getBuildingNumber());
                editNewClientApartment.setText(editedClient.getApartamentNumber() == null ? ""
                        : editedClient.getApartamentNumber());
                editNewClientCity
                        .setText(editedClient.getCity() == null ? "" : editedClient.getCity());
                editNewClientPostCode.setText(
                        editedClient.getPostCode() == null ? "" : editedClient.getPostCode());
                editNewClientNote
                        .setText(editedClient.getNote() == null ? "" : editedClient.getNote());
                editNewClientApartment.setText(editedClient.getApartamentNumber() == null ? ""
                        : editedClient.getApartamentNumber());
                editNewClientBuilding.setText(editedClient.getBuildingNumber() == null ? ""
                        : editedClient.getBuildingNumber());
                editNewClientFloor.setText(
                        editedClient.getFloorNumber() == null ? "" : editedClient.getFloorNumber());

            }
            // Applied after the client prefill, so this phone number wins when both arguments are
            // present.
            if (getArguments().containsKey("bundle_new_client")) {
                editNewClientPhone.setText(getArguments().getString("bundle_new_client"));
            }
        } else if (getTMActivity().isDeliveryPage()) {
            // The city default is used only when there are no arguments at all and the host is on
            // the delivery page.
            if (getApp().getCurrentLocation() != null && getApp().getCurrentLocation()
                    .hasCity()) {
                editNewClientCity.setText(getApp().getCurrentLocation().getCity());
            }
        }
        // The lookup button is shown only when the business country is exactly "PL".
        buttonGetNipNumber.setVisibility(
                getApp().getBusiness() != null && "PL".equals(getApp().getBusiness().getCountry())
                        ? View.VISIBLE
                        : View.GONE);
        // Group lookup: the same list goes to the adapter and to the listener below, so a spinner
        // position is also an index into clientGroups.
        clientGroups = PBLDbUtils.getClientGroups();
        clientGroupSpinner.setAdapter(
                new ClientGroupSpinnerAdapter(getTMActivity(), clientGroups, false));
        // An edited client selects the group equal to its own, and a new client selects the first
        // default group. The first match wins. With no match, the spinner keeps its own position
        // and selectedClientGroup is left unchanged.
        for (int i = 0; i < clientGroups.size(); i++) {
            if (editedClient != null) {
                if (clientGroups.get(i).equals(editedClient.getClientGroup())) {
                    clientGroupSpinner.setSelection(i);
                    selectedClientGroup = clientGroups.get(i);
                    break;
                }
            } else {
                if (clientGroups.get(i).isDefaultGroup()) {
                    clientGroupSpinner.setSelection(i);
                    selectedClientGroup = clientGroups.get(i);
                    break;
                }
            }
        }
        clientGroupSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(final AdapterView<?> adapterView, final View view,
                            final int i,
                            final long l) {
                        selectedClientGroup = clientGroups.get(i);
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> adapterView) {

                    }
                });
        // Must run after binding, because it moves the bound rows layoutStreet,
        // layoutStreetDetails and editClientName.
        arrangeViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        // Restores the host toolbar that onCreateView changed.
        getBistroActivity().findViewById(R.id.save_btn).setVisibility(View.GONE);
        getBistroActivity().findViewById(R.id.add_new_client).setVisibility(View.VISIBLE);
        super.onDestroyView();
    }

    private void onSaveClicked(final View view) {
        saveClient();
    }

    @OnClick(R.id.button_nip_number_get)
    public void onNipNumberClick() {
        // The lookup needs a non-empty NIP that passes checkNipCorrectness; otherwise only a toast
        // is shown.
        if (editNewClientNip.getText() != null && editNewClientNip.getText().length() > 0
                && PBLUtils.checkNipCorrectness(editNewClientNip.getText().toString())) {
            // The button stays disabled until one of the four NipNumber callbacks turns it back
            // on.
            buttonGetNipNumber.setEnabled(false);
            // The lookup task needs a Client. A new one gets its id and location here, and a later
            // saveClient still reports it to the listener through onClientAdded.
            if (editedClient == null) {
                editedClient = new Client();
                editedClient.setId(UUID.randomUUID());
                editedClient.setLocation(getApp().getCurrentLocation());
                createdForNipLookup = true;
            }
            editedClient.setNip(editNewClientNip.getText().toString());
            // Results arrive through the onNipNumber callbacks of this fragment.
            new NipNumberGetTask(editedClient).subscribe(this);
        } else {
            showToast(R.string.bistro_error_wrong_nip, 2);
        }
    }

    @Override
    public void onNipNumberError() {
        // The task can finish after the fragment is detached and its views are unbound, so each
        // callback first checks isAdded.
        if (isAdded()) {
            showToast(R.string.client_nip_number_unknown, 2);
            buttonGetNipNumber.setEnabled(true);
        }
    }

    @Override
    public void onNipNumberException() {
        if (isAdded()) {
            showToast(R.string.setting_info_network_error, 2);
            buttonGetNipNumber.setEnabled(true);
        }
    }

    @Override
    public void onNipNumberExpired(final String infoText) {
        if (isAdded()) {
            showToast(getString(R.string.client_nip_number_expired, infoText), 2);
            buttonGetNipNumber.setEnabled(true);
        }
    }

    @Override
    public void onNipNumberFetched(final Client fetchedClient) {
        if (isAdded()) {
            // The fetched name and address overwrite the form fields, while phone, email, note and
            // NIP stay as typed. editedClient itself is not changed here, so the values reach it
            // only when saveClient copies the fields.
            editNewClientName.setText(fetchedClient.getName());
            editNewClientStreet.setText(fetchedClient.getStreet());
            editNewClientCity.setText(fetchedClient.getCity());
            editNewClientPostCode.setText(fetchedClient.getPostCode());
            editNewClientStreet.setText(fetchedClient.getStreet());
            editNewClientApartment.setText(fetchedClient.getApartamentNumber());
            editNewClientBuilding.setText(fetchedClient.getBuildingNumber());
            buttonGetNipNumber.setEnabled(true);
        }
    }

    public final void saveClient() {
        // Rejects input only when name, street, phone and NIP are all empty. For example, only an
        // email gives a toast, while only a phone number passes.
        if (editNewClientName.getEditableText().toString().equals("")
                && editNewClientStreet.getEditableText().toString().equals("")
                && editNewClientPhone.getEditableText().toString().equals("")
                && editNewClientNip.getEditableText().toString().equals("")) {
            getTMActivity().showToast(R.string.bistro_toast_clients_edit_input,
                    2);
            return;
        }
        // A non-empty NIP must pass checkNipCorrectness, or nothing is saved.
        if (!editNewClientNip.getEditableText().toString().equals("")
                && !PBLUtils.checkNipCorrectness(editNewClientNip.getEditableText().toString())) {
            getTMActivity().showToast(R.string.bistro_error_wrong_nip, 2);
            return;
        }
        // True for a client created just below or by an earlier NIP lookup; false for a client
        // passed in the arguments.
        final boolean isNewClient;
        if (editedClient == null) {
            editedClient = new Client();
            editedClient.setId(UUID.randomUUID());
            editedClient.setLocation(getApp().getCurrentLocation());
            isNewClient = true;
        } else {
            isNewClient = createdForNipLookup;
        }
        editedClient.setName(editNewClientName.getEditableText().toString());
        editedClient.setEmail(editNewClientEmail.getEditableText().toString());
        editedClient.setPhone(editNewClientPhone.getEditableText().toString());
        // An empty NIP is stored as "".
        editedClient.setNip(editNewClientNip.getEditableText().toString());
        editedClient.setStreet(editNewClientStreet.getEditableText().toString());
        editedClient.setFloorNumber(editNewClientFloor.getEditableText().toString());
        editedClient.setBuildingNumber(editNewClientBuilding.getEditableText().toString());
        editedClient.setApartamentNumber(editNewClientApartment.getEditableText().toString());
        editedClient.setCity(editNewClientCity.getEditableText().toString());
        editedClient.setPostCode(editNewClientPostCode.getEditableText().toString());
        editedClient.setNote(editNewClientNote.getEditableText().toString());
        editedClient.setClientGroup(selectedClientGroup);
        // The client is persisted with the current date before the activity and the listener
        // receive it.
        editedClient.persistWithTime(PBLDateUtils.getDate());
        getTMActivity().onClickOnClient(editedClient);
        getTMActivity().geoCodeAddress(editedClient);
        // With no listener, the client is still saved and handed to the activity.
        if (listener != null) {
            if (isNewClient) {
                listener.onClientAdded(editedClient);
            } else {
                listener.refreshList(false);
            }
        }
        // Clearing editedClient and the flag makes the next save start a new client, even if this
        // fragment instance is reused.
        editedClient = null;
        createdForNipLookup = false;
        editNewClientName.setText("");
        editNewClientPhone.setText("");
        editNewClientNip.setText("");
        editNewClientEmail.setText("");
        editNewClientStreet.setText("");
        editNewClientBuilding.setText("");
        editNewClientFloor.setText("");
        editNewClientApartment.setText("");
        editNewClientCity.setText("");
        editNewClientPostCode.setText("");
        editNewClientNote.setText("");
        // Returns to the previous screen at once; this is skipped when there is no fragment
        // manager.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Re-runs arrangeViews so the row order follows the activity's current delivery-page state; it
     * does nothing without a view.
     */
    public void updatePage() {
        final View view = getView();
        if (view != null) {
            arrangeViews(view);
        }
    }

}
