/*
 * Renders the clients listed by the loyalty-card edit fragment, one row per client, and routes
 * each row's edit and remove buttons back to that fragment. getView inflates or recycles a row,
 * initializeHolder caches its views in a ClientHolder stored as the row tag, and bindView fills
 * it. Missing fields get a placeholder, the fragment's selected client is highlighted with a check
 * image, and the buttons appear only for clients of the current location. Removal stores the
 * client in clientToRemove, then either asks for an unlock pattern or confirms at once as the
 * current cashier.
 */
package org.velterix.galmelor.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.User;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ClientsPopupActivity;
import org.velterix.galmelor.fragments.loyalty.card.LoyaltyCardEditFragment;

/**
 * Array Adapter for list of clients, which one can assign to loyalty card (assign one or delete)
 */
public class ClientsForLoyaltyCardArrayAdapter extends ArrayAdapter<Client> implements Constants, Contract.TerminalPermission {

    public static final String CLIENT = "client";
    public LayoutInflater inflater;
    public BistroActivity activity;
    public Location location;
    /**
     * Set by the remove listener just before confirmation is requested. It holds one client at a
     * time, so a later remove click replaces it.
     */
    public Client clientToRemove;
    /**
     * Supplies the selected client and receives edit and remove actions. It must be non-null,
     * because bindView and both listeners call it.
     */
    public LoyaltyCardEditFragment loyaltyCardFragment;

    public ClientsForLoyaltyCardArrayAdapter(Context context, int resource, List<Client> objects, LoyaltyCardEditFragment fragment) {
        super(context, resource, objects);
        this.inflater = LayoutInflater.from(context);
        // The context must be a BistroActivity, or this cast throws ClassCastException.
        this.activity = (BistroActivity) context;
        this.loyaltyCardFragment = fragment;
        // Read once here, so rows are compared with the location that was current when the adapter
        // was built.
        this.location = activity.getApp().getCurrentLocation();

    }

    /**
     * Listeners are created on every bind because a recycled row may have shown another client.
     * Each listener captures the client it was built for.
     */
    public void bindView(Client client, final ClientHolder holder) {
        holder.editButton.setOnClickListener(new EditClientOnClickListener(client));
        holder.removeButton.setOnClickListener(new RemoveClientOnClickListener(client));

        // Edit and remove show only for clients whose location equals the current one. With no
        // current location, visibility is not changed here.
        if (location != null) {
            holder.editButton.setVisibility(location.equals(client.getLocation()) ? View.VISIBLE : View.GONE);
            holder.removeButton.setVisibility(location.equals(client.getLocation()) ? View.VISIBLE : View.GONE);

        }


        // The selected client is matched by id rather than by object, so a reloaded copy of the
        // same client still highlights. The selected client's id must be non-null, or this call
        // throws.
        if (loyaltyCardFragment.getSelectedClient() != null && loyaltyCardFragment.getSelectedClient().getId().equals(client.getId())) {

            // In tm mode only the background colour marks the selection. Otherwise every text view
            // turns white over the selected-item drawable.
            if (activity.isTm()) {
                holder.faceView.setBackgroundColor(ContextCompat.getColor(activity, R.color.tm_item_details_list_select));
            } else {

                holder.textClientName.setTextColor(activity.getResources().getColor(R.color.white));
                holder.streetView.setTextColor(activity.getResources().getColor(R.color.white));
                holder.postCodeView.setTextColor(activity.getResources().getColor(R.color.white));
                holder.cityView.setTextColor(activity.getResources().getColor(R.color.white));
                holder.textClientNip.setTextColor(activity.getResources().getColor(R.color.white));
                holder.textClientPhone.setTextColor(activity.getResources().getColor(R.color.white));

                holder.faceView.setBackground(activity.getResources().getDrawable(R.drawable.item_background_selected));

            }
        } else {

            // Text colours are reset on each unselected bind because a recycled row may still
            // carry white text from an earlier selection.
            holder.textClientName.setTextColor(activity.getResources().getColor(R.color.plusminus_text_on));
            holder.streetView.setTextColor(activity.getResources().getColor(R.color.plusminus_text_on));
            holder.postCodeView.setTextColor(activity.getResources().getColor(R.color.plusminus_text_on));
            holder.cityView.setTextColor(activity.getResources().getColor(R.color.plusminus_text_on));
            holder.textClientNip.setTextColor(activity.getResources().getColor(R.color.plusminus_text_on));
            holder.textClientPhone.setTextColor(activity.getResources().getColor(R.color.plusminus_text_on));

            if (activity.isTm()) {
                holder.faceView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            } else {
                holder.faceView.setBackgroundResource(R.drawable.item_background_unselected);
            }
        }

        // Every missing field shows the same placeholder string.
        holder.textClientName.setText(client.hasName() ? client.getName() : activity.getString(R.string.clients_data_empty));
        holder.streetView.setText(client.hasFullStreet() ? client.getFullStreet() : activity.getString(R.string.clients_data_empty));
        holder.postCodeView.setText(client.hasPostalCode() ? client.getPostCode() : activity.getString(R.string.clients_data_empty));
        holder.cityView.setText(client.hasCity() ? client.getCity() : activity.getString(R.string.clients_data_empty));
        // NIP and phone are prefixed by their hint label and one space, so label "L" and value "V"
        // render as "L V". A missing value becomes the label plus the placeholder.
        holder.textClientNip.setText(String.format("%s %s", activity.getString(R.string.clients_data_nip_hint), client.hasNip() ? client.getNip() : activity.getString(R.string.clients_data_empty)));
        holder.textClientPhone.setText(String.format("%s %s", activity.getString(R.string.clients_data_phone_hint), client.hasPhone() ? client.getPhone() : activity.getString(R.string.clients_data_empty)));

        // INVISIBLE rather than GONE keeps the image's space, so selected and unselected rows line
        // up.
        if (loyaltyCardFragment.getSelectedClient() != null && loyaltyCardFragment.getSelectedClient().getId().equals(client.getId())) {
            holder.clientImage.setVisibility(View.VISIBLE);
        } else {
            holder.clientImage.setVisibility(View.INVISIBLE);
        }
    }

