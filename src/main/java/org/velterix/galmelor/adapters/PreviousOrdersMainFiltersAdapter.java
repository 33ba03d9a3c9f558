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
 * Previous orders main filters adapter
 * </p>
 *
 */
public class PreviousOrdersMainFiltersAdapter extends ArrayAdapter<String> implements Constants {

    /**
     * <p>
     * Listener interface
     * </p>
     *
     */
    public interface OnPreviousOrdersMainFiltersAdapterListener {

        /**
         * <p>
         * Get id of current selected main filter
         * </p>
         *
         * @return id of current selected main filter
         */
        int getSelectedMainFilter();
    }

    /**
     * <p>
     * Constructor
     * </p>
     *
     * @param context              Context reference
     * @param previousOrdersFilter Objects to be included in listing
     */
    public PreviousOrdersMainFiltersAdapter(final Context context, final List<String> previousOrdersFilter) {
        super(context, R.layout.cell_main_filter, previousOrdersFilter);
    }

    /**
     * <p>
     * Get listener reference
     * </p>
     *
     * @return listener reference
     */
    public final OnPreviousOrdersMainFiltersAdapterListener getListener() {
        // The hosting Context must implement this listener; a Context without it throws a
        // ClassCastException when a row is drawn.
        return ((OnPreviousOrdersMainFiltersAdapterListener) getContext());
    }

    @Override
    public View getView(final int position, final View inView, final ViewGroup parent) {
        final String filter = getItem(position);
        View view = inView;
        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.cell_main_filter, null, true);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A null item returns the row unchanged, so a recycled row keeps its previous title and
        // selection.
        if (null == filter) {
            return view;
        }
        viewHolder.titleLabel.setText(filter);

        // The selected filter must be a zero-based row position for this comparison to highlight
        // the right row.
        if (position == getListener().getSelectedMainFilter()) {
            viewHolder.cellBody.setSelected(true);
            viewHolder.iconView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cellBody.setSelected(false);
            // INVISIBLE keeps the icon's space, so unselected titles stay aligned with the
            // selected one.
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
