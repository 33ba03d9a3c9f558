/*
 * Feeds a spinner of guest counts and shows each Integer through the guest_count string resource.
 * The closed spinner and the drop-down rows use separate layouts. getView colors its label with
 * the e-menu main color. getDropDownView reuses rows through a ViewHolder kept in the view's tag.
 */
package org.velterix.galmelor.adapters.emenu;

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
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;

public class EmenuGuestSpinnerAdapter extends ArrayAdapter<Integer> implements Constants {
    public BistroActivity activity;

    public EmenuGuestSpinnerAdapter(BistroActivity activity, List<Integer> list) {
        super(activity, R.layout.spinner_emenu, list);
        this.activity = activity;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) { // if it's not recycled, initialize some attributes
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, the third argument has no effect, and the layout params of the
            // root in the layout file are not applied.
            convertView = inflater.inflate(R.layout.spinner_emenu, null, true);
            TextView label = convertView.findViewById(android.R.id.text1);
            Integer guestCount = getItem(position);
            // The count is a format argument of guest_count; for an item of 4, the resource's
            // placeholder receives 4.
            label.setText(getContext().getString(R.string.guest_count, guestCount));
            label.setTextColor(PBLEmenuDisplayUtils.getMainColor(activity));
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

        Integer guestCount = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_emenu_dropdown_item, null, true);
            viewHolder = new ViewHolder(convertView);
            // The holder is stored in the tag, so a recycled convertView returns its already-bound
            // label without another lookup.
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.label.setText(getContext().getString(R.string.guest_count, guestCount));
        return convertView;

    }

    public class ViewHolder {
        @BindView(android.R.id.text1)
        TextView label;

        public ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

}
