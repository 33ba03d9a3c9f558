package org.velterix.galmelor.adapters.vanseller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.DriverSchedule;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.vanseller.VanSellerClientListFragment;

/**
 * The van seller's clients: the day's driver schedules, or (clientsWithoutSchedules) one schedule
 * per client found by the search. A tap opens the client's details.
 */
public class VanSellerClientRecyclerAdapter extends RecyclerView.Adapter<VanSellerClientRecyclerAdapter.ClientHolder> {

    private final VanSellerClientListFragment fragment;
    private final boolean clientsWithoutSchedules;
    private List<DriverSchedule> driverSchedules = new ArrayList<>();

    public VanSellerClientRecyclerAdapter(VanSellerClientListFragment fragment, boolean clientsWithoutSchedules) {
        this.fragment = fragment;
        this.clientsWithoutSchedules = clientsWithoutSchedules;
    }

    public void setDriverSchedules(List<DriverSchedule> driverSchedules) {
        this.driverSchedules = driverSchedules;
    }

    @Override
    public int getItemCount() {
        return driverSchedules.size();
    }

    @Override
    public ClientHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(fragment.getBistroActivity()).inflate(R.layout.cell_van_seller_client, parent, false);
        return new ClientHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ClientHolder holder, int position) {
        DriverSchedule schedule = driverSchedules.get(position);
        Client client = schedule.getClient();
        // the schedule list numbers the day's stops; the client search has no order
        holder.positionLabel.setVisibility(clientsWithoutSchedules ? View.GONE : View.VISIBLE);
        holder.positionLabel.setText(String.valueOf(position + 1));
        holder.nameLabel.setText(client != null && client.getName() != null ? client.getName() : "");
        holder.addressLabel.setText(client != null ? joinAddress(client) : "");
        holder.itemView.setOnClickListener(v -> fragment.getBistroActivity().injectVanSellerDetailsFragment(schedule, false));
    }

    private static String joinAddress(Client client) {
        StringBuilder builder = new StringBuilder();
        if (client.getStreet() != null) {
            builder.append(client.getStreet());
        }
        if (client.getCity() != null) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(client.getCity());
        }
        return builder.toString();
    }

    public static class ClientHolder extends RecyclerView.ViewHolder {
        public final TextView positionLabel;
        public final TextView nameLabel;
        public final TextView addressLabel;

        ClientHolder(View view) {
            super(view);
            positionLabel = view.findViewById(R.id.position_label);
            nameLabel = view.findViewById(R.id.name_label);
            addressLabel = view.findViewById(R.id.address_label);
        }
    }
}
