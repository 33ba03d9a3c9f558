/*
 * Shows the pizza choices as an expandable list with exactly one group and one child. The group
 * row displays the pizza_title string and toggles the list between expanded and collapsed when
 * clicked. The single child row contains an entire GridView, backed by a new
 * PizzaSelectionGridAdapter over the same items. The height of that child row is computed from the
 * item count and set explicitly. The tm flag, read from the activity once at construction, chooses
 * the tm or regular layout for both rows and also selects the height formula.
 */
package org.velterix.galmelor.adapters.pizza;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.PizzaActivity;

public class PizzaSelectionListAdapter extends BaseExpandableListAdapter implements Constants {
    public List items;
    public PizzaActivity activity;
    public LayoutInflater inflater;
    /**
     * Captured once in the constructor, so a later change in the activity's isTm result has no
     * effect on this adapter.
     */
    public boolean tmLayout = false;
    /**
     * Kept so the group row's click listener can expand or collapse the group.
     */
    public ExpandableListView listView;

    public PizzaSelectionListAdapter(PizzaActivity activity, List<Item> items, ExpandableListView listView) {
        this.items = items;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.listView = listView;

        Preferences.getPreferences();
        this.tmLayout = activity.isTm();
    }

    @Override
    public int getGroupCount() {
        // There is one group with one child, and that child row holds the whole grid, which is why
        // getChild returns the full list instead of a single item.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPos) {
        return 1;
    }

    @Override
    public Object getGroup(int position) {
        return this.activity.getString(R.string.pizza_title);
    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        return items;
    }

    @Override
    public long getGroupId(int groupPos) {
        return groupPos;
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        return childPos;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int pos, boolean isExpanded, View convertView, ViewGroup parentViewGroup) {
        GroupViewHolder groupViewHolder;

        if (convertView == null) {
            convertView = (this.tmLayout) ? inflater.inflate(R.layout.cell_pizza_tm_selection_head, null, true)
                    : inflater.inflate(R.layout.cell_pizza_selection_head, null, true);
            groupViewHolder = new GroupViewHolder(convertView);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        groupViewHolder.titleLabel.setText((String) getGroup(pos));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // groupPosition stays 0 unless it is set elsewhere, and 0 is the only group index
                // that getGroupCount allows.
                int groupPos = ((GroupViewHolder) view.getTag()).groupPosition;
                if (listView.isGroupExpanded(groupPos)) {
                    listView.collapseGroup(groupPos);
                } else {
                    listView.expandGroup(groupPos);
                }
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parentViewGroup) {
        int colNum;

        if (convertView == null) {
            if (this.tmLayout) {
                convertView = inflater.inflate(R.layout.cell_pizza_tm_ingredient_grid, null);
            } else {
                convertView = inflater.inflate(R.layout.cell_pizza_ingredient_grid, null);
            }
        }

        GridView gridView = (GridView) convertView.findViewById(R.id.grid_view);
        // A new grid adapter is created on every child bind, even for a recycled row, so the grid
        // always reads the current items list.
        gridView.setAdapter(new PizzaSelectionGridAdapter(this.activity, this.items));

        // Tm layout: one 50dp row per item, so 4 items give a height of 200dp.
        if (this.tmLayout) {
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                            (this.items.size() * PBLDisplayUtils.convertDpToPixel(50, this.activity))));
        } else {
            // Regular layout: two items per row, rounded up. For 5 items the division gives 2, the
            // odd count bumps it to 3, and the height becomes 3 × 73dp = 219dp. For 0 items the
            // height is 0.
            colNum = this.items.size() / 2;
            colNum = (this.items.size() % 2 == 1) ? (colNum + 1) : colNum;
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                            (colNum * PBLDisplayUtils.convertDpToPixel(73, this.activity))));
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        return true;
    }

    /**
     * Inner holder filled by its ViewBinding class; titleLabel has package visibility so that
     * binding can assign it.
     */
    public class GroupViewHolder  {
        public int groupPosition;
        @BindView(R.id.name_label) TextView titleLabel;

        public GroupViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Implemented by PizzaActivity, since the grid adapter returns the activity as this type; it
     * receives the Item whose cell was tapped.
     */
    public interface OnPizzaSelectionFragmentListener {
        void onPizzaSelected(Item item);
    }
}
