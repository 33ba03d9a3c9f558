/*
 * Backs an expandable list in which each group is a set group and each child is an item that can
 * go into the set. The adapter stores no data of its own: every count, group, child and selection
 * state is read from the listener at call time, using getGroups, getItems(groupPosition) and
 * getOrderItem. Rows are inflated only when no recycled view is given, with tm or normal layouts
 * chosen by tmMode, and each row caches its holder in the view tag. Group rows show a name and a
 * formatted price; child rows show a name, a selected state and a divider.
 */
package org.velterix.galmelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.ItemSetGroup;
import com.galmelor.poslib.db.beans.ItemSetGroupItem;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;

/**
 * Adapter for creating and editing sets.
 */
public class CreateSetAdapter extends BaseExpandableListAdapter implements Constants {

    public LayoutInflater inflater;
    public OnCreateSetAdapterListener listener;
    public Context context;
    /**
     * Fixed at construction; it picks the tm layout variants for both row kinds and keeps the
     * divider shown on last children.
     */
    public final boolean tmMode;

    /**
     * Constructor
     *
     * @param context  application context
     * @param listener listener of this class
     */
    public CreateSetAdapter(Context context, OnCreateSetAdapterListener listener, boolean tmMode) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.context = context;
        this.tmMode = tmMode;
    }

    @Override
    public int getGroupCount() {
        return listener.getGroups().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group entry reports zero children, so getItems is not called for that position.
        if (getGroup(groupPosition) != null) {
            return listener.getItems(groupPosition).size();
        }
        return 0;
    }

    @Override
    public ItemSetGroup getGroup(int groupPosition) {
        return listener.getGroups().get(groupPosition);
    }

    @Override
    public ItemSetGroupItem getChild(int groupPosition, int childPosition) {
        if (getGroup(groupPosition) != null) {
            return listener.getItems(groupPosition).get(childPosition);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports id 0, and hasStableIds returns false, so the list does not
        // treat these ids as stable identities.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupViewHolder holder;
        ItemSetGroup group = getGroup(groupPosition);
        // The holder is created and stored in the tag only when inflating, so a recycled view
        // reuses the holder made with it. Because tmMode is final, a recycled row always has the
        // layout this adapter would inflate.
        if (convertView == null) {
            if (tmMode) {
                convertView = inflater.inflate(R.layout.cell_create_tm_set_group, null, true);
            } else {
                convertView = inflater.inflate(R.layout.cell_create_set_group, null, true);
            }
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // With no group at this position, the view is returned without setting any text.
        if (group == null) {
            return convertView;
        }
        holder.nameLabel.setText(group.getName());
        // The price is formatted by PBLStringUtils using the application instance supplied by the
        // listener.
        holder.priceLabel.setText(PBLStringUtils.getMoneyString(group.getPrice(),
                this.listener.getApp(), false));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        ItemSetGroupItem child = getChild(groupPosition, childPosition);
        if (convertView == null) {
            if (tmMode) {
                convertView = inflater.inflate(R.layout.cell_create_tm_set_item, null, true);
            } else {
                convertView = inflater.inflate(R.layout.cell_create_set_item, null, true);
            }
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        if (child == null) {
            return convertView;
        }
        // The plain item name is shown when the item has at most one active meal size; otherwise
        // set_member_with_size is filled with the name and this child's size. For example, an item
        // with two active sizes shows the formatted text that includes its size.
        if (child.getItem() != null) {
            holder.nameLabel.setText(!PBLDbUtils.hasMoreThanOneActiveMealSize(child.getItem()) ?
                    child.getItem().getName() :
                    context.getString(R.string.set_member_with_size, child.getItem().getName(),
                            child.getMealSize().getSize()));
        }
        // The row is selected when the order item's active set members for this child's group
        // include this child's meal size. Both branches set the state explicitly so a recycled row
        // does not keep the previous row's selection.
        if (this.listener.getOrderItem().getActiveSetMembersAsSizes(child.getItemSetGroup())
                .contains(child.getMealSize())) {
            holder.bodyLayout.setSelected(true);
        } else {
            holder.bodyLayout.setSelected(false);
        }
        // In normal mode the divider is hidden on the last child only. With three children, rows
        // one and two show it and row three does not; in tm mode all three show it. VISIBLE is set
        // otherwise to undo a hide on a recycled row.
        if (isLastChild && !this.tmMode) {
            holder.dividerView.setVisibility(View.GONE);
        } else
            holder.dividerView.setVisibility(View.VISIBLE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Interface for CreateSetAdapter listener
     */
    public interface OnCreateSetAdapterListener {
        /**
         * @return currently added order item
         */
        OrderItem getOrderItem();

        /**
         * @return application instance
         */
        GalmelorApplication getApp();

        /**
         * @return list of ItemSetGroup for chosen Item
         */
        List<ItemSetGroup> getGroups();

        /**
         * @param groupPosition position in group list
         * @return List of ItemSetGroupItem for chosen group
         */
        List<ItemSetGroupItem> getItems(int groupPosition);

        /**
         * @return order which should include currently added order item
         */
        Order getCurrentOrder();
    }

    /**
     * View holder for group view
     */
    public class GroupViewHolder {
        /**
         * The fields are package-private so the generated binding class in this package can assign
         * them directly.
         */
        @BindView(R.id.name_label) TextView nameLabel;
        @BindView(R.id.price_label) TextView priceLabel;
        public GroupViewHolder(View view) {
            // Fills the annotated fields from view through the matching generated binding, which
            // throws if an id is missing.
            ButterKnife.bind(this, view);
        }
    }

    /**
     * View holder for child view
     */
    public class ChildViewHolder {
        @BindView(R.id.check_view) ImageView checkView;
        @BindView(R.id.name_label) TextView nameLabel;
        @BindView(R.id.body) LinearLayout bodyLayout;
        @BindView(R.id.divider_view) View dividerView;
        public ChildViewHolder(View view) {
            // Same binding step as the group holder; all four ids must exist in both child
            // layouts.
            ButterKnife.bind(this, view);
        }
    }
}
