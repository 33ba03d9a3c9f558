/*
 * Renders each client of a list as a row for a ClientsPopupActivity and routes the row's edit and
 * remove buttons back to that activity. getView inflates a row only when no recycled view is given
 * and caches the row's views in a ClientHolder stored as the view tag; bindView then rewrites
 * every part of the row. Row colours and icons come from which of the activity's six client
 * selections match the row. The current tab index decides which field goes into which text view. A
 * remove click records the client in clientToRemove, then either asks for an unlock pattern or
 * confirms removal at once with the current cashier.
 */
package org.velterix.galmelor.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ClientsPopupActivity;
import org.velterix.galmelor.fragments.terminal.clients.ClientDetailsFragment;

public class ClientsArrayAdapter extends ArrayAdapter<Client> implements Constants, Contract.TerminalPermission {

	public static final String CLIENT = "client";
	/**
	 * Applied only once per inflated row in initializeHolder, where it disables both buttons;
	 * bindView never re-enables them, so the flag holds for the adapter's whole life.
	 */
	public final boolean readOnly;
	/**
	 * The constructor's context cast to the popup activity. It supplies the selections, tab host,
	 * resources and strings read during binding, and it receives the editor and removal callbacks.
	 */
	public ClientsPopupActivity activity;
	public LayoutInflater inflater;
	/**
	 * Last client whose remove button was clicked; it stays null until the first click and is
	 * overwritten by each later click.
	 */
	public Client clientToRemove;

	/**
	 * Read once in the constructor, so a later change of the app's current location does not
	 * affect button visibility here.
	 */
	public Location location;

	public ClientsArrayAdapter(Context context, int arrayLayoutResId, List<Client> clients, boolean readOnly) {
		super(context, arrayLayoutResId, clients);

		inflater = LayoutInflater.from(context);
		// Throws ClassCastException when the adapter is built with any context other than a
		// ClientsPopupActivity.
		activity = (ClientsPopupActivity) context;
		this.readOnly = readOnly;
		this.location = activity.getApp().getCurrentLocation();
	}

	public void setClientToRemove(Client clientToRemove) {
		this.clientToRemove = clientToRemove;
	}

	/**
	 * Linear scan using Client.equals that returns the index of the first match; null items are
	 * skipped, and -1 means no match, including on an empty adapter.
	 */
	public int getItemPosition(Client product) {
		for(int i = 0; i < this.getCount(); i++) {
			Client aClient = this.getItem(i);
			if(aClient != null && aClient.equals(product))
				return i;
		}
		return -1;
	}

	@NonNull
	@Override
	public View getView(int position, View view, @NonNull ViewGroup parent) {
		ClientHolder holder;
		// A new row is inflated only when the list offers no recycled view. Recycled views already
		// carry their holder in the tag, which is why bindView must reset every colour, text,
		// typeface and visibility it touches.
		if (view == null) {
			view = inflater.inflate(R.layout.client_row, parent, false);
			holder = initializeHolder(view);
		} else {
			holder = (ClientHolder) view.getTag();
		}

		Client client = this.getItem(position);
		bindView(client, holder);
		return view;
	}


	/**
	 * Looks up each child view once per inflated row, so binding avoids repeated findViewById
	 * calls. The row layout must contain every id used here, or the later binding calls fail on
	 * null.
	 */
	public ClientHolder initializeHolder(View view) {

		final ClientHolder holder = new ClientHolder();
		holder.editButton = (Button) view.findViewById(R.id.button_client_edit);
		holder.removeButton = (Button) view.findViewById(R.id.button_client_remove);
		holder.faceView = view.findViewById(R.id.client_face_item);
		holder.backView = view.findViewById(R.id.client_back_item);
		holder.textClientName = (TextView) view.findViewById(R.id.client_name_item);
		holder.streetText = (TextView) view.findViewById(R.id.client_street_item);
		holder.postCodeText = (TextView) view.findViewById(R.id.client_post_code_item);
		holder.cityText = (TextView) view.findViewById(R.id.client_city_item);
		holder.textClientNip = (TextView) view.findViewById(R.id.client_nip_item);
		holder.textClientPhone = (TextView) view.findViewById(R.id.client_phone_item);
		holder.clientIcon = (ImageView) view.findViewById(R.id.image_item_client);

		holder.recipientIcon = (ImageView) view.findViewById(R.id.image_item_recipient);
		holder.carIcon = (ImageView) view.findViewById(R.id.image_item_car);

		holder.invoiceIcon = (ImageView) view.findViewById(R.id.image_item_invoice);
		holder.cateringIcon = (ImageView) view.findViewById(R.id.image_item_catering);
		holder.preorderIcon = (ImageView) view.findViewById(R.id.image_item_preorder);
		holder.takeoutIcon = (ImageView) view.findViewById(R.id.image_item_takeout);
		if (readOnly) {
			holder.editButton.setEnabled(false);
			holder.removeButton.setEnabled(false);
		}

		// Stores the holder so getView's recycled-view branch can retrieve it with getTag.
		view.setTag(holder);

		return holder;
	}


