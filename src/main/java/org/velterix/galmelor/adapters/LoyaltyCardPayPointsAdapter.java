/*
 * Lists the items of one order that carry loyalty points and lets the user toggle several of them.
 * The chosen set is kept in the dialog fragment's getSelectedItem collection. Items are filtered
 * once in the constructor, so later changes to the order do not show here. Each tap adds or
 * removes the item, updates that row's look directly without redrawing the list, and asks the
 * fragment to recompute points.
 */
package org.velterix.galmelor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.fragments.dialogs.loyalty.card.LoyaltyCardPayPointsDialogFragment;

public class LoyaltyCardPayPointsAdapter extends BaseAdapter
{
    public final LoyaltyCardPayPointsDialogFragment dialogFragment;
    public final LayoutInflater inflater;
    public final BistroActivity activity;
    public final List items;

    public LoyaltyCardPayPointsAdapter(BistroActivity activity, Order order, LoyaltyCard loyaltyCard, LoyaltyCardPayPointsDialogFragment dialogFragment)
    {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        items = new ArrayList();
        // Only items with more than zero points are kept. For example, an order whose items are
        // worth 0, 50 and 20 points gives two rows.
        for (OrderItem i : order.getOrderItems(true))
        {
            if (i.getPoints() > 0)
            {
                items.add(i);
            }
        }

        this.dialogFragment = dialogFragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final OrderItem orderItem = getItem(position);

        ChildViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(activity.isTm()?R.layout.cell_tm_points :R.layout.cell_recommendation_child, null, true);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ChildViewHolder) convertView.getTag();
        }

        if(orderItem == null) {
            return convertView;
        }

        // Single items show name, meal size and points; item sets show name and points. A row with
        // neither an item nor a set leaves nameLabel unchanged.
        if(orderItem.getItem()!= null)
        {
            // getMealSize() must be non-null for single items here.
            holder.nameLabel.setText(String.format("%s (%s, %s)", orderItem.getItemName(), orderItem.getMealSize().getSize(), PBLStringUtils.getMoneyStringWithoutCurrency(orderItem.getPoints())));
        } else {
            if (orderItem.getItemSet() != null)
            {
                holder.nameLabel.setText(String.format("%s (%s)", orderItem.getItemName(), PBLStringUtils.getMoneyStringWithoutCurrency(orderItem.getPoints())));
            }
        }
        // The selection is read from the fragment on each bind, so a recycled row reflects the
        // item now at its position.
        if(dialogFragment.getSelectedItem().contains(orderItem))
        {
            convertView.setSelected(true);
            if(activity.isTm()) {
                convertView.setBackgroundColor(ContextCompat.getColor(activity, R.color.tm_item_details_list_select));
            }
        }
        else
        {
            convertView.setSelected(false);
            if(activity.isTm()) {
                convertView.setBackgroundColor(ContextCompat.getColor(activity,R.color.white));
            }
        }

        convertView.setOnClickListener(v -> {
            // Membership in the fragment's collection decides the toggle direction. contains and
            // remove rely on OrderItem equality.
            if(dialogFragment.getSelectedItem().contains(orderItem))
            {
                dialogFragment.getSelectedItem().remove(orderItem);
                v.setSelected(false);
                if(activity.isTm()) {
                    v.setBackgroundColor(ContextCompat.getColor(activity,R.color.white));
                }
            }
            else
            {
                dialogFragment.getSelectedItem().add(orderItem);
                v.setSelected(true);
                if(activity.isTm()) {
                    v.setBackgroundColor(ContextCompat.getColor(activity,R.color.tm_item_details_list_select));
                }
            }

            // Runs after every toggle, so the fragment's points total follows the current
            // selection.
            dialogFragment.refreshPoints();
        });
        return convertView;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public OrderItem getItem(int position)
    {
        return (OrderItem)items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    public class ChildViewHolder
    {
        @BindView(R.id.name_label)
        TextView nameLabel;

        @BindView(R.id.body)
        LinearLayout bodyLayout;

        @BindView(R.id.divider_view)
        View dividerView;

        public ChildViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }
}
