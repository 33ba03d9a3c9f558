/*
 * Adapts client groups to a filter spinner, where a null entry in the list stands for the "all"
 * choice. Both the closed view and the drop-down rows inflate the same layoutResId. They share one
 * ViewHolder kept in the view tag, so a recycled view skips the lookup.
 */
package org.velterix.galmelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.ClientGroup;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;

public class ClientFilterGroupSpinnerAdapter extends ArrayAdapter<ClientGroup> implements Constants {
    
    public int layoutResId;
    
    public ClientFilterGroupSpinnerAdapter(BistroActivity activity, List<ClientGroup> list) {
        // The resource given to ArrayAdapter is not what the overridden views below inflate; they
        // use layoutResId instead.
        super(activity, R.layout.spinner_tm_item_left, list);
        layoutResId = R.layout.spinner_tm_printer_details_item;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

        ClientGroup item = getItem(position);
        View result;
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root the inflated view comes back unattached, so the attach flag has no
            // effect and the spinner adds the view itself.
            result = inflater.inflate(layoutResId, null, true);
            holder = new ViewHolder(result);
            result.setTag(holder);
        } else {
            result = convertView;
            // A recycled view carries the ViewHolder that was set when it was first inflated.
            holder = (ViewHolder) result.getTag();
        }

        // A null group shows the localized all-filter text instead of a name.
        if (item == null) {
            holder.label.setText(R.string.tables_filters_all);
            return result;
        }

        holder.label.setText(item.getName());
        return result;
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {

        ClientGroup item = getItem(position);
        View result;
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            result = inflater.inflate(layoutResId, null, true);
            holder = new ViewHolder(result);
            result.setTag(holder);
        } else {
            result = convertView;
            holder = (ViewHolder) result.getTag();
        }

        // Same null handling as the drop-down, so a selected "all" entry also reads that way in
        // the closed spinner.
        if (item == null) {
            holder.label.setText(R.string.tables_filters_all);
            return result;
        }

        holder.label.setText(item.getName());
        return result;
    }

    public class ViewHolder {

        @BindView(android.R.id.text1)
        TextView label;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
}
