/*
 * Lists orders that can be paid with loyalty points and lets the user pick one. The dialog
 * fragment owns the selected order. Each row shows the transaction id, creation time and price in
 * points. A tap stores the order in the fragment, redraws all rows so the old highlight clears,
 * and asks the fragment to recompute points. The loyalty card passed to the constructor is not
 * kept.
 */
package org.velterix.galmelor.adapters;

import android.text.format.DateUtils;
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
import com.galmelor.poslib.utils.PBLStringUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.fragments.dialogs.loyalty.card.LoyaltyCardPayOrderByPointsDialogFragment;

public class LoyaltyCardPayOrderByPointsAdapter extends BaseAdapter
{
    /**
     * Shared by all rows. The full date is used for orders created before today, the time alone
     * for today's orders.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    public final LayoutInflater inflater;
    public final LoyaltyCardPayOrderByPointsDialogFragment dialogFragment;
    public final BistroActivity activity;
    public final List orders;

    public LoyaltyCardPayOrderByPointsAdapter(BistroActivity activity, List<Order> orders, LoyaltyCard loyaltyCard, LoyaltyCardPayOrderByPointsDialogFragment dialogFragment)
    {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.orders = orders;
        this.dialogFragment = dialogFragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final Order order = getItem(position);

        ChildViewHolder holder;
        if (convertView == null)
        {
            // Both the TM and non-TM layouts must contain name_label, body and divider_view, since
            // ChildViewHolder requires all three.
            convertView = inflater.inflate(activity.isTm()?R.layout.cell_tm_points :R.layout.cell_recommendation_child, null, true);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ChildViewHolder) convertView.getTag();
        }

        if(order == null) {
            return convertView;
        }

        // For example, transaction 15 created today at 09:05:00 with 120 points shows "#15
        // 09:05:00 - " followed by the formatted points. An order created on an earlier day shows
        // the dd-MM-yyyy date before the time.
        holder.nameLabel.setText(String.format("#%s %s - %s", order.getTransactionId(), (DateUtils.isToday(order.getCreatedAt().getTime())) ? timeFormat.format(order.getCreatedAt()) : dateTimeFormat.format(order.getCreatedAt()), PBLStringUtils.getMoneyStringWithoutCurrency(order.getPriceInPoints())));

        final View rowView = convertView;
        if(order.equals(dialogFragment.getSelectedOrder()))
        {
            convertView.setSelected(true);
            // The selected state is applied again from the view's message queue. The lambda uses
            // rowView because convertView is reassigned above and so cannot be captured.
            convertView.post(() -> rowView.setSelected(true));
            // Only the TM layout shows the selection by background colour; the other layout relies
            // on the selected state alone.
            if(activity.isTm()) {
                convertView.setBackgroundColor(ContextCompat.getColor(activity, R.color.tm_item_details_list_select));
            }
        }
        else
        {
            convertView.setSelected(false);
            convertView.post(() -> rowView.setSelected(false));
            if(activity.isTm()) {
                convertView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            }
        }

        // The listener is reset on each bind, so a recycled row selects the order now at its
        // position rather than the one it first showed.
        convertView.setOnClickListener(v -> selectOrder(order, v));
        return convertView;
    }

    public final void selectOrder(Order order, View view)
    {
        dialogFragment.setSelectedOrder(order);
        // notifyDataSetChanged redraws the rows so the previously selected one loses its
        // highlight. The tapped view is then marked at once, without waiting for the redraw.
        notifyDataSetChanged();
        view.setSelected(true);
        dialogFragment.refreshPoints();
    }

    @Override
    public int getCount()
    {
        return orders.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Order getItem(int position)
    {
        return (Order)orders.get(position);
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
