/*
 * Shows the main filter names as a list of cells and marks the one cell whose position equals the
 * index the hosting context reports as selected. Each getView call reuses or inflates a cell,
 * caches its child views in a ViewHolder kept as the view's tag, sets the title, then sets the
 * selection and icon visibility.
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
import org.velterix.galmelor.interfaces.OnMainFiltersAdapterListener;

/**
 * Adapter of the list of main filters.
 * The View displays its own layout created for this adapter.
 * The icon is visible only in the selected cell.
 */

public class TablesMainFiltersAdapter extends ArrayAdapter<String> implements Constants {
    public TablesMainFiltersAdapter(Context context, List<String> items) {
        super(context, R.layout.cell_main_filter, items);
    }

    /**
     * The adapter's context must implement OnMainFiltersAdapterListener; any other context makes
     * this cast throw ClassCastException when a row is drawn.
     */
    private OnMainFiltersAdapterListener getFilterListener() {
        return (OnMainFiltersAdapterListener) getContext();
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
        String symbolFilter = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // With a null root the attach flag has no effect, and the inflated cell itself is
            // returned.
            convertView = inflater.inflate(R.layout.cell_main_filter, null, true);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null item returns the row before its title or selection state are set.
        if (symbolFilter == null) {
            return convertView;
        } else {
            viewHolder.titleLabel.setText(symbolFilter);
        }

        // The selected index is queried on every call; if it returns 2, only row 2 gets a selected
        // body and a visible icon, while INVISIBLE on the other rows keeps their icon space.
        if (position == getFilterListener().getSelectedMainFilter()) {
            viewHolder.cellBody.setSelected(true);
            viewHolder.iconView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cellBody.setSelected(false);
            viewHolder.iconView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public class ViewHolder {
        @BindView(R.id.icon_view)
        ImageView iconView;

        @BindView(R.id.title_label)
        TextView titleLabel;

        @BindView(R.id.cell_body)
        LinearLayout cellBody;

        public ViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }
    }
}