    public Client getClientToRemove() {
        return clientToRemove;
    }

    /**
     * Scans the items with equals and returns the first matching index, or -1 when no item
     * matches.
     */
    public int getItemPosition(Client oItem) {
        AbstractBean item;
        for (int i = 0; i < getCount(); i++) {
            item = getItem(i);
            if (item != null && item.equals(oItem)) {
                return i;
            }
        }
        return -1;

    }

    /**
     * A row is inflated only when no recycled row is offered, and its holder is read back from the
     * tag that initializeHolder set. The layout follows the activity's tm mode.
     */
    @NonNull
    @Override
    public View getView(final int position, View row, @NonNull final ViewGroup parent) {
        final ClientHolder holder;
        if (row == null) {
            row = inflater.inflate(activity.isTm() ? R.layout.tm_client_row : R.layout.client_row, parent, false);
            holder = initializeHolder(row);
        } else {
            holder = (ClientHolder) row.getTag();
        }

        bindView(getItem(position), holder);

        return row;
    }

    /**
     * Storing the holder as the tag is what lets getView recover it for recycled rows.
     */
    public ClientHolder initializeHolder(View v) {
        ClientHolder holder = new ClientHolder();
        holder.editButton = v.findViewById(R.id.button_client_edit);
        holder.removeButton = v.findViewById(R.id.button_client_remove);
        holder.faceView = v.findViewById(R.id.client_face_item);
        holder.backView = v.findViewById(R.id.client_back_item);
        holder.textClientName = (TextView) v.findViewById(R.id.client_name_item);
        holder.streetView = (TextView) v.findViewById(R.id.client_street_item);
        holder.postCodeView = (TextView) v.findViewById(R.id.client_post_code_item);
        holder.cityView = (TextView) v.findViewById(R.id.client_city_item);
        holder.textClientNip = (TextView) v.findViewById(R.id.client_nip_item);
        holder.textClientPhone = (TextView) v.findViewById(R.id.client_phone_item);
        holder.clientImage = (ImageView) v.findViewById(R.id.image_item_client);

        v.setTag(holder);
        return holder;
    }

    public void setClientToRemove(Client clientToRemove) {
        this.clientToRemove = clientToRemove;
    }

    /**
     * Caches a row's child views, so the lookups run once per inflated row.
     */
    public class ClientHolder {
        public View editButton;
        public View faceView;
        public View backView;
        public TextView textClientName;
        public TextView streetView;
        public TextView postCodeView;
        public TextView cityView;
        public View removeButton;
        public TextView textClientNip;
        public TextView textClientPhone;
        public ImageView clientImage;
    }

    //opens edit dialog for client
    public class EditClientOnClickListener implements View.OnClickListener {
        public Client client;

        public EditClientOnClickListener(Client client) {
            this.client = client;
        }

        @Override
        public void onClick(View v) {
            // Opens the fragment's client editor in EDIT mode for the captured client.
            loyaltyCardFragment.newOrEditClientEditor(ClientsPopupActivity.ClientEditorType.EDIT, client);
        }
    }


    //handles events on remove client button
    public class RemoveClientOnClickListener implements View.OnClickListener {
        public Client client;

        public RemoveClientOnClickListener(Client client) {
            this.client = client;
        }

        /**
         * Callback for the lock pattern screen. It reads the unlocking user from the "user" extra
         * and confirms removal as that user; a result without extras confirms nothing.
         */
        public final void handleUnlockResult(Intent result) {
            Bundle extras = result.getExtras();
            if (extras != null) {
                User user = (User) extras.getSerializable("user");
                loyaltyCardFragment.onRemoveClientConfirmed(user);
            }
        }

        @Override
        public void onClick(View v) {
            // The client is stored on the adapter before asking, so it is available through
            // getClientToRemove when confirmation arrives.
            setClientToRemove(client);
            // The permission check and the lock pattern screen receive the same action, model and
            // label, so both describe the same removal.
            if (activity.shouldAskForPermission("destroy", "Client", getClientToRemove().getNameOrEmailOrStreetOrNoteOrPhoneOrCity(activity))) {
                Intent intent = LockPatternActivity.getOpeningIntent(activity, activity.getString(R.string.pattern_operation_delete_client), null, "destroy", "Client", getClientToRemove().getNameOrEmailOrStreetOrNoteOrPhoneOrCity(activity));
                activity.openActivityForResult(intent, LockPatternActivity.class, RemoveClientOnClickListener.this::handleUnlockResult);
            } else {
                // No pattern is needed, so removal is confirmed immediately on behalf of the
                // current cashier.
                loyaltyCardFragment.onRemoveClientConfirmed(activity.getCurrentCashier());
            }
        }
    }


}
