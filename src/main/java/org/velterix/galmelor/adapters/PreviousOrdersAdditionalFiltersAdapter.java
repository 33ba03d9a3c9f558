package org.velterix.galmelor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;

import java.util.List;

import org.velterix.galmelor.R;

/**
 * <p>
 * Previous orders additional filters adapter
 * </p>
 *
 */
public class PreviousOrdersAdditionalFiltersAdapter extends ArrayAdapter<String> implements Constants {

    /**
     * <p>
     * Listener interface
     * </p>
     *
     */
    public interface OnPreviousOrdersAdditionalFiltersAdapterListener {

        /**
         * <p>
         * Get id of current selected additional main filter
         * </p>
         *
         * @return id of current selected additional main filter
         */
        int getAdditionalMainFilter();
    }

    /**
     * <p>
     * Constructor
     * </p>
     *
     * @param context              Context reference
     * @param previousOrdersFilter Objects to be included in listing
     */
    public PreviousOrdersAdditionalFiltersAdapter(final Context context, final List<String> previousOrdersFilter) {
        super(context, R.layout.cell_main_filter, previousOrdersFilter);
    }

    /**
     * <p>
     * Get listener reference
     * </p>
     *
     * @return listener reference
     */
    public final OnPreviousOrdersAdditionalFiltersAdapterListener getListener() {
        // The hosting Context must implement this interface; any other Context fails here with a
        // ClassCastException on the first bound row.
        return ((OnPreviousOrdersAdditionalFiltersAdapterListener) getContext());
    }

    @Override
    public View getView(final int position, final View inView, final ViewGroup parent) {
        final String filter = getItem(position);
        View view = inView;
        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // No parent is passed, so layout parameters from the cell's root are not applied.
            view = inflater.inflate(R.layout.cell_main_filter, null, true);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A null item still returns the inflated or recycled row, so a recycled row keeps the text
        // and selection state it last showed.
        if (null == filter) {
            return view;
        }
        viewHolder.titleLabel.setText(filter);

        // The listener's value is compared with the row position, so it must be a zero-based index
        // into this list and not some other identifier.
        if (position == getListener().getAdditionalMainFilter()) {
            viewHolder.cellBody.setSelected(true);
            viewHolder.iconView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cellBody.setSelected(false);
            // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned whether or
            // not the row is selected.
            viewHolder.iconView.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * <p>
     * View holder for menu item
     * </p>
     *
     */
    public class ViewHolder {

        @BindView(R.id.cell_body)
        LinearLayout cellBody;

        @BindView(R.id.icon_view)
        ImageView iconView;

        @BindView(R.id.title_label)
        TextView titleLabel;

        /**
         * <p>
         * Constructor
         * </p>
         *
         * @param view item main view
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
