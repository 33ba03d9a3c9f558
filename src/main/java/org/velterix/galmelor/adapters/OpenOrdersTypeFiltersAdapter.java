/*
 * Lists order-type filter titles, one cell per string, and marks cells selected as the hosting
 * context reports. The context acts as the listener: for each position, getView asks it for the
 * icon, whether the primary or a secondary filter there is selected, and how many order-type
 * filters exist. Cell views are reused through a ViewHolder stored in the view's tag.
 */
package org.velterix.galmelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;

import java.util.List;

import org.velterix.galmelor.R;

public class OpenOrdersTypeFiltersAdapter extends ArrayAdapter<String> implements Constants {

    /**
     * Per-position queries the adapter makes; the context passed to the constructor must implement
     * them.
     */
    public interface OnOrderTypeFiltersAdapterListener {
        int getSizeOfOrderTypeFilter();

        int getOrderTypeFilterIconResId(int position);

        boolean isSelectedOrderTypeFilter(int position);

        boolean isSelectedSecondaryFilterWithOrderType(int position);
    }

    public OpenOrdersTypeFiltersAdapter(Context context, List<String> items) {
        super(context, R.layout.cell_filter, items);
    }

    public final OnOrderTypeFiltersAdapterListener getListener() {
        // The context is cast on each call, so a context without this interface fails with
        // ClassCastException when getView reaches a call.
        return (OnOrderTypeFiltersAdapterListener) getContext();
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        String item = getItem(position);
        ViewHolder viewHolder;
        // A new cell stores its ViewHolder as the tag and a reused cell reads it back, so any view
        // passed in must come from this adapter.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.cell_filter, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A null title returns the cell unchanged, so a reused cell keeps whatever it last showed.
        if (item == null) return view;

        viewHolder.titleLabel.setText(item);
        viewHolder.iconView.setImageResource(getListener().getOrderTypeFilterIconResId(position));

        // A cell counts as selected when either the order-type filter or a secondary filter tied
        // to it is selected at this position.
        if (getListener().isSelectedOrderTypeFilter(position) || getListener().isSelectedSecondaryFilterWithOrderType(position)) {
            viewHolder.cellBody.setSelected(true);
        } else {
            viewHolder.cellBody.setSelected(false);
        }
        // Only the last order-type filter gets the group selector, e.g. with 4 filters position 3;
        // every other position gets the secondary selector.
        if (position == getListener().getSizeOfOrderTypeFilter() - 1) {
            view.setBackgroundResource(R.drawable.filter_group_list_selector);
        } else {
            view.setBackgroundResource(R.drawable.filter_secondary_list_selector);
        }

        return view;
    }

    /**
     * Holds the three cell views that ButterKnife binds when the holder is created.
     */
    public class ViewHolder {

        @BindView(R.id.icon_view) ImageView iconView;
        @BindView(R.id.title_label) TextView titleLabel;
        @BindView(R.id.cell_body) LinearLayout cellBody;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