	/**
	 * Fills one row from one client and the activity's current state. Listeners are created anew
	 * on each bind so that a recycled row acts on the client it now shows, not the one it showed
	 * before.
	 */
	public void bindView(Client client, final ClientHolder holder) {

		holder.editButton.setOnClickListener(new EditClientOnClickListener(client));
		holder.removeButton.setOnClickListener(new RemoveClientOnClickListener(client));

		// Both buttons show only for clients whose location equals the adapter's location. When
		// the adapter has no location, this step is skipped and the buttons keep their current
		// visibility.
		if(location != null) {
			holder.editButton.setVisibility((location.equals(client.getLocation())) ? View.VISIBLE : View.GONE);
			holder.removeButton.setVisibility((location.equals(client.getLocation())) ? View.VISIBLE : View.GONE);
		}

		//inicjalizuje tlo wg stanu checkboxů
		if (activity.getSelectedClient() != null
				&& activity.getSelectedClient().getMajorId().equals(client.getId())) {
			// Only the first matching branch runs, in the order main client, recipient, invoice,
			// catering, preorder, takeout; each compares the selection's major id with the row
			// client's id. Only the main client gets item_background_selected; the other five
			// roles share delivery_invoice_background_selected.
			holder.textClientName.setTextColor(activity.getResources().getColor(R.color.white));
			holder.streetText.setTextColor(activity.getResources().getColor(R.color.white));
			holder.postCodeText.setTextColor(activity.getResources().getColor(R.color.white));
			holder.cityText.setTextColor(activity.getResources().getColor(R.color.white));
			holder.textClientNip.setTextColor(activity.getResources().getColor(R.color.white));
			holder.textClientPhone.setTextColor(activity.getResources().getColor(R.color.white));
			holder.faceView.setBackground(activity.getResources().getDrawable(R.drawable.item_background_selected));
		} else if (activity.getSelectedClientRecipient() != null
				&& activity.getSelectedClientRecipient().getMajorId().equals(client.getId())) {
			holder.textClientName.setTextColor(activity.getResources().getColor(R.color.white));
			holder.streetText.setTextColor(activity.getResources().getColor(R.color.white));
			holder.postCodeText.setTextColor(activity.getResources().getColor(R.color.white));
			holder.cityText.setTextColor(activity.getResources().getColor(R.color.white));
			holder.textClientNip.setTextColor(activity.getResources().getColor(R.color.white));
			holder.textClientPhone.setTextColor(activity.getResources().getColor(R.color.white));
			holder.faceView.setBackground(activity.getResources().getDrawable(R.drawable.delivery_invoice_background_selected));
		} else if (activity.getSelectedClientInvoice() != null
				&& activity.getSelectedClientInvoice().getMajorId().equals(client.getId())) {
			holder.textClientName.setTextColor(activity.getResources().getColor(R.color.white));
			holder.streetText.setTextColor(activity.getResources().getColor(R.color.white));
			holder.postCodeText.setTextColor(activity.getResources().getColor(R.color.white));
			holder.cityText.setTextColor(activity.getResources().getColor(R.color.white));
			holder.textClientNip.setTextColor(activity.getResources().getColor(R.color.white));
			holder.textClientPhone.setTextColor(activity.getResources().getColor(R.color.white));
			holder.faceView.setBackground(activity.getResources().getDrawable(R.drawable.delivery_invoice_background_selected));
		} else if (activity.getSelectedClientCatering() != null
				&& activity.getSelectedClientCatering().getMajorId().equals(client.getId())) {
			holder.textClientName.setTextColor(activity.getResources().getColor(R.color.white));
			holder.streetText.setTextColor(activity.getResources().getColor(R.color.white));
			holder.postCodeText.setTextColor(activity.getResources().getColor(R.color.white));
			holder.cityText.setTextColor(activity.getResources().getColor(R.color.white));
			holder.textClientNip.setTextColor(activity.getResources().getColor(R.color.white));
			holder.textClientPhone.setTextColor(activity.getResources().getColor(R.color.white));
			holder.faceView.setBackground(activity.getResources().getDrawable(R.drawable.delivery_invoice_background_selected));
		} else if (activity.getSelectedClientPreorder() != null
				&& activity.getSelectedClientPreorder().getMajorId().equals(client.getId())) {
			holder.textClientName.setTextColor(activity.getResources().getColor(R.color.white));
			holder.streetText.setTextColor(activity.getResources().getColor(R.color.white));
			holder.postCodeText.setTextColor(activity.getResources().getColor(R.color.white));
			holder.cityText.setTextColor(activity.getResources().getColor(R.color.white));
			holder.textClientNip.setTextColor(activity.getResources().getColor(R.color.white));
			holder.textClientPhone.setTextColor(activity.getResources().getColor(R.color.white));
			holder.faceView.setBackground(activity.getResources().getDrawable(R.drawable.delivery_invoice_background_selected));
		} else if (activity.getSelectedClientTakeout() != null
				&& activity.getSelectedClientTakeout().getMajorId().equals(client.getId())) {
			holder.textClientName.setTextColor(activity.getResources().getColor(R.color.white));
			holder.streetText.setTextColor(activity.getResources().getColor(R.color.white));
			holder.postCodeText.setTextColor(activity.getResources().getColor(R.color.white));
			holder.cityText.setTextColor(activity.getResources().getColor(R.color.white));
			holder.textClientNip.setTextColor(activity.getResources().getColor(R.color.white));
			holder.textClientPhone.setTextColor(activity.getResources().getColor(R.color.white));
			holder.faceView.setBackground(activity.getResources().getDrawable(R.drawable.delivery_invoice_background_selected));
		} else {
			// No selection matches this row, so the normal text colour and unselected background
			// are restored, which also undoes white text left on a recycled row.
			holder.textClientName.setTextColor(activity.getResources().getColor(R.color.plusminus_text_on));
			holder.streetText.setTextColor(activity.getResources().getColor(R.color.plusminus_text_on));
			holder.postCodeText.setTextColor(activity.getResources().getColor(R.color.plusminus_text_on));
			holder.cityText.setTextColor(activity.getResources().getColor(R.color.plusminus_text_on));
			holder.textClientNip.setTextColor(activity.getResources().getColor(R.color.plusminus_text_on));
			holder.textClientPhone.setTextColor(activity.getResources().getColor(R.color.plusminus_text_on));
			holder.faceView.setBackgroundResource(R.drawable.item_background_unselected);
		}

		// The tab index decides the slot for each field. On tabs 0, 5, 6 and 7, the name, phone,
		// street and NIP views get their own fields. On tabs 1 and 4, the street goes into the
		// name view, the name into the phone view and the phone line into the bold street view.
		// For example, a client named "A" with no full street shows the empty placeholder in the
		// name view and "A" in the phone view.
		switch (activity.getTabHost().getCurrentTab()) {
			case 0:
			case 5:
			case 6:
			case 7:
				holder.textClientName.setText((client.getName() == null || client.getName().isEmpty()) ? activity.getString(R.string.clients_data_empty) : client.getName());
				holder.textClientPhone.setText(String.format("%s %s", activity.getString(R.string.clients_data_phone_hint), (client.getPhone() == null || client.getPhone().isEmpty()) ? activity.getString(R.string.clients_data_empty) : client.getPhone()));
				holder.streetText.setText((!client.hasFullStreet()) ? activity.getString(R.string.clients_data_empty) : client.getFullStreet());
				holder.textClientNip.setText(String.format("%s %s", activity.getString(R.string.clients_data_nip_hint), (client.getNip() == null || client.getNip().isEmpty()) ? activity.getString(R.string.clients_data_empty) : client.getNip()));
				// Every tab case sets the street view's typeface, because the same recycled view
				// may have been made bold on another tab.
				holder.streetText.setTypeface(null, Typeface.NORMAL);
				break;
			case 1:
			case 4:
				holder.textClientPhone.setText((client.getName() == null || client.getName().isEmpty()) ? activity.getString(R.string.clients_data_empty) : client.getName());
				holder.textClientName.setText((!client.hasFullStreet()) ? activity.getString(R.string.clients_data_empty) : client.getFullStreet());
				holder.streetText.setText(String.format("%s %s", activity.getString(R.string.clients_data_phone_hint), (client.getPhone() == null || client.getPhone().isEmpty()) ? activity.getString(R.string.clients_data_empty) : client.getPhone()));
				holder.textClientNip.setText(String.format("%s %s", activity.getString(R.string.clients_data_nip_hint), (client.getNip() == null || client.getNip().isEmpty()) ? activity.getString(R.string.clients_data_empty) : client.getNip()));
				holder.streetText.setTypeface(null, Typeface.BOLD);
				break;
			// Tab 2 keeps the name and phone in place, but swaps the street and NIP slots: the
			// hinted NIP line goes into the bold street view and the street into the NIP view.
			case 2:
				holder.textClientName.setText((client.getName() == null || client.getName().isEmpty()) ? activity.getString(R.string.clients_data_empty) : client.getName());
				holder.textClientPhone.setText(String.format("%s %s", activity.getString(R.string.clients_data_phone_hint), (client.getPhone() == null || client.getPhone().isEmpty()) ? activity.getString(R.string.clients_data_empty) : client.getPhone()));
				holder.streetText.setText(String.format("%s %s", activity.getString(R.string.clients_data_nip_hint), (client.getNip() == null || client.getNip().isEmpty()) ? activity.getString(R.string.clients_data_empty) : client.getNip()));
				holder.textClientNip.setText((!client.hasFullStreet()) ? activity.getString(R.string.clients_data_empty) : client.getFullStreet());
				holder.streetText.setTypeface(null, Typeface.BOLD);
				break;
			case 3:
				// TextUtils.isEmpty treats null and "" alike. The car name is shown first, then
				// the client name, then the empty placeholder.
				holder.textClientName.setText(!TextUtils.isEmpty(client.getCarName()) ? client.getCarName() : (TextUtils.isEmpty(client.getName())) ? activity.getString(R.string.clients_data_empty) : client.getName());
				holder.textClientPhone.setText(String.format("%s %s", activity.getString(R.string.clients_data_phone_hint), (client.getPhone() == null || client.getPhone().isEmpty()) ? activity.getString(R.string.clients_data_empty) : client.getPhone()));
				// A non-empty car number replaces the hinted NIP line in the street view; the
				// street itself moves to the NIP view.
				holder.streetText.setText((!TextUtils.isEmpty(client.getCarNumber())) ? client.getCarNumber() : String.format("%s %s", activity.getString(R.string.clients_data_nip_hint), (client.getNip() == null || client.getNip().isEmpty()) ? activity.getString(R.string.clients_data_empty) : client.getNip()));
				holder.textClientNip.setText((!client.hasFullStreet()) ? activity.getString(R.string.clients_data_empty) : client.getFullStreet());
				holder.streetText.setTypeface(null, Typeface.BOLD);
				break;
		}
		// The post code and city are set the same way on every tab. On tab 0, kwhotel clients may
		// have them overwritten below.
		holder.postCodeText.setText((client.getPostCode() == null || client.getPostCode().isEmpty()) ? activity.getString(R.string.clients_data_empty) : client.getPostCode());
		holder.cityText.setText((client.getCity() == null || client.getCity().isEmpty()) ? activity.getString(R.string.clients_data_empty) : client.getCity());

		// This icon compares the main selection's own id, while the background test above uses its
		// major id. INVISIBLE keeps the icon's space, so icons of the other roles do not shift
		// between rows.
		if (activity.getSelectedClient() != null
				&& activity.getSelectedClient().getId().equals(client.getId())) {
			holder.clientIcon.setVisibility(View.VISIBLE);
		} else {
			holder.clientIcon.setVisibility(View.INVISIBLE);
		}

		if (activity.getSelectedClientRecipient() != null
				&& activity.getSelectedClientRecipient().getMajorId().equals(client.getId())) {
			holder.recipientIcon.setVisibility(View.VISIBLE);
			// Each role icon takes its white variant when this row is also the main selected
			// client by id, and the grey variant otherwise.
			if(activity.getSelectedClient() != null && activity.getSelectedClient().getId().equals(client.getId())) {
				holder.recipientIcon.setImageResource(R.drawable.delivery_white);
			}else {
				holder.recipientIcon.setImageResource(R.drawable.delivery_grey);
			}
		} else {
			holder.recipientIcon.setVisibility(View.INVISIBLE);
		}

		//pokazywanie samochodu
		if (activity.getSelectedClient() != null
				&& activity.getSelectedClient().getMajorId().equals(client.getId()) && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.car, activity.getApp().getCurrentLocation())) {
			holder.carIcon.setVisibility(View.VISIBLE);
			// The outer test matched on major id. This inner test on the plain id picks between
			// the custom car image and the gray one.
			if(activity.getSelectedClient() != null && activity.getSelectedClient().getId().equals(client.getId())) {
				holder.carIcon.setImageResource(R.drawable.button_custom_car);
			}else {
				holder.carIcon.setImageResource(R.drawable.car_gray);
			}
		} else {
			holder.carIcon.setVisibility(View.INVISIBLE);
		}

