/*
 * Lists item sets in a dialog, one row per set, and passes a tapped set back to the dialog
 * fragment through addItemSet. Each row's label is prefixed with the fragment's maximum quantity
 * for that set, unless that quantity is exactly 1. The activity's isTm flag, read when a row is
 * first inflated, picks the row layout. The list is held raw and each element is cast to ItemSet
 * when it is read.
 */
package org.velterix.galmelor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.ItemSet;

import java.text.DecimalFormat;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.fragments.dialogs.RecommendedItemSetDialogFragment;

/**
 * <p>
 * Adapter for recommended item sets in dialog fragment
 * </p>
 *
 */
@SuppressWarnings("rawtypes")
public class RecommendedItemSetAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    /**
     * Held as the caller's list and read by position; getItem casts each element, so a non-ItemSet
     * element throws ClassCastException there.
     */
    public final List items;
    public final BistroActivity activity;
    public final RecommendedItemSetDialogFragment dialogFragment;

    /**
     * <p>
     * Constructor
     * </p>
     *
     * @param activity       Activity
     * @param items          to show
     * @param dialogFragment listener for item selection, i.e. {@link RecommendedItemSetDialogFragment}
     */
    public RecommendedItemSetAdapter(final BistroActivity activity, final List<ItemSet> items, final RecommendedItemSetDialogFragment dialogFragment) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
        this.dialogFragment = dialogFragment;
    }

    /**
     * Only the item set reaches the fragment; the tapped view is passed in but not used.
     */
    public final void onItemSetSelected(final ItemSet itemSet, final View childView) {
        dialogFragment.addItemSet(itemSet);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemSet getItem(final int position) {
        return (ItemSet) items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, final View inView, final ViewGroup parent) {
        final ItemSet itemSet = getItem(position);
        View view = inView;
        ChildViewHolder childViewHolder;
        if (view == null) {
            // The layout is picked only when a new row is inflated; a recycled row keeps the
            // layout it was first built with.
            final int layoutId = activity.isTm() ? R.layout.cell_tm_points : R.layout.cell_recommendation_child;
            view = inflater.inflate(layoutId, null, true);
            childViewHolder = new ChildViewHolder(view);
            view.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) view.getTag();
        }
        // For a null set the row is returned untouched, so a recycled row keeps its earlier label
        // and click listener.
        if (null == itemSet) {
            return view;
        }
        final double maxQuantity = dialogFragment.getMaxQuantity(itemSet);
        // Exact comparison with 1.0. Otherwise the pattern keeps at most two decimals and drops
        // trailing zeros: 3.0 gives "3x Name", 2.5 gives "2.5x Name" and 1.333 gives "1.33x Name".
        if (maxQuantity == 1) {
            childViewHolder.nameLabel.setText(itemSet.getName());
        } else {
            childViewHolder.nameLabel.setText(String.format("%sx %s", new DecimalFormat("#.##").format(maxQuantity), itemSet.getName()));
        }
        // Set on every bind so that a recycled row reports the set it now shows, not the one it
        // showed before.
        view.setOnClickListener(v -> onItemSetSelected(itemSet, v));
        return view;
    }

    /**
     * <p>
     * View holder for item set
     * </p>
     *
     */
    public class ChildViewHolder {

        @BindView(R.id.body)
        LinearLayout bodyLayout;

        @BindView(R.id.name_label)
        TextView nameLabel;

        @BindView(R.id.divider_view)
        View dividerView;

        /**
         * <p>
         * Constructor
         * </p>
         *
         * @param view item main view
         */
        public ChildViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
