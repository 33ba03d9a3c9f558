/*
 * Shows the selected takeout client and lets the user pick a kitchen time. onCreateView inflates
 * the layout, binds the views with ButterKnife, fills them from the host's selected takeout client
 * and wires the remove and time buttons. onViewCreated then registers the fragment with the bistro
 * activity, and onDestroyView unregisters it. A time chosen in the dialog comes back through
 * onTimeSet, which sets the button label and tells each listener in the delivery/catering list to
 * refresh its predicted time.
 */
package org.velterix.galmelor.fragments.terminal.clients;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.interfaces.ClientsBasicInterface;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Date;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.dialogs.ChooseKitchenTimeDialogFragment;
import org.velterix.galmelor.interfaces.OnDeliveryCateringUpdateListener;

public class ClientTakeoutFragment extends AbstractClientFragment {
	/**
	 * These eight views are assigned by ClientTakeoutFragment_ViewBinding when ButterKnife.bind
	 * runs in onCreateView, and are set back to null on unbind.
	 */
	@BindView(R.id.client_name) TextView textClientName;
	@BindView(R.id.client_nip) TextView textClientNip;
	@BindView(R.id.client_phone) TextView textClientPhone;
	@BindView(R.id.client_email) TextView textClientEmail;
	@BindView(R.id.client_adress) TextView textClientAddress;
	@BindView(R.id.clients_info_note) TextView textClientNote;
	@BindView(R.id.client_container) LinearLayout clientContainer;
	@BindView(R.id.clients_remove_client) Button removeClientButton;

	/**
	 * The dialog reports the chosen time to this fragment through onTimeSet; the clicked view is
	 * not used.
	 */
	private void showChooseTimeDialog(View clickingView) {
		ChooseKitchenTimeDialogFragment chooseKitchenTimeDialogFragment = new ChooseKitchenTimeDialogFragment();
		chooseKitchenTimeDialogFragment.setListener(this);
		chooseKitchenTimeDialogFragment.show(getFragmentManager(), ChooseKitchenTimeDialogFragment.class.getSimpleName());
	}

	private void loadSelectedClient() {
		ClientsBasicInterface client = this.clientsActivity.getSelectedClientTakeout();
		onClientSelected(client);
	}

	// fills the client info views, or hides them when no client is selected
	public void onClientSelected(ClientsBasicInterface client) {
		if (client != null) {
			clientContainer.setVisibility(View.VISIBLE);
			removeClientButton.setVisibility(View.VISIBLE);

			// Each field falls back to the shared empty-data string when the client lacks that
			// value.
			textClientName.setText(!client.hasName() ? getString(R.string.clients_data_empty) : client.getName());
			textClientNip.setText(!client.hasNip() ? getString(R.string.clients_data_empty) : client.getNip());
			textClientPhone.setText(!client.hasPhone() ? getString(R.string.clients_data_empty) : client.getPhone());
			textClientEmail.setText(!client.hasEmail() ? getString(R.string.clients_data_empty) : client.getEmail());

			// Builds the address from whichever parts are present, with one space after each part:
			// street S, postal code P and city C give "S P C " with a trailing space, and a city
			// alone gives "C ".
			if (client.hasStreet() || client.hasPostalCode() || client.hasCity()) {
				String fullAddress = String.format("%s%s%s",
						!client.hasFullStreet() ? "" : client.getFullStreet() + " ", // paste white space after street name
						!client.hasPostalCode() ? "" : client.getPostCode() + " ", // paste white space after post code
						!client.hasCity() ? "" : client.getCity() + " " // paste white space after city
				);

				textClientAddress.setText(fullAddress);
			} else {
				textClientAddress.setText(getString(R.string.clients_data_empty));
			}

			textClientNote.setText(!client.hasNote() ? getString(R.string.clients_data_empty) : client.getNote());

			textClientNip.setVisibility(View.VISIBLE);
			textClientPhone.setVisibility(View.VISIBLE);
			textClientEmail.setVisibility(View.VISIBLE);
			textClientAddress.setVisibility(View.VISIBLE);
			textClientNote.setVisibility(View.VISIBLE);
		} else {
			// Only the name text is reset here; the other fields keep their old text but are
			// hidden along with the container.
			removeClientButton.setVisibility(View.GONE);
			textClientName.setText(getString(R.string.clients_data_empty));
			clientContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_clients_tab_takeout, container, false);
		// Retaining the instance keeps the fragment object and its fields when the configuration
		// changes.
		setRetainInstance(true);

		ButterKnife.bind(this, view);

		// The views must be bound before loadSelectedClient runs, because onClientSelected writes
		// straight into the bound fields.
		loadSelectedClient();

		view.findViewById(R.id.clients_remove_client).setOnClickListener(clientsActivity.getOnClickListener());
		onPredictedTimeInfoRefresh();

		chooseTimeButton.setOnClickListener(this::showChooseTimeDialog);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the activity's reference and listener entry mirrors onViewCreated, so the
		// activity no longer calls into a fragment whose views are gone.
		getBistroActivity().setClientTakeoutFragment(null);
		getBistroActivity().removeListeners(this);
	}

	@Override
	public void onTimeSet(Date kitchenStartTime, int kitchenTimeValue) {
		String timeNice = PBLStringUtils.getDateTimeString(kitchenStartTime);
		chooseTimeButton.setText(timeNice);

		for (OnDeliveryCateringUpdateListener listener : onDeliveryCateringUpdateListenerList) {
			listener.onPredictedTimeInfoRefresh();
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getBistroActivity().setClientTakeoutFragment(this);
		getBistroActivity().addListeners(this);
	}
}