		// Invoice, catering, preorder and takeout icons each follow the same pattern: visible when
		// that role's selection has the row client's id as major id, and hidden otherwise.
		if (activity.getSelectedClientInvoice() != null
				&& activity.getSelectedClientInvoice().getMajorId().equals(client.getId())) {
			holder.invoiceIcon.setVisibility(View.VISIBLE);
			if(activity.getSelectedClient() != null && activity.getSelectedClient().getId().equals(client.getId())) {
				holder.invoiceIcon.setImageResource(R.drawable.invoice_white);
			}else {
				holder.invoiceIcon.setImageResource(R.drawable.invoice_grey);
			}
		} else {
			holder.invoiceIcon.setVisibility(View.INVISIBLE);
		}

		if (activity.getSelectedClientCatering() != null
				&& activity.getSelectedClientCatering().getMajorId().equals(client.getId())) {
			holder.cateringIcon.setVisibility(View.VISIBLE);
			if(activity.getSelectedClient() != null && activity.getSelectedClient().getId().equals(client.getId())) {
				holder.cateringIcon.setImageResource(R.drawable.catering_white);
			}else {
				holder.cateringIcon.setImageResource(R.drawable.catering_grey);
			}
		} else {
			holder.cateringIcon.setVisibility(View.INVISIBLE);
		}

