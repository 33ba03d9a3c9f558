package org.velterix.galmelor.adapters;

import android.app.Activity;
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
import com.galmelor.poslib.db.beans.Preferences;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;

/**
 * <p>
 * Secondary filters adapter for items list in {@link BistroActivity}
 * </p>
 *
 */
public class SecondaryFiltersAdapter extends ArrayAdapter<String> implements Constants {

    /**
     * <p>
     * Listener interface
     * </p>
     *
     */
    public interface OnFiltersAdapterListener {

        /**
         * <p>
         * Get id of current selected secondary filter
         * </p>
         *
         * @return id of current selected secondary filter
         */
        int getSelectedSecondaryFilter();

        /**
         * <p>
         * Get icon resource id by secondary filter id
         * </p>
         *
         * @param filterId filter id
         * @return icon resource id
         */
        int getSecondaryFilterIconResId(int filterId);
    }

    public boolean isTm;

    /**
     * <p>
     * Constructor
     * </p>
     *
     * @param context        Context reference
     * @param secondaryName  list of secondary filter names
     */
    public SecondaryFiltersAdapter(final BistroActivity context, final List<String> secondaryName) {
        super(context, R.layout.cell_filter, secondaryName);

        // The returned preferences are not used; only the call's own effects, if any, remain.
        Preferences.getPreferences();
        // The mode is read once here, so this adapter keeps the layout choice even if the
        // activity's mode changes later.
        this.isTm = context.isTm();
    }

    /**
     * <p>
     * Get listener reference
     * </p>
     *
     * @return listener reference
     */
    public final OnFiltersAdapterListener getListener() {
        // The BistroActivity passed in must implement OnFiltersAdapterListener, or drawing a row
        // throws ClassCastException.
        return ((OnFiltersAdapterListener) getContext());
    }

    @Override
    public View getView(final int position, final View inView, @NonNull final ViewGroup parent) {
        final String menu = getItem(position);
        View view = inView;
        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            if (isTm) {
                // The inflated layout depends on isTm, which is fixed per adapter, so recycled
                // rows always match the holder.
                view = inflater.inflate(R.layout.cell_tm_filter, null, true);
            } else {
                view = inflater.inflate(R.layout.cell_filter, null, true);
            }
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if (null == menu) {
            return view;
        }
        viewHolder.titleLabel.setText(menu);
        // Icons are set only outside TM mode; TM rows keep whatever image their layout defines.
        if (!isTm) {
            viewHolder.iconView.setImageResource(getListener().getSecondaryFilterIconResId(position));
        }

        // Selection is compared by row position, so the listener must return a zero-based index.
        if (position == getListener().getSelectedSecondaryFilter()) {
            viewHolder.cellBody.setSelected(true);
            viewHolder.iconView.setSelected(true);
        } else {
            viewHolder.cellBody.setSelected(false);
            viewHolder.iconView.setSelected(false);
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
