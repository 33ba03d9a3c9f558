/*
 * Feeds an expandable list of clients grouped under header names: groupNames fixes the order and
 * count of groups, and childrenByGroup maps each name to its clients. Child rows are recycled,
 * each with a ViewHolder that ButterKnife binds; getChildView rebinds the holder's client and
 * redraws the whole row on every call. The row's look depends on state read from the activity at
 * bind time, namely its selected clients and the title of its current tab page, which decides
 * which client field goes into which text view. Taps on a row's edit or remove button pass that
 * row's client to the listener.
 */
package org.velterix.galmelor.adapters.tm;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.PushableAbstractBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.tm.TMClientsActivity;
import org.velterix.galmelor.fragments.terminal.clients.ClientDetailsFragment;
import org.velterix.galmelor.interfaces.tm.OnTMClientsListListener;

public class TMClientListAdapter extends BaseExpandableListAdapter {

    // ======================================================= //
    // == Fields
    // ======================================================= //

    // activity reference
    public TMClientsActivity activity = null;

    // clients of each group, keyed by group name
    public HashMap<String, ArrayList<Client>> childrenByGroup = null;

    // names of groups shown as headers of expandable list
    public List<String> groupNames = null;

    // client list listener
    public OnTMClientsListListener listener = null;

    // layout inflater for object views
    public LayoutInflater inflater = null;

    // current location
    public Location currentLocation = null;

    // turn on to disable edit and remove buttons of client view
    public boolean readOnly = false;

    // ======================================================= //
    // == Constructor methods
    // ======================================================= //

    /**
     * constructor of class
     * @param activity - clients activity
     * @param groupNames - names of groups in header of expandable list
     * @param childrenByGroup - objects in list
     * @param listener - clients list listener
     * @param readOnly - turn on to disable edit and remove buttons of client view
     */
    public TMClientListAdapter(TMClientsActivity activity, List<String> groupNames, HashMap<String, ArrayList<Client>> childrenByGroup, OnTMClientsListListener listener, boolean readOnly) {

        super();

        // assign data to class fields
        this.activity = activity;
        // The list and map are stored as given, without copying, so the adapter reads whatever
        // they hold at the time each view is built.
        this.groupNames = groupNames;
        this.childrenByGroup = childrenByGroup;
        this.listener = listener;
        this.readOnly = readOnly;
        // The inflater is fetched once here and reused for every group and child row.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read once at construction; getChildView compares each client's location with this stored
        // value instead of asking the app again.
        currentLocation = activity.getApp().getCurrentLocation();
    }

    // ======================================================= //
    // == Base Adapter methods
    // ======================================================= //

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        Object object = null;

        // A group name with no map entry yields null instead of an exception, but a childPosition
        // outside an existing list still throws from ArrayList.get.
        ArrayList<Client> chList = childrenByGroup.get(groupNames.get(groupPosition));
        if (chList != null) {

            object = chList.get(childPosition);
        }
        return object;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Child ids are positions inside their group, so the same id repeats in every group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        Client chObject = (Client) getChild(groupPosition, childPosition);

