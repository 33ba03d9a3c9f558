/*
 * Adapts client groups to a spinner that uses one layout, itemLayoutId, for both the closed view
 * and the drop-down rows. The ViewHolder is stored as the view's tag, so recycled views skip the
 * lookup. The closed view can be given a translucent background, which is chosen once in the
 * constructor.
 */
package org.velterix.galmelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.ClientGroup;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;

public class ClientGroupSpinnerAdapter extends ArrayAdapter<ClientGroup> implements Constants {

    /**
     * Public and non-final, so a caller can change the layout before views are created; views that
     * are already inflated keep the old one when recycled.
     */
    public int itemLayoutId = R.layout.spinner_tm_settings_dropdown_item_left;

    public boolean translucentBackground;

    public ClientGroupSpinnerAdapter(BistroActivity activity, List<ClientGroup> list, boolean translucentBackground) {
        // The layout passed to ArrayAdapter is not the one inflated, since both overrides inflate
        // itemLayoutId.
        super(activity, R.layout.spinner_tm_item_left, list);
        this.translucentBackground = translucentBackground;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ClientGroup item = getItem(position);

        View result;
        ViewHolder holder;
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            result = inflater.inflate(itemLayoutId, null, true);
            holder = new ViewHolder(result);
            result.setTag(holder);
        } else {
            result = convertView;
            holder = (ViewHolder) result.getTag();
        }

        // A null item returns the row with whatever text it had from inflation or recycling.
        if (item == null) {
            return result;
        }

        holder.label.setText(item.getName());
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClientGroup item = getItem(position);

        View result;
        ViewHolder holder;
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            result = inflater.inflate(itemLayoutId, null, true);
            holder = new ViewHolder(result);
            result.setTag(holder);
        } else {
            result = convertView;
            holder = (ViewHolder) result.getTag();
        }

        // Only the closed view gets this background, and drop-down rows keep the layout's own.
        // When the flag is false no background is set, so the layout's default stays.
        if (translucentBackground) {
            result.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.translucent));
        }

        if (item == null) {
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
