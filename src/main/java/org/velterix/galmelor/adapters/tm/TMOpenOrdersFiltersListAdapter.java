/*
 * Feeds an expandable list of order filters: each key of the supplied map becomes a group header,
 * and that key's list of strings becomes the group's child rows. Group positions follow the order
 * the map's key set gave when the adapter was built, and each header shows the group's own text
 * with an arrow that reflects expansion. Child rows ask the owning activity which entries are
 * selected, so after the activity changes a selection the list must be redrawn for the check marks
 * to follow.
 */
package org.velterix.galmelor.adapters.tm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.tm.TMOpenOrdersActivity;
import org.velterix.galmelor.enums.TMOpenOrdersFiltersGroup;

public class TMOpenOrdersFiltersListAdapter extends BaseExpandableListAdapter {

    private TMOpenOrdersActivity activity;

    private LayoutInflater inflater;

    /**
     * Source of child labels per group; groups is a snapshot of its keys taken in the constructor,
     * so both lists index the same groups.
     */
    private HashMap<TMOpenOrdersFiltersGroup, List<String>> filtersMap;
    private List<TMOpenOrdersFiltersGroup> groups;

    public TMOpenOrdersFiltersListAdapter(TMOpenOrdersActivity activity, HashMap<TMOpenOrdersFiltersGroup, List<String>> filtersMap) {
        this.activity = activity;
        this.filtersMap = filtersMap;
        this.groups = new ArrayList<>(filtersMap.keySet());
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        TMOpenOrdersFiltersGroup group = groups.get(groupPosition);
        return this.filtersMap.get(group).get(childPosition);
    }

    @Override
    public long getChildId(int i, int i1) {
        // Child ids are just the child position, so the same id repeats across groups;
        // hasStableIds returning false keeps the list from relying on them.
        return i1;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View convertView, ViewGroup viewGroup) {
        final String childText = (String) getChild(groupPosition, childPosition);
        ViewHolder viewHolder = null;

        // Rows are recycled: a fresh row is inflated only when none is offered, and the holder is
        // kept in the view's tag so a reused row skips the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_tm_open_orders_filters_child, null, true);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null label leaves a recycled row showing its earlier text and check state.
        if (childText != null) {
            viewHolder.filterName.setText(childText);

            // Which selection decides the check mark is chosen by group position alone: position 0
            // compares with the activity's single selected creator, position 1 with its single
            // selected category, and position 2 allows many choices by testing membership in the
            // selected subcategory positions. For example, if the selected category position is 2,
            // only the third row of group 1 gets the filled circle. Rows of any further group keep
            // whatever mark they had.
            if (groupPosition == 0) {
                if (activity.getSelectedCreatorPosition() == childPosition) {
                    viewHolder.checkImageView.setImageResource(R.drawable.circle_tm_check);
                } else {
                    viewHolder.checkImageView.setImageResource(R.drawable.circle_tm_check_empty);
                }
            } else if (groupPosition == 1) {
                if (activity.getSelectedCategoryPosition() == childPosition) {
                    viewHolder.checkImageView.setImageResource(R.drawable.circle_tm_check);
                } else {
                    viewHolder.checkImageView.setImageResource(R.drawable.circle_tm_check_empty);
                }
            } else if (groupPosition == 2) {
                List<Integer> selectedSubCategoryFilters = activity.getSelectedSubCategoryFilters();

                if (selectedSubCategoryFilters.contains(childPosition)) {
                    viewHolder.checkImageView.setImageResource(R.drawable.circle_tm_check);
                } else {
                    viewHolder.checkImageView.setImageResource(R.drawable.circle_tm_check_empty);
                }
            }

        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        TMOpenOrdersFiltersGroup group = groups.get(groupPosition);

        // A null key in the map gives a group with no rows instead of a lookup on it.
        if (group == null) {
            return 0;
        }

        return this.filtersMap.get(group).size();
    }

    public HashMap<TMOpenOrdersFiltersGroup, List<String>> getFiltersMap() {
        return filtersMap;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup viewGroup) {
        TMOpenOrdersFiltersGroup group = (TMOpenOrdersFiltersGroup) getGroup(groupPosition);
        HeaderViewHolder headerViewHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_tm_open_orders_filters_group, viewGroup, false);
            headerViewHolder = new HeaderViewHolder(convertView);
            convertView.setTag(headerViewHolder);
        } else {
            headerViewHolder = (HeaderViewHolder) convertView.getTag();
        }

        if (isExpanded) {
            headerViewHolder.indicatorImageView.setImageResource(R.drawable.arrow_down_gray_light);
        } else {
            headerViewHolder.indicatorImageView.setImageResource(R.drawable.arrow_up_gray_light);
        }

        headerViewHolder.text.setText(group.getString(activity));

        return convertView;
    }

    public void setFiltersMap(HashMap<TMOpenOrdersFiltersGroup, List<String>> filtersMap) {
        this.filtersMap = filtersMap;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public class HeaderViewHolder {

        @BindView(R.id.label)
        TextView text;
        @BindView(R.id.indicator_image_view)
        ImageView indicatorImageView;

        public HeaderViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    public class ViewHolder {

        @BindView(R.id.label)
        TextView filterName;
        @BindView(R.id.check_image_view)
        ImageView checkImageView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