        ViewHolder holder = null;
        // A new row inflates the layout and gets a holder stored in its tag; a recycled row reuses
        // that holder.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.tm_client_row, parent,false);
            holder = new ViewHolder(convertView, chObject);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder)convertView.getTag();
            // Rebinding the client on reuse is needed because the edit and remove handlers act on
            // holder.client; without it they would act on the client last shown in this recycled
            // row.
            holder.setClient(chObject);
        }

        // When no client is found, the row is returned without any of its views being changed.
        if(chObject != null){

            // The first matching selection wins, and all six matches give the same highlight
            // colour. Client, recipient and invoice selections are compared by getMajorId, while
            // catering, preorder and takeout selections are compared by getId.
            if(activity.getSelectedClient() != null && activity.getSelectedClient().getMajorId().equals(chObject.getId())){
                holder.viewFaceItemParent.setBackgroundColor(ContextCompat.getColor(activity, R.color.tm_item_details_list_select));
            }
            else if(activity.getSelectedClientRecipient() != null && activity.getSelectedClientRecipient().getMajorId().equals(chObject.getId())){
                holder.viewFaceItemParent.setBackgroundColor(ContextCompat.getColor(activity, R.color.tm_item_details_list_select));
            }
            else if(activity.getSelectedClientInvoice() != null && activity.getSelectedClientInvoice().getMajorId().equals(chObject.getId())){
                holder.viewFaceItemParent.setBackgroundColor(ContextCompat.getColor(activity, R.color.tm_item_details_list_select));
            }
            else if(activity.getSelectedClientCatering() != null && activity.getSelectedClientCatering().getId().equals(chObject.getId())){
                holder.viewFaceItemParent.setBackgroundColor(ContextCompat.getColor(activity, R.color.tm_item_details_list_select));
            }
            else if(activity.getSelectedClientPreorder() != null && activity.getSelectedClientPreorder().getId().equals(chObject.getId())){
                holder.viewFaceItemParent.setBackgroundColor(ContextCompat.getColor(activity, R.color.tm_item_details_list_select));
            }
            else if(activity.getSelectedClientTakeout() != null && activity.getSelectedClientTakeout().getId().equals(chObject.getId())){
                holder.viewFaceItemParent.setBackgroundColor(ContextCompat.getColor(activity, R.color.tm_item_details_list_select));
            }
            else{
                // The white reset is required because a recycled row may still carry the highlight
                // from a client it showed before.
                holder.viewFaceItemParent.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            }

            // The title of the current tab page is matched against each details fragment's page
            // name to choose which of the three text arrangements below to use.
            CharSequence title = activity.getAdapter().getPageTitle(activity.getTabLayout().getCurrentItem());

            // Client, preorder, takeout and deposit pages: name, phone, full street and NIP each
            // go into the view of the same name, and a missing value shows the empty-data string.
            if ((activity.getTmClientDetailsFragment() != null && title != null && title.equals(activity.getTmClientDetailsFragment().getPageName(activity)))
                    || (activity.getTmClientPreorderDetailsFragment() != null && title != null && title.equals(activity.getTmClientPreorderDetailsFragment().getPageName(activity)))
                    || (activity.getTmClientTakeoutDetailsFragment() != null && title != null && title.equals(activity.getTmClientTakeoutDetailsFragment().getPageName(activity)))
                    || (activity.getTmClientDepositDetailsFragment() != null && title != null && title.equals(activity.getTmClientDepositDetailsFragment().getPageName(activity)))) {

                holder.textClientName.setText(chObject.getName() != null && !chObject.getName().isEmpty() ? chObject.getName() : activity.getString(R.string.clients_data_empty));
                holder.textClientPhone.setText(String.format("%s %s", activity.getString(R.string.clients_data_phone_hint), chObject.getPhone() != null && !chObject.getPhone().isEmpty() ? chObject.getPhone() : activity.getString(R.string.clients_data_empty)));
                holder.textClientStreet.setText(!chObject.hasFullStreet() ? activity.getString(R.string.clients_data_empty) : chObject.getFullStreet());
                holder.textClientNip.setText(String.format("%s %s", activity.getString(R.string.clients_data_nip_hint), chObject.getNip() != null && !chObject.getNip().isEmpty() ? chObject.getNip() : activity.getString(R.string.clients_data_empty)));

                // Reset to NORMAL because the other two branches set BOLD on the same view, and
                // recycled rows would otherwise keep it.
                holder.textClientStreet.setTypeface(null, Typeface.NORMAL);
            }
            else if ((activity.getTmClientDeliveryDetailsFragment() != null && title != null && title.equals(activity.getTmClientDeliveryDetailsFragment().getPageName(activity)))
                    || (activity.getTmClientCateringDetailsFragment() != null && title != null && title.equals(activity.getTmClientCateringDetailsFragment().getPageName(activity)))) {

                // Delivery and catering pages swap name and street: the full street goes into the
                // name view and the client name into the street view, which is then made bold.
                holder.textClientPhone.setText(String.format("%s %s", activity.getString(R.string.clients_data_phone_hint), chObject.getPhone() != null && !chObject.getPhone().isEmpty() ? chObject.getPhone() : activity.getString(R.string.clients_data_empty)));
                holder.textClientName.setText(!chObject.hasFullStreet() ? activity.getString(R.string.clients_data_empty) : chObject.getFullStreet());
                holder.textClientStreet.setText(chObject.getName() != null && !chObject.getName().isEmpty() ? chObject.getName() : activity.getString(R.string.clients_data_empty));
                holder.textClientNip.setText(String.format("%s %s", activity.getString(R.string.clients_data_nip_hint), chObject.getNip() != null && !chObject.getNip().isEmpty() ? chObject.getNip() : activity.getString(R.string.clients_data_empty)));

                holder.textClientStreet.setTypeface(null, Typeface.BOLD);
            }
            else if (activity.getTmClientInvoiceDetailsFragment() != null && title != null && title.equals(activity.getTmClientInvoiceDetailsFragment().getPageName(activity))) {

                // Invoice page: the phone view gets the NIP with the NIP hint, and the NIP view
                // gets the phone with the phone hint. If the title matches none of the fragments,
                // these four views are not set during this call.
                holder.textClientName.setText(chObject.getName() != null && !chObject.getName().isEmpty() ? chObject.getName() : activity.getString(R.string.clients_data_empty));
                holder.textClientPhone.setText(String.format("%s %s", activity.getString(R.string.clients_data_nip_hint), chObject.getNip() != null && !chObject.getNip().isEmpty() ? chObject.getNip() : activity.getString(R.string.clients_data_empty)));
                holder.textClientStreet.setText(!chObject.hasFullStreet() ? activity.getString(R.string.clients_data_empty) : chObject.getFullStreet());
                holder.textClientStreet.setTypeface(null, Typeface.BOLD);
                holder.textClientNip.setText(String.format("%s %s", activity.getString(R.string.clients_data_phone_hint), chObject.getPhone() != null && !chObject.getPhone().isEmpty() ? chObject.getPhone() : activity.getString(R.string.clients_data_empty)));
            }

            // Post code and city are set on every page, before the payload override below, which
            // may replace them.
            holder.textClientPostCode.setText(chObject.getPostCode() != null && !chObject.getPostCode().isEmpty() ? chObject.getPostCode() : activity.getString(R.string.clients_data_empty));
            holder.textClientCity.setText(chObject.getCity() != null && !chObject.getCity().isEmpty() ? chObject.getCity() : activity.getString(R.string.clients_data_empty));

            // The client marker compares the selected client's getMajorId, as the highlight above
            // does for the same selection.
            if(activity.getSelectedClient() != null && activity.getSelectedClient().getMajorId().equals(chObject.getId())){
                // INVISIBLE rather than GONE keeps the icon's space, so the rest of the row does
                // not shift when a marker appears or disappears.
                holder.imageClient.setVisibility(View.VISIBLE);
            }
            else{
                holder.imageClient.setVisibility(View.INVISIBLE);
            }

            // Unlike the client marker, each of the other five markers also sets its drawable
            // whenever it is shown.
            if(activity.getSelectedClientRecipient() != null && activity.getSelectedClientRecipient().getMajorId().equals(chObject.getId())){
                holder.imageRecipient.setVisibility(View.VISIBLE);
                holder.imageRecipient.setImageResource(R.drawable.delivery_client_list_tm);
            }
            else{
                holder.imageRecipient.setVisibility(View.INVISIBLE);
            }

            if(activity.getSelectedClientInvoice() != null && activity.getSelectedClientInvoice().getMajorId().equals(chObject.getId())){
                holder.imageInvoice.setVisibility(View.VISIBLE);
                holder.imageInvoice.setImageResource(R.drawable.invoice_client_list_tm);
            }
            else{
                holder.imageInvoice.setVisibility(View.INVISIBLE);
            }

            // The catering, preorder and takeout markers match by getId, the same test their
            // highlight checks use.
            if(activity.getSelectedClientCatering() != null && activity.getSelectedClientCatering().getId().equals(chObject.getId())){
                holder.imageCatering.setVisibility(View.VISIBLE);
                holder.imageCatering.setImageResource(R.drawable.catering_client_list_tm);
            }
            else{
                holder.imageCatering.setVisibility(View.INVISIBLE);
            }

            if(activity.getSelectedClientPreorder() != null && activity.getSelectedClientPreorder().getId().equals(chObject.getId())){
                holder.imagePreorder.setVisibility(View.VISIBLE);
                holder.imagePreorder.setImageResource(R.drawable.preorder_client_list_tm);
            }
            else{
                holder.imagePreorder.setVisibility(View.INVISIBLE);
            }

            if(activity.getSelectedClientTakeout() != null && activity.getSelectedClientTakeout().getId().equals(chObject.getId())){
                holder.imageTakeout.setVisibility(View.VISIBLE);
                holder.imageTakeout.setImageResource(R.drawable.takeout_client_list_tm);
            }
            else{
                holder.imageTakeout.setVisibility(View.INVISIBLE);
            }

            // Applies only to clients whose source is kwhotel, and only on the client details
            // page. The payload is read as a JSON object whose Symbol, ReservationsID and Group
            // values replace the post code, street and city texts set above.
            if (chObject.getSource() == PushableAbstractBean.Source.kwhotel && activity.getTmClientDetailsFragment() != null &&  title != null && title.equals(activity.getTmClientDetailsFragment().getPageName(activity))) {

                // Any exception, such as a payload that is not JSON or a missing key, is logged
                // and skipped. Keys read before the failing one keep their new text; for example,
                // with Symbol present but ReservationsID missing, only the post code changes.
                try {
                    JSONObject jsonObject = new JSONObject(chObject.getPayload());
                    holder.textClientPostCode.setText(jsonObject.getString("Symbol"));
                    holder.textClientStreet.setText(String.format(Locale.getDefault(), "%s %s", activity.getString(R.string.clients_data_reservation_hint), jsonObject.getString("ReservationsID")));
                    holder.textClientCity.setText(String.format(Locale.getDefault(), "%s %s", activity.getString(R.string.clients_data_group_hint), jsonObject.getString("Group")));
                } catch (Exception exception) {

                    Log.e(ClientDetailsFragment.class.getSimpleName(), exception.toString(), exception);
                }
            }

            // Edit and remove are shown only for clients whose location equals the adapter's
            // location. When currentLocation is null, the buttons keep whatever visibility the
            // recycled row last had.
            if (currentLocation!=null) {
                holder.buttonRemove.setVisibility(currentLocation.equals(chObject.getLocation()) ? View.VISIBLE : View.GONE);
                holder.buttonEdit.setVisibility(currentLocation.equals(chObject.getLocation()) ? View.VISIBLE : View.GONE);
            }
            // With readOnly set, both buttons are disabled on every bind; otherwise their enabled
            // state is not changed here.
            if (readOnly){
                holder.buttonEdit.setEnabled(false);
                holder.buttonRemove.setEnabled(false);
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Returning true for every child lets child rows take part in the list's child click
        // handling.
        return true;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Returns 0 when the group name at this position is null or has no entry in the map. For
        // example, with groupNames ["A"] and no "A" key, group 0 counts 0 children.
        int count = 0;
        Object object = groupNames.get(groupPosition);
        if (object == null) {

            return 0;
        }

        String group = (String) object;
        ArrayList<Client> chList = childrenByGroup.get(group);
        if (chList != null) {

            count = chList.size();
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return groupNames.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        // Groups come only from groupNames, so map entries whose key is not in that list are never
        // shown.
        return groupNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {

        // Group ids are plain positions, matching the position-based child ids.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        String header = (String) getGroup(groupPosition);

        HeaderViewHolder holder = null;
        if (convertView == null) {

            // A header row looks up its label once when inflated and keeps it in the tag, so
            // recycled headers skip findViewById.
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.cell_tm_clients_group, parent,false);
            holder.label = (TextView)convertView.findViewById(R.id.label);
            convertView.setTag(holder);

        } else {
            holder = (HeaderViewHolder)convertView.getTag();
        }

        holder.label.setText(header);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {

        // Ids are positions rather than client identities, so they cannot follow an item when the
        // data changes; this method reports them as unstable.
        return false;
    }

    // ======================================================= //
    // == Inner classes
    // ======================================================= //

    /**
     * class describes view holder of client item
     */
    public class ViewHolder {

        // labels
        @BindView(R.id.client_name_item) TextView textClientName;
        /**
         * Each annotated field is filled by ButterKnife from the row view passed to the
         * constructor, using the id in its annotation.
         */
        @BindView(R.id.client_street_item) TextView textClientStreet;
        @BindView(R.id.client_post_code_item) TextView textClientPostCode;
        @BindView(R.id.client_city_item) TextView textClientCity;
        @BindView(R.id.client_nip_item) TextView textClientNip;
        @BindView(R.id.client_phone_item) TextView textClientPhone;

        // image view
        @BindView(R.id.image_item_client) ImageView imageClient;
        @BindView(R.id.image_item_recipient) ImageView imageRecipient;
        @BindView(R.id.image_item_invoice) ImageView imageInvoice;
        @BindView(R.id.image_item_catering) ImageView imageCatering;
        @BindView(R.id.image_item_preorder) ImageView imagePreorder;
        @BindView(R.id.image_item_takeout) ImageView imageTakeout;

        // face item view
        @BindView(R.id.client_face_item) View viewFaceItemParent;

        // back item view
        @BindView(R.id.client_back_item) View viewBackItemParent;

        // buttons
        @BindView(R.id.button_client_edit) ImageButton buttonEdit;
        @BindView(R.id.button_client_remove) ImageButton buttonRemove;

        /**
         * client object
         */
        public Client client;

        // ======================================================= //
        // == Constructor methods
        // ======================================================= //

        /**
         * constructor
         * @param view - view of client item
         * @param client - client value
         */
        public ViewHolder(View view, Client client) {

            // ButterKnife.bind fills every @BindView field and attaches the @OnClick handlers, so
            // it must run before any field of this holder is used.
            ButterKnife.bind(this, view);
            this.client = client;
        }

        /**
         * defines current client value
         * @param client - current client value
         */
        public void setClient(Client client) {

            // Called by getChildView on every reuse of the row; the value may be null when the
            // group has no client list.
            this.client = client;
        }

        // ======================================================= //
        // == Event methods
        // ======================================================= //

        /**
         * define click behaviour of edit button
         */
        @OnClick(R.id.button_client_edit)
        public void onEditClick() {

            // Passes the client currently bound to this row; the adapter's listener must be
            // non-null by the time a button can be tapped, or this call throws
            // NullPointerException.
            getListener(TMClientListAdapter.this).editClient(client);
        }

        /**
         * define click behaviour of remove button
         */
        @OnClick(R.id.button_client_remove)
        public void onRemoveClick() {

            // Removes through the same listener as editing, with the same non-null requirement and
            // the same row client.
            getListener(TMClientListAdapter.this).removeClient(client);
        }
    }

    /**
     * class describes view holder of client list header
     */
    public class HeaderViewHolder {

        // TextView label
        public TextView label;
    }

    // ======================================================= //
    // == Getters
    // ======================================================= //

    /**
     * getter of listener field
     * @return - client list listener value
     */
    public static OnTMClientsListListener getListener(TMClientListAdapter adapter) {

        // Static, and takes the adapter explicitly; the inner ViewHolder passes its enclosing
        // adapter instance.
        return adapter.listener;
    }
}
