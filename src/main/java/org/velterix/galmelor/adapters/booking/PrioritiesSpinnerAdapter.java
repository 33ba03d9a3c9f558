/*
 * Shows Priority values in a spinner, labelled by each priority's localized name for the adapter's
 * context. Drop-down rows reuse a ButterKnife holder kept in the view tag. The closed spinner view
 * uses a simpler layout and looks up its label on every call. A null item leaves the row's
 * existing text in place on both paths.
 */
package org.velterix.galmelor.adapters.booking;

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
import com.galmelor.poslib.enums.Priority;

import java.util.List;

import org.velterix.galmelor.R;

public class PrioritiesSpinnerAdapter extends ArrayAdapter<Priority> implements Constants {
    /**
     * Drop-down rows use spinner_item_booking, the same layout given to the superclass here.
     */
    public PrioritiesSpinnerAdapter(final Context context, final List<Priority> priority) {
        super(context, R.layout.spinner_item_booking, priority);
    }

    @Override
    public View getDropDownView(final int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        final Priority priority = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, the inflated row is returned unattached and the attach flag has no
            // effect.
            convertView = inflater.inflate(R.layout.spinner_item_booking, null, true);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Returns before touching the label, so a null item keeps the recycled row's old text.
        if (priority == null)
            return convertView;

        // The name is localized with the adapter's context on every bind.
        holder.label.setText(priority.getLocalizedName(getContext()));

        return convertView;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The closed spinner uses its own layout, distinct from the drop-down rows.
            convertView = inflater.inflate(R.layout.spinner_simple_view, null, true);
        }

        Priority priority = getItem(position);
        // The label is looked up directly each time; no holder is stored for this layout.
        if (priority != null) {
            final TextView label = (TextView) convertView.findViewById(R.id.name_label);
            label.setText(priority.getLocalizedName(getContext()));
        }
        return convertView;
    }

    public class ViewHolder {
        @BindView(R.id.name_label)
        TextView label;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
