/*
 * Shows the preorder client's details in the clients popup and lets the user pick a predicted
 * kitchen time. On view creation it fills the fields from the activity's selected preorder client,
 * refreshes the time info, and wires the remove-client and choose-time buttons. onViewCreated
 * registers the fragment and its listeners with the activity, and onDestroyView undoes both. A
 * time picked in ChooseKitchenTimeDialogFragment comes back through onTimeSet, which relabels the
 * button and tells each registered delivery/catering listener to refresh.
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

/**
 * Fragment with main functionality for the Client POP-UP window preorder tab.
 */
public class ClientPreorderFragment extends AbstractClientFragment {

	// TextViews
	@BindView(R.id.client_adress)
	TextView textClientAddress;
	@BindView(R.id.client_email)
	TextView textClientEmail;
	@BindView(R.id.client_name)
	TextView textClientName;
	@BindView(R.id.client_nip)
	TextView textClientNip;
	@BindView(R.id.clients_info_note)
	TextView textClientNote;
	@BindView(R.id.client_phone)
	TextView textClientPhone;
	// Containers
	@BindView(R.id.client_container)
	LinearLayout clientContainer;
	// Buttons
	@BindView(R.id.clients_remove_client)
	Button removeClientButton;

	private void showChooseTimeDialog(View v) {
		// The dialog reports the chosen time back to onTimeSet on this fragment.
		ChooseKitchenTimeDialogFragment chooseKitchenTimeFragment = new ChooseKitchenTimeDialogFragment();
		chooseKitchenTimeFragment.setListener(this);
		chooseKitchenTimeFragment.show(getFragmentManager(), ChooseKitchenTimeDialogFragment.class.getSimpleName());
	}

	private void loadSelectedClient() {
		// Reads the selection from the activity, so a client chosen before this view existed is
		// shown as soon as the tab opens.
		this.onClientSelected(clientsActivity.getSelectedClientPreorder());
	}

	/**
	 * Unlike the invoice tab, this also shows phone, e-mail and note. A missing value shows the
	 * empty-data text. For a null client, only the name, the container and the remove button are
	 * reset.
	 */
	public void onClientSelected(ClientsBasicInterface client) {
		if (client != null) {
			clientContainer.setVisibility(View.VISIBLE);
			removeClientButton.setVisibility(View.VISIBLE);
			textClientName.setText(client.hasName() ? client.getName() : getString(R.string.clients_data_empty));
			textClientNip.setText(client.hasNip() ? client.getNip() : getString(R.string.clients_data_empty));
			textClientPhone.setText(client.hasPhone() ? client.getPhone() : getString(R.string.clients_data_empty));
			textClientEmail.setText(client.hasEmail() ? client.getEmail() : getString(R.string.clients_data_empty));
			if (client.hasStreet() || client.hasPostalCode() || client.hasCity()) {
				// Only the address parts that are present are joined, each followed by a space.
				// For example, a postcode "00-001" and city "Town" with no street give "00-001
				// Town ".
				textClientAddress.setText(String.format("%s%s%s", client.hasFullStreet() ? client.getFullStreet() + " " : "", client.hasPostalCode() ? client.getPostCode() + " " : "", client.hasCity() ? client.getCity() + " " : ""));

			} else {
				textClientAddress.setText(getString(R.string.clients_data_empty));
			}
			textClientNote.setText(client.hasNote() ? client.getNote() : getString(R.string.clients_data_empty));
			textClientNip.setVisibility(View.VISIBLE);
			textClientPhone.setVisibility(View.VISIBLE);
			textClientEmail.setVisibility(View.VISIBLE);
			textClientAddress.setVisibility(View.VISIBLE);
			textClientNote.setVisibility(View.VISIBLE);
		} else {
			removeClientButton.setVisibility(View.GONE);
			textClientName.setText(getString(R.string.clients_data_empty));
			clientContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_clients_tab_preorder, container, false);
		// Retaining the instance keeps the fragment across configuration changes, and the view is
		// rebuilt from the activity's selection.
		setRetainInstance(true);
		ButterKnife.bind(this, view);
		loadSelectedClient();
		view.findViewById(R.id.clients_remove_client).setOnClickListener(clientsActivity.getOnClickListener());
		// The time info is refreshed once before the button's click listener is attached.
		onPredictedTimeInfoRefresh();
		chooseTimeButton.setOnClickListener(this::showChooseTimeDialog);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes both registrations made in onViewCreated, so the activity stops calling into this
		// fragment after its view is gone.
		getBistroActivity().setClientPreorderFragment(null);
		getBistroActivity().removeListeners(this);
	}

	@Override
	public void onTimeSet(Date time, int selectedOption) {
		// The button shows the time as formatted by PBLStringUtils.getDateTimeString. Then every
		// listener in onDeliveryCateringUpdateListenerList is asked to refresh its predicted-time
		// info.
		this.chooseTimeButton.setText(PBLStringUtils.getDateTimeString(time));
		for (OnDeliveryCateringUpdateListener listener: onDeliveryCateringUpdateListenerList) {
			listener.onPredictedTimeInfoRefresh();
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registration happens after the view exists, so the activity's calls can reach bound
		// widgets.
		getBistroActivity().setClientPreorderFragment(this);
		getBistroActivity().addListeners(this);
	}
}
