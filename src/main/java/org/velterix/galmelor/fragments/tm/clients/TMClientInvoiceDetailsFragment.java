/*
 * Shows and edits the invoice details of the host's current order: the chosen client's name, NIP
 * and address, the invoice number and date, and the paid, corporate, e-mail and
 * gastronomic-service flags. onCreateView inflates and binds the layout, builds the service rows
 * through PBClientDetailsUtils and starts a TMGetInvoiceNumberTask, whose result arrives in
 * onReceivedInvoiceNumberListener and fills the number and two checkboxes. The host pushes client
 * changes into onClientSelected. The NIP button finds or creates a Client and runs
 * NipNumberGetTask, and a fetched client is persisted and handed back to the host to select.
 * mainView is set only between onCreateView and onDestroyView, and view-touching callbacks check
 * it first.
 */
package org.velterix.galmelor.fragments.tm.clients;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.interfaces.ClientsBasicInterface;
import com.galmelor.poslib.interfaces.OnNipNumberGetListener;
import com.galmelor.poslib.tasks.NipNumberGetTask;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.tm.TMClientsActivity;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.tm.TMPickTimeDialog;
import org.velterix.galmelor.fragments.terminal.clients.ClientInvoiceFragment;
import org.velterix.galmelor.interfaces.OnReceivedInvoiceNumberListener;
import org.velterix.galmelor.interfaces.tm.ClientInvoiceInterface;
import org.velterix.galmelor.interfaces.tm.TMMainPagerInterface;
import org.velterix.galmelor.tasks.GetInvoiceNumberTaskResponse;
import org.velterix.galmelor.tasks.tm.TMGetInvoiceNumberTask;
import org.velterix.galmelor.utils.PBClientDetailsUtils;
import org.welroria.generated.ClientTableWelroRia;

