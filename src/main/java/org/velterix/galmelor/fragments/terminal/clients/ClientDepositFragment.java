/*
 * Shows the invoice details and deposit list of the client picked in a ClientsPopupActivity. The
 * activity is captured on attach. The view is bound through ButterKnife when created and shown in
 * its empty state. The fragment registers itself with the activity once its view exists and passes
 * null on view destruction, so registration brackets the view's lifetime.
 */
package org.velterix.galmelor.fragments.terminal.clients;

import android.app.Activity;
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

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.utils.ClientDeposit;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ClientsPopupActivity;
import org.velterix.galmelor.adapters.ClientDepositsAdapter;
import org.velterix.galmelor.fragments.BistroFragment;

public class ClientDepositFragment extends BistroFragment implements Constants {

    @BindView(R.id.layout) LinearLayout layout;
    @BindView(R.id.client_name_invoice) TextView textInvoiceName;
    @BindView(R.id.client_nip_invoice) TextView textInvoiceNip;
    @BindView(R.id.client_adress_invoice) TextView textInvoiceAddress;
    @BindView(R.id.clients_remove_client) Button removeClientButton;
    @BindView(R.id.client_container) LinearLayout clientContainer;
    @BindView(R.id.deposit_list) TableLayout list;

    public ClientsPopupActivity clientsPopupActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException under any other host activity; onCreateView relies on
        // this field already being set.
        clientsPopupActivity = (ClientsPopupActivity) activity;
    }

    /**
     * A null client hides the details layout and resets the name; otherwise each missing value
     * falls back to the empty-data string.
     */
    public void onClientSelected(Client client) {
        if (client != null) {
            layout.setVisibility(View.VISIBLE);

            textInvoiceName.setText(!client.hasName() ? getString(R.string.clients_data_empty) : client.getName());
            textInvoiceNip.setText(!client.hasNip() ? getString(R.string.clients_data_empty) : client.getNip());

            // Address parts are joined, each followed by a space: a street S and a city C with no
            // postal code give "S C ".
            if (client.hasStreet() || client.hasPostalCode() || client.hasCity()) {
                textInvoiceAddress.setText(String.format("%s%s%s",
                        !client.hasFullStreet() ? "" : client.getFullStreet() + " ",
                        !client.hasPostalCode() ? "" : client.getPostCode() + " ",
                        !client.hasCity() ? "" : client.getCity() + " "));
            } else {
                textInvoiceAddress.setText(getString(R.string.clients_data_empty));
            }
            // The table is cleared first, so choosing another client replaces the rows instead of
            // appending to them; a null deposit list leaves the table empty.
            list.removeAllViews();
            if (client.getDeposits() != null)
            {

                // Each deposit adds a row and then a separator, so three deposits give six table
                // children.
                ClientDepositsAdapter depositsAdapter = new ClientDepositsAdapter(clientsPopupActivity);
                for(ClientDeposit deposit : client.getDeposits())
                {
                    list.addView(depositsAdapter.getView(deposit));
                    list.addView(depositsAdapter.getSeparator());
                }

            }
        } else {
            layout.setVisibility(View.GONE);
            textInvoiceName.setText(getString(R.string.clients_data_empty));
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_clients_tab_deposit, container, false);
        // The instance survives configuration changes, and onAttach then reassigns
        // clientsPopupActivity to the new activity.
        setRetainInstance(true);
        // Fields must be bound before the onClientSelected call below, which writes to layout and
        // textInvoiceName.
        ButterKnife.bind(this, view);

        // Clicks on remove-client are handled by the activity's shared listener, not by this
        // fragment.
        view.findViewById(R.id.clients_remove_client).setOnClickListener(clientsPopupActivity.getOnClickListener());

        // The fragment starts in the hidden, empty state until a client is chosen.
        onClientSelected(null);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hands the activity null in place of this fragment once its views are gone, mirroring the
        // registration in onViewCreated.
        clientsPopupActivity.setClientDepositFragment(null);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clientsPopupActivity.setClientDepositFragment(this);
    }
}
