/*
 * Drives the invoice tab of the clients popup. It binds the invoice widgets, starts an
 * invoice-number request for the popup's current order, and copies the selected client into the
 * name, NIP and address fields. Checkbox listeners write the corporate flag straight into the
 * current order, and they undo the send-email tick when the client has no valid address. A NIP
 * typed into the field is looked up through a NipNumberGetTask, whose callbacks re-enable the
 * button and, on success, store the client and pass it to the activity for selection. On teardown,
 * typed service names are saved to preferences and the tab's state goes to
 * PBLDbUtils.checkHelpfulNotes before the fragment unregisters from the popup.
 */
package org.velterix.galmelor.fragments.terminal.clients;

import android.app.Activity;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.interfaces.ClientsBasicInterface;
import com.galmelor.poslib.interfaces.OnNipNumberGetListener;
import com.galmelor.poslib.tasks.NipNumberGetTask;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ClientsPopupActivity;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.tm.ClientInvoiceInterface;
import org.velterix.galmelor.tasks.GetInvoiceNumberTask;
import org.velterix.galmelor.utils.PBClientDetailsUtils;
import org.welroria.generated.ClientTableWelroRia;

/**
 * Fragment with main functionality for the Client POP-UP window invoice tab.
 */
public class ClientInvoiceFragment extends BistroFragment implements ClientInvoiceInterface, OnNipNumberGetListener {