public class TMClientInvoiceDetailsFragment extends BistroFragment implements
	TMMainPagerInterface, ClientInvoiceInterface, PickTimeDialogFragment.OnPickTimeListener, OnReceivedInvoiceNumberListener,
	OnNipNumberGetListener {

	@BindView(R.id.client_adress_invoice) TextView textInvoiceAddress;
	@BindView(R.id.client_nip_invoice) TextView textInvoiceNip;
	@BindView(R.id.client_nip_number) EditText textNipNumber;
	@BindView(R.id.client_nip_title) TextView textNipTitle;
	@BindView(R.id.client_name_invoice) TextView textInvoiceName;
	@BindView(R.id.client_invoice_number) TextView textInvoiceNumber;
	@BindView(R.id.clients_remove_client) Button removeClientButton;
	@BindView(R.id.clients_change_client) Button clientsChangeButton;
	@BindView(R.id.client_invoice_number_get) Button buttonGetInvoiceNumber;
	@BindView(R.id.client_nip_number_get) Button buttonNip;
	@BindView(R.id.client_date_pick) Button buttonDatePick;
	@BindView(R.id.invoice_layout) LinearLayout serviceContainer;
	@BindView(R.id.client_container) LinearLayout clientContainer;
	@BindView(R.id.invoice_paid) CheckBox checkboxInvoicePaid;
	@BindView(R.id.corporate) CheckBox checkboxCorporate;
	@BindView(R.id.checkbox_send_email) CheckBox checkboxSendEmail;
	@BindView(R.id.checkbox_gastronomic_service) CheckBox checkboxGastronomicService;
	@BindView(R.id.client_nip_row) TableRow textNipRow;

	// Tasks
	public TMGetInvoiceNumberTask invoiceNumberTask;

	/**
	 * Root of the inflated layout, set in onCreateView and nulled after super.onDestroyView;
	 * onClientSelected and refreshPage use it as the "views are live" flag.
	 */
	public View mainView;
	/**
	 * Client last passed to onClientSelected, or null when none is chosen; onSendEmailChanged
	 * refuses to keep e-mail sending checked while it is null.
	 */
	public ClientsBasicInterface client;
	/**
	 * Written only through setInvoiceDate, and read as the starting value of the date picker.
	 */
	public Date invoiceDate;
	public LayoutInflater layoutInflater;

	/**
	 * Service rows supplied through setEditService; each row holds an edit_gastronomic_service
	 * EditText whose tag is a Double, used as the key when onDestroyView saves the typed name.
	 */
	public ArrayList<View> editService;

	/**
	 * Opens a date-only picker seeded with invoiceDate; this fragment is passed as listener, so
	 * the picked date comes back through onTimeSet and setInvoiceDate.
	 */
	public View.OnClickListener datePickClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			TMPickTimeDialog dialog = new TMPickTimeDialog(getInvoiceDate(), TMPickTimeDialog.TMDatePickerType.date, getTMActivity(), TMClientInvoiceDetailsFragment.this);
			dialog.show();
		}
	};

	public CheckBox getCheckboxGastronomicService() {
		return checkboxGastronomicService;
	}

	public CheckBox getCheckboxSendEmail() {
		return checkboxSendEmail;
	}

	public ClientsBasicInterface getClient() {
		return client;
	}

	@Override
	public ArrayList<View> getEditService() {
		return editService;
	}

	@Override
	public Handler getHandler() {
		// getTMActivity casts the host, so this needs the fragment attached to a
		// TMClientsActivity.
		return getTMActivity().getHandler();
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	@Override
	public void getInvoiceNumberTask(Order order) {
		// Keeps at most one request subscribed: the previous task is unsubscribed first, so its
		// late result cannot overwrite the new one. Offline, only a toast is shown and the
		// previous task is left as it was.
		if (PBLNetworkUtils.isDeviceConnected(getBistroActivity())) {
			if (invoiceNumberTask != null) {
				invoiceNumberTask.unsubscribe();
			}
			invoiceNumberTask = new TMGetInvoiceNumberTask(
					getTMActivity().isDeposit(), null, null, order, getTMActivity().getHandler(), getApp());
			invoiceNumberTask.subscribe(this);
		} else {
			getTMActivity().showToast(R.string.error_connection, 2);
		}
	}

	public View getMainView() {
		return mainView;
	}

	@Override
	public String getPageName(Context context) {
		return context.getString(R.string.client_invoice);
	}

	public TextView getTextInvoiceNumber() {
		return textInvoiceNumber;
	}

	public TMClientsActivity getTMActivity() {
		// Throws ClassCastException for any other host type, and yields null once detached.
		return (TMClientsActivity) getActivity();
	}

	public boolean isGastronomicService() {
		return checkboxGastronomicService.isChecked();
	}

	public boolean isInvoicePaid() {
		return checkboxInvoicePaid.isChecked();
	}

	public boolean isSendEmail() {
		return checkboxSendEmail.isChecked();
	}

	/**
	 * Acts only when the box becomes checked. It reverts the check when there is no client or the
	 * client's e-mail is missing or invalid. The nested setChecked(false) re-enters this method
	 * with isChecked false, which does nothing, so there is no loop.
	 */
	public final void onSendEmailChanged(CompoundButton button, boolean isChecked) {
		if (isChecked) {
			if (client == null) {
				checkboxSendEmail.setChecked(false);
				showToast(R.string.invoice_mail_no_client, 2);
			} else {
				if (client.hasEmail() && PBLStringUtils.isMailValid(client.getEmail())) {
					showToast(R.string.invoice_send_email_correct, 0);
				} else {
					checkboxSendEmail.setChecked(false);
					showToast(R.string.bistro_error_validate_mail, 2);
				}
			}
		}
	}

	public final void onCorporateChanged(CompoundButton button, boolean isChecked) {
		// Writes straight into the current order, so the flag lives with the order rather than
		// with the view.
		getTMActivity().getCurrentOrder().setCorporate(isChecked);
	}

	/**
	 * Needs layoutInflater and the bound views, so onCreateView calls it only after
	 * ButterKnife.bind.
	 */
	public final void setupInvoiceTab(View clientInvoiceLayout) {
		PBClientDetailsUtils.setupInvoiceTab(clientInvoiceLayout, getTMActivity(), this, buttonDatePick,
				buttonGetInvoiceNumber, checkboxGastronomicService, datePickClickListener,
				getTMActivity().getSelectedClientInvoice(), layoutInflater, serviceContainer);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@OnClick(R.id.clients_change_client)
	public void onClientChangeClick() {
		// Shows the client list in container_item_details, the same container refreshPage searches
		// when it refreshes that list.
		getTMActivity().injectFragment(new TMClientListFragment(), R.id.container_item_details, -1, -1, true, false);
	}

	@OnClick(R.id.clients_remove_client)
	public void onClientRemoveClick() {
		getTMActivity().deselectClient();
	}

	@Override
	public void onClientSelected(ClientsBasicInterface model) {
		// Calls that arrive before the views exist or after they are destroyed are dropped whole,
		// so client is not updated either.
		if (mainView == null) {
			return;
		}
		// Assigned before the view updates, so listeners fired by setChecked below see the new client.
		client = model;
		if (model != null) {
			removeClientButton.setVisibility(View.VISIBLE);
			clientContainer.setVisibility(View.VISIBLE);
			textInvoiceName.setText(model.hasName() ? model.getName() : getString(R.string.clients_data_empty));
			textInvoiceNip.setText(model.hasNip() ? model.getNip() : getString(R.string.clients_data_empty));
			// The check uses hasStreet but the text uses hasFullStreet. Each present part gets a
			// trailing space, so street "Main 1", postal code "00-001" and no city give "Main 1
			// 00-001 ".
			if (model.hasStreet() || model.hasPostalCode() || model.hasCity()) {
				textInvoiceAddress.setText(String.format("%s%s%s",
						model.hasFullStreet() ? model.getFullStreet() + " " : "",
						model.hasPostalCode() ? model.getPostCode() + " " : "",
						model.hasCity() ? model.getCity() + " " : ""));
			} else {
				textInvoiceAddress.setText(getString(R.string.clients_data_empty));
			}
			textInvoiceNip.setVisibility(View.VISIBLE);
			textInvoiceAddress.setVisibility(View.VISIBLE);
			clientsChangeButton.setText(R.string.tm_clients_change);
			// Auto-checks only when the order has a send-email note and the e-mail is valid; the
			// listener then re-validates and shows the confirmation toast. A client without e-mail
			// leaves the box as it was.
			if (model.hasEmail() && getTMActivity().getCurrentOrder().getSendEmailNote() != null &&
					PBLStringUtils.isMailValid(model.getEmail())) {
				checkboxSendEmail.setChecked(true);
			}
		} else {
			textInvoiceName.setText(getString(R.string.clients_data_empty));
			clientContainer.setVisibility(View.GONE);
			removeClientButton.setVisibility(View.GONE);
			clientsChangeButton.setText(R.string.tm_clients_add);
			checkboxSendEmail.setChecked(false);
		}
	}

	@Override
	public View onCreateView (@NonNull LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters. Binding comes before setup. The corporate box is set from the order
		// before its listener is attached, so restoring it does not write back. The invoice-paid
		// box has no listener; isInvoicePaid reads it on demand.
		mainView = layoutInflater.inflate(R.layout.fragment_tm_client_invoice, container, false);
		this.layoutInflater = layoutInflater;
		ButterKnife.bind(this, mainView);
		setupInvoiceTab(mainView);
		getInvoiceNumberTask(getTMActivity().getCurrentOrder());
		checkboxSendEmail.setOnCheckedChangeListener(this::onSendEmailChanged);
		checkboxCorporate.setChecked(getTMActivity().getCurrentOrder().isCorporate());
		checkboxCorporate.setOnCheckedChangeListener(this::onCorporateChanged);
		checkboxInvoicePaid.setChecked(getTMActivity().getCurrentOrder().isInvoicePaid());
		// The NIP entry row is shown only for a business whose country is "PL"; with no business
		// it is hidden.
		if (getApp().getBusiness() != null && "PL".equals(getApp().getBusiness().getCountry())) {
			textNipTitle.setVisibility(View.VISIBLE);
			textNipRow.setVisibility(View.VISIBLE);
		} else {
			textNipRow.setVisibility(View.GONE);
			textNipTitle.setVisibility(View.GONE);
		}
		return mainView;
	}

	@Override
	public void onDestroyView() {
		// Saves each non-empty gastronomic service name under its row's Double tag before the
		// views go away. Nothing is saved when the box is unchecked or no rows exist, and an empty
		// field leaves any earlier saved name untouched.
		if (isGastronomicService() && editService != null) {
			for (View view : editService) {
				final EditText editGastronomicService = view.findViewById(R.id.edit_gastronomic_service);
				Editable editable = editGastronomicService.getText();
				if (editable != null && editable.length() > 0) {
					PBLPreferencesUtils.putInvoiceServiceName((Double) editGastronomicService.getTag(), editable.toString());
				}
			}
		}
		// Stops a pending invoice-number result from reaching views that are being destroyed.
		if (invoiceNumberTask != null) {
			invoiceNumberTask.unsubscribe();
		}
		super.onDestroyView();
		// Cleared last, after super, so later onClientSelected and refreshPage calls skip the view
		// work.
		mainView = null;
	}

	@OnClick(R.id.client_nip_number_get)
	public void onNipNumberClick() {
		// An empty entry or one failing checkNipCorrectness stops here, before any database
		// lookup.
		if (textNipNumber.getText() == null || textNipNumber.getText().length() <= 0 || !PBLUtils.checkNipCorrectness(textNipNumber.getText().toString())) {
			showToast(R.string.bistro_error_wrong_nip, 2);
			return;
		}
		Client client;
		// A selected Client gets its NIP overwritten in memory. Otherwise the newest active row
		// with that NIP is reused, or a new Client with a random UUID and the current location is
		// built. Nothing is persisted until onNipNumberFetched.
		if (this.client instanceof Client) {
			client = (Client) this.client;
			client.setNip(textNipNumber.getText().toString());
		} else {
			// quotes are doubled so the NIP stays inside the SQL string literal
			List<Client> clients = ClientTableWelroRia.get("active=1 AND nip='" + textNipNumber.getText().toString().replace("'", "''") + "' ", "created_at DESC", 1, 0);
			if (clients.isEmpty()) {
				client = new Client(UUID.randomUUID());
				client.setNip(textNipNumber.getText().toString());
				client.setLocation(getApp().getCurrentLocation());
			} else {
				client = clients.get(0);
			}
		}
		new NipNumberGetTask(client).subscribe(this);
	}

	@Override
	public void onNipNumberError() {
		// The task can answer after the fragment is detached; showToast and getString need a host,
		// hence the isAdded guard here and in the next three callbacks.
		if (isAdded()) {
			showToast(R.string.client_nip_number_unknown, 2);
		}
	}

	@Override
	public void onNipNumberException() {
		if (isAdded()) {
			showToast(R.string.setting_info_network_error, 2);
		}
	}

	@Override
	public void onNipNumberExpired(String s) {
		if (isAdded()) {
			showToast(getString(R.string.client_nip_number_expired, s), 2);
		}
	}

	@Override
	public void onNipNumberFetched(Client client) {
		if (isAdded()) {
			// Persisted with the current time before being selected, so the host receives a stored
			// client.
			client.persistWithTime(PBLDateUtils.getDate());
			getTMActivity().selectInvoiceClient(client);
		}
	}

	@Override
	public void onReceivedInvoiceNumberListener(PaymentMethod paymentMethod, Order order, double totalPayment, double toPay, GetInvoiceNumberTaskResponse invoiceTaskResponse, Invoice invoice, PaymentTerminalInfo paymentTerminalInfo) {
		// A null response means the lookup failed. A returned invoice restores the two checkboxes,
		// and checking send-email goes through onSendEmailChanged validation. The client validity
		// warning below runs in both cases.
		if (invoiceTaskResponse != null) {
			if (invoiceTaskResponse.invoice != null) {
				getCheckboxGastronomicService().setChecked(invoiceTaskResponse.invoice.isGastronomicService());
				getCheckboxSendEmail().setChecked(invoiceTaskResponse.invoice.getClientEmail() != null);
			}
			if (invoiceTaskResponse.invoiceNumber != null) {
				getTextInvoiceNumber().setText(invoiceTaskResponse.invoiceNumber);
			}
		} else {
			getTMActivity().showToast(R.string.cant_get_invoice_number, 2);
		}
		Client selectedClientInvoice = getTMActivity().getSelectedClientInvoice();
		if (selectedClientInvoice != null && !PBLUtils.validateInvoiceClient(selectedClientInvoice)) {
			getTMActivity().showToast(R.string.client_invoice_choose_client, 2);
		}
	}

	@Override
	public void onTimeSet(Date date, int requestCode) {
		setInvoiceDate(date);
	}

	@Override
	public void refreshPage(BistroActivity activity) {
		// The number is reloaded only while views exist, but the title and list refresh always
		// run; the cast requires a TMClientsActivity.
		if (mainView != null) {
			getInvoiceNumberTask(activity.getCurrentOrder());
		}
		((TMClientsActivity) activity).getNavigationTitle().setText(getPageName(activity));
		if (getFragmentManager() != null) {
			Fragment fragment = getFragmentManager().findFragmentById(R.id.container_item_details);
			if (fragment instanceof TMClientListFragment) {
				((TMClientListFragment) fragment).refreshList(true);
			}
		}
	}

	@Override
	public void setEditService(ArrayList<View> editService) {
		this.editService = editService;
	}

	@Override
	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
		// Requires buttonDatePick to be bound, so it must not be called after the views are
		// destroyed.
		buttonDatePick.setText(ClientInvoiceFragment.INVOICE_DATE_FORMAT.format(invoiceDate));
	}
}
