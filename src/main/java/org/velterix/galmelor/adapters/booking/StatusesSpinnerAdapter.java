/*
 * Supplies reservation statuses to a spinner and labels each one with the status's localized name,
 * resolved against the adapter's context. Rows of the open list use the booking item layout and
 * cache their label in a holder kept as the view tag. The closed spinner inflates a simpler layout
 * and finds its label by id on every call. A null item leaves the view's existing text untouched.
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
import com.galmelor.poslib.enums.ReservationStatus;

import java.util.List;

import org.velterix.galmelor.R;

public class StatusesSpinnerAdapter extends ArrayAdapter<ReservationStatus> implements Constants {

    public StatusesSpinnerAdapter(Context context, List<ReservationStatus> statuses) {
        super(context, R.layout.spinner_item_booking, statuses);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        ReservationStatus status = getItem(position);
        if (convertView == null) {
            // Because the root is null, the inflated layout gets no layout parameters from the
            // parent, and the attach flag has no effect.
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spinner_item_booking, null, true);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // On a recycled row, this early return keeps the text that was last set for another
        // position.
        if (status == null) {
            return convertView;
        }
        holder.label.setText(status.getLocalizedName(getContext()));
        return convertView;
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spinner_simple_view, null, true);
        }
        ReservationStatus status = getItem(position);
        if (status != null) {
            // The label is looked up only when there is a status to show.
            TextView textView = convertView.findViewById(R.id.name_label);
            textView.setText(status.getLocalizedName(getContext()));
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