	/**
	 * Used by setInvoiceDate to label the date button as two-digit day, two-digit month and
	 * four-digit year, separated by slashes, in the device's default locale.
	 */
	public static final SimpleDateFormat INVOICE_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
	// TextViews
	@BindView(R.id.client_name_invoice)
	TextView textInvoiceName;
	@BindView(R.id.client_nip_invoice)
	TextView textInvoiceNip;
	@BindView(R.id.client_adress_invoice)
	TextView textInvoiceAddress;
	@BindView(R.id.client_invoice_number)
	TextView textInvoiceNumber;
	// Buttons
	@BindView(R.id.client_date_pick)
	Button buttonDatePick;
	@BindView(R.id.client_invoice_number_get)
	Button buttonGetInvoiceNumber;
	@BindView(R.id.clients_remove_client)
	Button removeClientButton;
	@BindView(R.id.client_nip_number_get)
	Button buttonNip;
	// Checkboxes
	@BindView(R.id.checkbox_gastronomic_service)
	CheckBox checkboxGastronomicService;
	@BindView(R.id.checkbox_send_email)
	CheckBox checkboxSendEmail;
	@BindView(R.id.corporate)
	CheckBox checkboxCorporate;
	@BindView(R.id.invoice_paid)
	CheckBox checkboxInvoicePaid;
	// Containers
	@BindView(R.id.client_container)
	LinearLayout clientContainer;
	@BindView(R.id.invoice_layout)
	LinearLayout serviceContainer;
	// NIP row
	@BindView(R.id.client_nip_number)
	EditText textNipNumber;
	@BindView(R.id.client_nip_title)
	TextView textNipTitle;
	@BindView(R.id.client_nip_row)
	TableRow textNipRow;
	// Tmp variables
	public Date invoiceDate;
	/**
	 * Rows of gastronomic-service editors passed in through setEditService. Each row's EditText
	 * carries a Double tag, which onDestroyView uses as the preferences key for the typed name.
	 */
	public ArrayList<View> editServices;
	public LayoutInflater inflater;
	/**
	 * Kept so getInvoiceNumberTask can skip starting a second request while the previous one is
	 * still running.
	 */
	public GetInvoiceNumberTask invoiceNumberTask;
	/**
	 * Set in onAttach by casting the host activity. Every read of the current order, cashier or
	 * click listener goes through it, so the host must be a ClientsPopupActivity.
	 */
	public ClientsPopupActivity popupActivity;
	/**
	 * Last value passed to onClientSelected. While it is null, the send-email checkbox cannot stay
	 * checked.
	 */
	public ClientsBasicInterface client;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_clients_tab_invoice, container, false);
		this.inflater = inflater;
		// Retaining the instance keeps fields such as client, invoiceDate and invoiceNumberTask
		// across configuration changes.
		setRetainInstance(true);
		ButterKnife.bind(this, view);

		if (invoiceDate != null) {
			invoiceDate = popupActivity.getDatePickerCalendar().getTime();
		}

		// Each new view asks for a number for the popup's current order, unless a request is still
		// running.
		getInvoiceNumberTask(popupActivity.getCurrentOrder());
		setupInvoiceTab(view);

		view.findViewById(R.id.clients_remove_client).setOnClickListener(popupActivity.getOnClickListener());
		this.checkboxSendEmail.setOnCheckedChangeListener(this::onSendEmailCheckedChanged);
		// Both checkboxes are seeded from the order before the corporate listener is attached, so
		// these initial setChecked calls do not write back into the order.
		this.checkboxCorporate.setChecked(popupActivity.getCurrentOrder().isCorporate());
		this.checkboxInvoicePaid.setChecked(popupActivity.getCurrentOrder().isInvoicePaid());
		this.checkboxCorporate.setOnCheckedChangeListener(this::onCorporateCheckedChanged);
		
		// The NIP entry row and its title are shown only when the business country is "PL". When
		// there is no business, both are hidden.
		if(getApp().getBusiness() != null && "PL".equals(getApp().getBusiness().getCountry())) {
			textNipTitle.setVisibility(View.VISIBLE);
			textNipRow.setVisibility(View.VISIBLE);
		} else {
			textNipRow.setVisibility(View.GONE);
			textNipTitle.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Works as a veto. Ticking the box with no client, or with a missing or invalid e-mail,
	 * unticks it again and shows an error. That setChecked(false) fires this listener again with
	 * false, which does nothing. Unticking is never checked.
	 */
	private void onSendEmailCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		if (isChecked) {
			if (client == null) {
				checkboxSendEmail.setChecked(false);
				showToast(R.string.invoice_mail_no_client, 2);
			} else if (!client.hasEmail() || !PBLStringUtils.isMailValid(client.getEmail())) {
				checkboxSendEmail.setChecked(false);
				showToast(R.string.bistro_error_validate_mail, 2);
			} else {
				showToast(R.string.invoice_send_email_correct, 0);
			}
		}
	}

	/**
	 * Writes straight into the current order, so the change holds even if the tab is never closed
	 * normally.
	 */
	private void onCorporateCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		popupActivity.getCurrentOrder().setCorporate(isChecked);
	}

	/**
	 * Method that initializes all the functionalities of the Invoice tab.
	 */
	private void setupInvoiceTab(View v) {
		// Hands the date picker, invoice-number button, service checkbox and service container to
		// PBClientDetailsUtils, together with this fragment as the ClientInvoiceInterface and the
		// invoice client the activity has selected.
		PBClientDetailsUtils.setupInvoiceTab(v, getBistroActivity(), this, buttonDatePick, buttonGetInvoiceNumber,
				checkboxGastronomicService, popupActivity.getOnClickListener(), getBistroActivity().getSelectedClientInvoice(),
				inflater, serviceContainer);
	}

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
		return editServices;
	}

	@Override
	public Handler getHandler() {
		return getBistroActivity().getHandler();
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	@Override
	public void getInvoiceNumberTask(Order order) {
		if (invoiceNumberTask == null || !invoiceNumberTask.isRunning()) {
			if (PBLNetworkUtils.isDeviceConnected(getBistroActivity())) {
				invoiceNumberTask = new GetInvoiceNumberTask(getBistroActivity(), null, getBistroActivity().isDeposit(),
						order, null);
				invoiceNumberTask.start();
			} else {
				showToast(R.string.error_connection, 2);
			}
		}
	}

	public GetInvoiceNumberTask getTask() {
		return invoiceNumberTask;
	}

	public TextView getTextInvoiceNumber() {
		return textInvoiceNumber;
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

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity.
		popupActivity = (ClientsPopupActivity) activity;
	}

	@Override
	public void onClientSelected(ClientsBasicInterface client) {
		// Assigned before the view updates, so listeners fired by setChecked below see the new client.
		this.client = client;
		if (client != null) {
			removeClientButton.setVisibility(View.VISIBLE);
			clientContainer.setVisibility(View.VISIBLE);
			textInvoiceName.setText(client.hasName() ? client.getName() : getString(R.string.clients_data_empty));
			textInvoiceNip.setText(client.hasNip() ? client.getNip() : getString(R.string.clients_data_empty));
			// Only the parts that are present are joined, each followed by a space. For example,
			// street "Main 1", postcode "00-001" and no city give "Main 1 00-001 ".
			if (client.hasStreet() || client.hasPostalCode() || client.hasCity()) {
				textInvoiceAddress.setText(String.format("%s%s%s", client.hasFullStreet() ? client.getFullStreet() + " " : "", client.hasPostalCode() ? client.getPostCode() + " " : "", client.hasCity() ? client.getCity() + " " : ""));
			} else {
				textInvoiceAddress.setText(getString(R.string.clients_data_empty));
			}
			textInvoiceNip.setVisibility(View.VISIBLE);
			textInvoiceAddress.setVisibility(View.VISIBLE);

			// Ticks send-email only when the order has a send-email note and the client's address
			// is valid. The tick fires onSendEmailCheckedChanged, which then shows the
			// confirmation toast. This branch never unticks a box that was already checked.
			if (client.hasEmail() && popupActivity.getCurrentOrder().getSendEmailNote() != null && PBLStringUtils.isMailValid(client.getEmail())) {
				checkboxSendEmail.setChecked(true);
			}
			// Fills the NIP field with getNip() even when hasNip() is false.
			textNipNumber.setText(client.getNip());
		} else {
			this.textInvoiceName.setText(getString(R.string.clients_data_empty));
			clientContainer.setVisibility(View.GONE);
			removeClientButton.setVisibility(View.GONE);
			// Unticking here fires the listener with false, which skips all validation and toasts.
			checkboxSendEmail.setChecked(false);
			textNipNumber.setText("");
		}
	}

	@Override
	public void onDestroyView() {
		// Runs before super.onDestroyView. Service names are saved only while the gastronomic box
		// is checked, and empty fields are skipped. The tag is cast to Double, so every row's
		// EditText must carry a Double tag.
		if (isGastronomicService() && editServices != null) {
			for (View v : editServices) {
				EditText invoiceServiceEditText = v.findViewById(R.id.edit_gastronomic_service);
				Editable editable = invoiceServiceEditText.getText();
				if (editable != null && editable.length() > 0) {
					PBLPreferencesUtils.putInvoiceServiceName((Double) invoiceServiceEditText.getTag(),
							editable.toString());
				}
			}
		}

		super.onDestroyView();
		// Passes the tab's final state to checkHelpfulNotes: the service flag, order, cashier,
		// date, client, send-email flag and paid flag.
		PBLDbUtils.checkHelpfulNotes(
				popupActivity,
				isGastronomicService(),
				popupActivity.getCurrentOrder(),
				popupActivity.getCurrentCashier(),
				getInvoiceDate(),
				getClient(),
				isSendEmail(),
				isInvoicePaid());

		// Undoes the registration made in onViewCreated, so the popup no longer holds this
		// fragment once its view is gone.
		popupActivity.setClientInvoiceFragment(null);
	}

	@OnClick(R.id.client_nip_number_get)
	public void onNipNumberClick() {
		// Stops before any lookup when the field is empty or fails checkNipCorrectness.
		if (textNipNumber.getText() == null || textNipNumber.getText().length() <= 0 || !PBLUtils.checkNipCorrectness(this.textNipNumber.getText().toString())) {
			showToast(R.string.bistro_error_wrong_nip, 2);
			return;
		}

		// Stays disabled until one of the four onNipNumber callbacks re-enables it. Each callback
		// does so only while the fragment is still added.
		buttonNip.setEnabled(false);
		Client clientToLookFor;
		// A selected full Client is reused, with its NIP overwritten by the typed value. Otherwise
		// the newest active stored client with that NIP is used, or a new Client with a random
		// UUID at the current location.
		if (client instanceof Client) {
			clientToLookFor = (Client) client;
			clientToLookFor.setNip(textNipNumber.getText().toString());
		} else {
			// Quotes are doubled so the typed NIP cannot break out of the SQL literal
			List<Client> cachedClients = ClientTableWelroRia.get("active=1 AND nip='" + textNipNumber.getText().toString().replace("'", "''") + "' ", "created_at DESC", 1, 0);
			if (cachedClients.isEmpty()) {
				clientToLookFor = new Client(UUID.randomUUID());
				clientToLookFor.setNip(textNipNumber.getText().toString());
				clientToLookFor.setLocation(getApp().getCurrentLocation());
			} else {
				clientToLookFor = cachedClients.get(0);
			}
		}
		NipNumberGetTask nipNumberGetTask = new NipNumberGetTask(clientToLookFor);
		// Registers this fragment for the result, which arrives through one of the onNipNumber
		// callbacks below.
		nipNumberGetTask.subscribe(this);
	}

	@Override
	public void onNipNumberError() {
		// The isAdded guard keeps a late reply from touching views or resources after the fragment
		// has been detached.
		if (isAdded()) {
			showToast(R.string.client_nip_number_unknown, 2);
			buttonNip.setEnabled(true);
			// For an unknown NIP, falls back to a client search by the typed number, but only if
			// that number still passes validation.
			if (textNipNumber.getText() != null && textNipNumber.getText().length() > 0 && PBLUtils.checkNipCorrectness(this.textNipNumber.getText().toString())) {
				this.getBistroActivity().searchClients(textNipNumber.getText().toString());
			}
		}
	}

	@Override
	public void onNipNumberException() {
		if (isAdded()) {
			showToast(R.string.setting_info_network_error, 2);
			buttonNip.setEnabled(true);
			// Same fallback as onNipNumberError, but preceded by a network error message.
			if (textNipNumber.getText() != null && textNipNumber.getText().length() > 0 && PBLUtils.checkNipCorrectness(this.textNipNumber.getText().toString())) {
				this.getBistroActivity().searchClients(textNipNumber.getText().toString());
			}
		}
	}

	@Override
	public void onNipNumberExpired(String nipNumber) {
		if (isAdded()) {
			// An expired NIP only shows the number in a message. No fallback search is started.
			showToast(getString(R.string.client_nip_number_expired, nipNumber), 2);
			buttonNip.setEnabled(true);
		}
	}

	@Override
	public void onNipNumberFetched(Client client) {
		if (isAdded()) {
			// The fetched client is stored with the current time before the activity selects it.
			client.persistWithTime(PBLDateUtils.getDate());

			getBistroActivity().selectInvoiceClient(client);
			buttonNip.setEnabled(true);

		}
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Paired with setClientInvoiceFragment(null) in onDestroyView.
		popupActivity.setClientInvoiceFragment(this);
	}

	@Override
	public void setEditService(ArrayList<View> editService) {
		this.editServices = editService;
	}

	@Override
	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
		// Needs a bound view and a non-null date, because SimpleDateFormat.format throws on null.
		// It must therefore be called only between onCreateView and onDestroyView.
		buttonDatePick.setText(INVOICE_DATE_FORMAT.format(invoiceDate));
	}

	public void setTask(GetInvoiceNumberTask invoiceNumberTask) {
		this.invoiceNumberTask = invoiceNumberTask;
	}

	@Override
	public ClientsPopupActivity getBistroActivity() {
		// Narrows the return type so callers can use popup-specific methods such as
		// setClientInvoiceFragment and selectInvoiceClient.
		return (ClientsPopupActivity) super.getBistroActivity();
	}
}