		if (activity.getSelectedClientPreorder() != null
				&& activity.getSelectedClientPreorder().getMajorId().equals(client.getId())) {
			holder.preorderIcon.setVisibility(View.VISIBLE);
			if(activity.getSelectedClient() != null &&activity.getSelectedClient().getId().equals(client.getId())) {
				holder.preorderIcon.setImageResource(R.drawable.button_custom_preorder);
			}else {
				holder.preorderIcon.setImageResource(R.drawable.button_custom_gray_preorder);
			}
		} else {
			holder.preorderIcon.setVisibility(View.INVISIBLE);
		}

		if (activity.getSelectedClientTakeout() != null
				&& activity.getSelectedClientTakeout().getMajorId().equals(client.getId())) {
			holder.takeoutIcon.setVisibility(View.VISIBLE);
			if(activity.getSelectedClient()!= null && activity.getSelectedClient().getId().equals(client.getId())) {
				holder.takeoutIcon.setImageResource(R.drawable.button_custom_takeout);
			}else {
				holder.takeoutIcon.setImageResource(R.drawable.button_custom_gray_takeout);
			}
		} else {
			holder.takeoutIcon.setVisibility(View.INVISIBLE);
		}

		// Only kwhotel-sourced clients on tab 0 have their JSON payload parsed, and its Symbol,
		// ReservationsID and Group values replace the post code, street and city text.
		if (client.getSource() == PushableAbstractBean.Source.kwhotel && activity.getTabHost().getCurrentTab() == 0) {
			try {
				// Setters run in order, so a failure part-way leaves earlier changes in place. For
				// example, if ReservationsID is missing, the post code already shows Symbol while
				// the street and city keep the values set above.
				JSONObject payload = new JSONObject(client.getPayload());
				holder.postCodeText.setText(payload.getString("Symbol"));
				holder.streetText.setText(String.format(Locale.getDefault(), "%s %s", activity.getString(R.string.clients_data_reservation_hint),
						payload.getString("ReservationsID")));
				holder.cityText.setText(String.format(Locale.getDefault(), "%s %s", activity.getString(R.string.clients_data_group_hint),
						payload.getString("Group")));
			} catch (Exception e) {
				// Parse errors and missing keys are only logged; the row is still returned with
				// whatever text was set before the failure.
				Log.e(ClientDetailsFragment.class.getSimpleName(), e.toString(), e);
			}
		}


	}

	/**
	 * Lets the activity's removal code find which client the last remove click targeted.
	 */
	public Client getClientToRemove() {
		return clientToRemove;
	}

	//*********************************************************
	//*********************************************************
	//                Custom classes
	//*********************************************************
	//*********************************************************

	public class ClientHolder {
		public View faceView;
		public View backView;
		public Button editButton;
		public Button removeButton;
		public TextView textClientName;
		public ImageView clientIcon;
		public ImageView recipientIcon;
		public ImageView invoiceIcon;
		public ImageView carIcon;
		public ImageView cateringIcon;
		public ImageView preorderIcon;
		public ImageView takeoutIcon;
		public TextView textClientNip;
		public TextView textClientPhone;
		public TextView streetText;
		public TextView postCodeText;
		public TextView cityText;
	}

	/**
	 * Holds the client the row showed at bind time and opens the activity's client editor in EDIT
	 * mode for it.
	 */
	public class EditClientOnClickListener implements View.OnClickListener {

		public Client client;

		public EditClientOnClickListener(Client client) {
			this.client = client;
		}

		@Override
		public void onClick(View v) {
			activity.newOrEditClientEditor(ClientsPopupActivity.ClientEditorType.EDIT, client);

		}
	}

	/**
	 * Holds the client the row showed at bind time. Removal goes either through the unlock-pattern
	 * screen or straight to the activity, depending on the activity's permission check.
	 */
	public class RemoveClientOnClickListener implements View.OnClickListener {

		public Client client;

		public RemoveClientOnClickListener(Client client) {
			this.client = client;
		}

		@Override
		public void onClick(View v) {
			// Stored on the adapter before the check: the following lines read clientToRemove, and
			// so can the activity through getClientToRemove when it completes the removal.
			setClientToRemove(client);

			// The same action "destroy", type "Client" and display label are passed to the
			// permission check and to the pattern screen. Its result comes back through
			// handleLockResult.
			if (activity.shouldAskForPermission("destroy", "Client", clientToRemove.getNameOrEmailOrStreetOrNoteOrPhoneOrCity(activity))) {
				Intent intent = LockPatternActivity.getOpeningIntent(activity, activity.getString(R.string.pattern_operation_delete_client), null, "destroy", "Client", clientToRemove.getNameOrEmailOrStreetOrNoteOrPhoneOrCity(activity));
				activity.openActivityForResult(intent, LockPatternActivity.class, this::handleLockResult);
			} else {
				// No pattern is needed, so the removal is confirmed at once with the current
				// cashier as the acting user.
				activity.onRemoveClientConfirmed(activity.getCurrentCashier());
			}

		}

		/**
		 * Reads the User stored under "user" in the result's extras and confirms removal as that
		 * user. When the result has no extras, nothing is confirmed and the client stays. data
		 * must not be null.
		 */
		public final void handleLockResult(Intent data) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				User user = (User) extras.getSerializable("user");
				activity.onRemoveClientConfirmed(user);
			}
		}
	}
}
