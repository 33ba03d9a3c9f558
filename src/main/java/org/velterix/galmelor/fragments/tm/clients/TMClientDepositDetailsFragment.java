/*
 * Shows the invoice details and deposit list of the client currently selected in
 * TMClientsActivity, and lets the user remove or change that client. onCreateView inflates the
 * layout, binds the annotated fields through ButterKnife, then fills them through
 * refreshSelectedClient. refreshSelectedClient passes the activity's selected client to
 * onClientSelected. onClientSelected redraws the name, tax number, address and deposit table, or
 * shows an empty state for a null client. Several methods cast the hosting activity to
 * TMClientsActivity, so the fragment works only inside that activity.
 */
package org.velterix.galmelor.fragments.tm.clients;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.utils.ClientDeposit;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.tm.TMClientsActivity;
import org.velterix.galmelor.adapters.ClientDepositsAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.tm.TMMainPagerInterface;

public class TMClientDepositDetailsFragment extends BistroFragment implements TMMainPagerInterface {
    @BindView(R.id.deposit_list)
    TableLayout list;
    @BindView(R.id.layout)
    LinearLayout layout;
    @BindView(R.id.client_name_invoice)
    TextView textInvoiceName;
    @BindView(R.id.client_nip_invoice)
    TextView textInvoiceNip;
    @BindView(R.id.client_adress_invoice)
    TextView textInvoiceAddress;
    @BindView(R.id.client_container)
    LinearLayout clientContainer;
    @BindView(R.id.clients_remove_client)
    Button removeClientButton;
    @BindView(R.id.clients_change_client)
    Button clientsChangeButton;
    /**
     * Set in onCreateView; while it is null onClientSelected returns at once, since the bound
     * fields are not yet assigned.
     */
    public View rootView;

    @Override
    public String getPageName(Context context) {
        return context.getString(R.string.client_deposit);
    }

    @Override
    public void refreshPage(BistroActivity bitactivity) {
        // Throws ClassCastException if the page is refreshed with any activity other than
        // TMClientsActivity.
        TMClientsActivity context = (TMClientsActivity) bitactivity;
        context.getNavigationTitle().setText(getPageName(context));
    }

    public TMClientsActivity getTMActivity(){
        return (TMClientsActivity)getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false);
    }
    
    @OnClick(R.id.clients_change_client)
    public void onClientChangeClick() {
        TMClientListFragment fragment = new TMClientListFragment();
        // Opens the client list in the details container so a different client can be picked.
        getTMActivity().injectFragment(fragment, R.id.container_item_details, -1, -1, true, false);
    }

    @OnClick(R.id.clients_remove_client)
    public void onClientRemoveClick() {
        // Clears the selection in the activity, then empties the deposit table shown in this
        // fragment.
        getTMActivity().deselectClient();
        list.removeAllViews();
    }

    public void onClientSelected(Client client) {
        if(rootView == null){
            return;
        }
        if (client != null) {
            clientContainer.setVisibility(View.VISIBLE);
            removeClientButton.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            textInvoiceName.setText(!client.hasName() ? getString(R.string.clients_data_empty) : client.getName());
            textInvoiceNip.setText(!client.hasNip() ? getString(R.string.clients_data_empty) : client.getNip());
            // The placeholder appears only when street, postal code and city are all missing;
            // otherwise each present part is followed by one space, e.g. street "Main 5" and city
            // "Town" with no postal code give "Main 5 Town " with a trailing space.
            if (!client.hasStreet() && !client.hasPostalCode() && !client.hasCity()) {
                textInvoiceAddress.setText(getString(R.string.clients_data_empty));
            } else {
                String address = String.format("%s%s%s",
                        !client.hasFullStreet() ? "" : client.getFullStreet() + " ",
                        !client.hasPostalCode() ? "" : client.getPostCode() + " ",
                        !client.hasCity() ? "" : client.getCity() + " ");
                textInvoiceAddress.setText(address);
            }

            List<ClientDeposit> clientDepositList;

            // The table is emptied before refilling so repeated calls do not stack rows; with a
            // null deposit list it stays empty.
            list.removeAllViews();
            clientDepositList = client.getDeposits();
            if(clientDepositList!=null){
                ClientDepositsAdapter clientDepositsAdapter = new ClientDepositsAdapter(getTMActivity());
                // Each deposit adds two children, a row and a separator, so three deposits leave
                // six views in the table.
                for(ClientDeposit deposit: clientDepositList){
                    list.addView(clientDepositsAdapter.getView(deposit));
                    list.addView(clientDepositsAdapter.getSeparator());
                }
            }
            clientsChangeButton.setText(R.string.tm_clients_change);
        } else {
            // For no client only the name text is reset, the container and remove button are
            // hidden, and the change button is relabelled to offer adding a client.
            textInvoiceName.setText(getString(R.string.clients_data_empty));
            clientContainer.setVisibility(View.GONE);
            removeClientButton.setVisibility(View.GONE);
            clientsChangeButton.setText(R.string.tm_clients_add);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tm_client_deposit, container, false);
        // Binding must come before refreshSelectedClient because onClientSelected writes to the
        // bound views.
        ButterKnife.bind(this, rootView);
        refreshSelectedClient();
        return rootView;
    }

    public final void refreshSelectedClient() {
        onClientSelected(getTMActivity().getSelectedClient());
    }
}
