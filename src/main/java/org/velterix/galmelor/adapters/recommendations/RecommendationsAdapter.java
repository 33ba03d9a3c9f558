/*
 * Feeds an expandable list of recommended items, grouped by recommendation type, reading groups
 * and children live from the listener's recommendations map on every call. Group positions index
 * the map's key iteration order, which is copied into a fresh list each time. getGroup,
 * getChildrenCount and getChild therefore agree only while that order stays the same between
 * calls. Each child is a PromoContainer whose meal size gives the label and whose optional
 * discount adds a detail row through addDiscountView. The table-mode flag chooses the group and
 * child layouts, and each cell keeps its view holder in its tag for reuse.
 */
package org.velterix.galmelor.adapters.recommendations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.helpers.PromoContainer;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ItemRecommendationsActivity;
import org.velterix.galmelor.interfaces.OnRecommendationsAdapterListener;

public class RecommendationsAdapter extends BaseExpandableListAdapter implements Constants {

    /**
     *  Context of application
     */
    public Context context;

    /**
     *  Flag indicates, application running in table mode
     */
    public boolean tmMode;

    /**
     *  Inflater object to instantiate new views
     */
    public LayoutInflater inflater;

    /**
     *  Listener for communication with parent activity
     */
    public OnRecommendationsAdapterListener listener;

    /**
     * Constructor of {@link RecommendationsAdapter}
     *
     * @param activity {@link BistroActivity} to get context from
     */
    public RecommendationsAdapter(BistroActivity activity, OnRecommendationsAdapterListener listener) {
        this.inflater = LayoutInflater.from(activity);
        this.context = activity;
        this.listener = listener;
        // Read once here, so a later change of table mode does not change which layouts this
        // adapter inflates.
        this.tmMode = activity.isTm();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        PromoContainer child = getChild(groupPosition, childPosition);
        MealSize mealSize = child.getMealSize();

        ChildViewHolder childHolder;

        // A fresh cell stores its holder as the tag and a recycled cell hands back that same
        // holder. The cast in the else branch relies on every child cell coming from this method.
        if(convertView == null) {
            convertView = inflater.inflate(tmMode ? R.layout.cell_tm_recommendation_child : R.layout.cell_recommendation_child, null, true);
            childHolder = new ChildViewHolder(convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }

        // Items show name, size and price: an item "Soup" with size "Large" reads "Soup (Large,
        // price)". Item sets show only name and price, and both price strings come from
        // PBLStringUtils using the listener's app.
        if(mealSize.getItem() != null)
            childHolder.nameLabel.setText(String.format("%s (%s, %s)", mealSize.getItem().getName(), mealSize.getSize(), PBLStringUtils.getMoneyString(mealSize.getPrice(), listener.getApp())));
        else if(mealSize.getItemSet() != null)
            childHolder.nameLabel.setText(String.format("%s (%s)", mealSize.getItemSet().getName(), PBLStringUtils.getMoneyString(mealSize.getPrice(), listener.getApp())));

        // In the standard layout the divider is hidden under a group's last child and shown
        // otherwise. The explicit VISIBLE resets recycled cells that were last children before.
        if(!tmMode) {
            if(isLastChild)
                childHolder.dividerView.setVisibility(View.INVISIBLE);
            else
                childHolder.dividerView.setVisibility(View.VISIBLE);
        }

        if(child.discount != null) {
            childHolder.details.setVisibility(View.VISIBLE);
            // Clearing first stops a recycled cell from piling up discount rows from earlier
            // bindings, so the container holds one row after this.
            childHolder.details.removeAllViews();

            addDiscountView(childHolder.details, child.discount);
        } else
            childHolder.details.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty map gives zero children before any position lookup, which would throw on an
        // empty key list.
        if(new ArrayList<>(listener.getRecommendationsMap().keySet()).isEmpty())
            return 0;

        ItemRecommendationsActivity.RecommendationType type = new ArrayList<>(listener.getRecommendationsMap().keySet()).get(groupPosition);
        List list = listener.getRecommendationsMap().get(type);
        // A type key mapped to null counts as having no children.
        return (list != null) ? list.size() : 0;
    }

    @Override
    public int getGroupCount() {
        return listener.getRecommendationsMap().keySet().size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String title = getGroup(groupPosition).getLocalizedName(context);

        GroupViewHolder groupHolder;

        if(convertView == null) {
            convertView = inflater.inflate(tmMode ? R.layout.cell_tm_recommendation_group : R.layout.cell_recommendation_group, null, true);
            groupHolder = new GroupViewHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }

        if(title == null)
            return convertView;
        groupHolder.nameLabel.setText(title);

        return convertView;
    }

    @Override
    public PromoContainer getChild(int groupPosition, int childPosition) {
        // Takes the type at this group position in key order, then the entry at childPosition in
        // that type's list. A null list returns null instead of throwing.
        ItemRecommendationsActivity.RecommendationType type = new ArrayList<>(listener.getRecommendationsMap().keySet()).get(groupPosition);
        List list = listener.getRecommendationsMap().get(type);
        if(list != null)
            return (PromoContainer)list.get(childPosition);
        return null;
    }

    @Override
    public ItemRecommendationsActivity.RecommendationType getGroup(int groupPosition) {
        return new ArrayList<>(listener.getRecommendationsMap().keySet()).get(groupPosition);
    }

    /**
     * Every id is 0, so hasStableIds returns false and ids are not used to tell one row from
     * another.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every recommendation row can be selected, so the expandable list reports taps on any
        // child.
        return true;
    }

    /**
     *  Method to add view with discount details
     *
     * @param layout layout to append view
     * @param discount {@link Discount} to show
     */
    public final void addDiscountView(ViewGroup layout, Discount discount) {
        // Inflated against the target layout without attaching, so the row gets layout params for
        // that parent. The addView at the end is what attaches it.
        TableRow row = (TableRow) inflater.inflate(R.layout.cell_order_item_details_discount, layout, false);

        // Both increase bases mark the row with "+", and every other calculation base shows "-".
        if(discount.getCalculationsBase() == Discount.CalcBase.amount_increase || discount.getCalculationsBase() == Discount.CalcBase.percent_increase) {
            ((TextView)row.findViewById(R.id.discount_sign)).setText("+");
        } else
            ((TextView)row.findViewById(R.id.discount_sign)).setText("-");

        ((TextView)row.findViewById(R.id.discount_name)).setText(discount.getName());
        ((TextView)row.findViewById(R.id.discount_value)).setText(PBLStringUtils.getDiscountValueText(discount.getCalculationsBase(), discount.getPercent(), discount.getAmount()));
        // Appends after any existing children; getChildView clears the container before calling
        // this.
        layout.addView(row);
    }

    /**
     * Holds the group cell's label, which ButterKnife.bind fills when the holder is built from a
     * group cell.
     */
    public class GroupViewHolder {

        /**
         *  Label where name is displayed
         */
        @BindView(R.id.name_label)
        TextView nameLabel;

        public GroupViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holds the four views of a child cell, bound by ButterKnife on construction. getChildView
     * reuses it through the cell's tag.
     */
    public class ChildViewHolder {

        /**
         *  Label where name is displayed
         */
        @BindView(R.id.name_label)
        TextView nameLabel;

        /**
         *  {@link LinearLayout} which contains cell body
         */
        @BindView(R.id.body)
        LinearLayout bodyLayout;

        /**
         *  Divider view between items
         */
        @BindView(R.id.divider_view)
        View dividerView;

        /**
         *  Layout with details view
         */
        @BindView(R.id.details_layout)
        LinearLayout details;

        public ChildViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
