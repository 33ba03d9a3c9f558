/*
 * Supplies the rows of a booking client dropdown and narrows them as the user types. The
 * constructor and setClients keep a separate copy of the full client list. The filter searches
 * that copy by name or email, and publishResults replaces the adapter's displayed items with the
 * matches. getView inflates or reuses a row and shows the client's name through a ViewHolder
 * stored as the view's tag.
 */
package org.velterix.galmelor.adapters.booking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Client;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.R;

public class ClientsAdapter extends ArrayAdapter<Client> implements Constants {

    public List clients;

    public ClientsAdapter(Context context, List<Client> clients) {
        super(context, R.layout.spinner_item_booking, clients);

        // Copied so that clearing the displayed items in publishResults does not also empty the
        // list that filtering reads from.
        this.clients = new ArrayList<>(clients);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return filter;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View _view = convertView;
        ViewHolder _holder;
        Client _client = getItem(position);

        if (_view == null) {
            _view = LayoutInflater.from(getContext()).inflate(R.layout.spinner_item_booking, null, true);

            _holder = new ViewHolder(_view);

            _view.setTag(_holder);
        } else {
            _holder = (ViewHolder) _view.getTag();
        }

        if (_client == null) {
            return _view;
        }

        _holder.nameLabel.setText(_client.getName());

        return _view;
    }

    /**
     * Only replaces the list the filter searches; the shown rows change when the next filter
     * result is published.
     */
    public void setClients(List<Client> clients) {
        this.clients = new ArrayList<>(clients);
    }

    public Filter filter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // Gives the client's name as the text for a chosen result.
            return ((Client) resultValue).getName();
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults _filterResults;

            // Matching is a case-insensitive substring test on the name first, then the email, and
            // a client is added once even if both match; e.g. "AN" matches a client named
            // "Joanna".
            if (constraint != null) {
                String _constraint = constraint.toString().toLowerCase();
                List<Client> _clients = new ArrayList<>();

                for (Client _client : (List<Client>) ClientsAdapter.this.clients) {
                    if (_client.getName() != null && _client.getName().toLowerCase().contains(_constraint)) {
                        _clients.add(_client);
                    } else if (_client.getEmail() != null && _client.getEmail().toLowerCase().contains(_constraint)) {
                        _clients.add(_client);
                    }
                }

                _filterResults = new FilterResults();
                _filterResults.values = _clients;
                _filterResults.count = _clients.size();

                return _filterResults;
            }

            // A null constraint yields results with count 0, which publishResults ignores.
            return new FilterResults();
        }

        @SuppressWarnings(UNCHECKED)
        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<Client> _array = (ArrayList<Client>) results.values;

            // With no matches, the items shown before are left in place rather than cleared.
            if (results.count > 0) {
                ClientsAdapter.this.clear();
                ClientsAdapter.this.addAll(_array);

                notifyDataSetChanged();
            }
        }
    };

    public class ViewHolder {
        @BindView(R.id.name_label) TextView nameLabel;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
