package org.velterix.galmelor.adapters.users;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.terminal.users.OrderTransferFragment;
import org.velterix.galmelor.fragments.terminal.users.drag.ViewOnDragListener;

/**
 * Orders of the order transfer screen. A tap selects an order, a long press drags the selected
 * orders onto a user; both are handled by the row's ViewOnDragListener.
 */
public class OrdersRecyclerAdapter extends RecyclerView.Adapter<OrdersRecyclerAdapter.OrderHolder> {

    private final OrderTransferFragment fragment;
    private final List<Order> orders;

    public OrdersRecyclerAdapter(OrderTransferFragment fragment, List<Order> orders) {
        this.fragment = fragment;
        this.orders = orders;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(fragment.getBistroActivity()).inflate(R.layout.cell_transfer_order, parent, false);
        OrderHolder holder = new OrderHolder(itemView);
        ViewOnDragListener listener = new ViewOnDragListener(holder, fragment);
        itemView.setOnClickListener(listener);
        itemView.setOnLongClickListener(listener);
        itemView.setOnDragListener(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(OrderHolder holder, int position) {
        Order order = orders.get(position);
        holder.nameLabel.setText(order.getName(fragment.getApp()));
        holder.userLabel.setText(order.getUser() != null ? order.getUser().getFullNameOrEmail() : "");
        holder.priceLabel.setText(PBLStringUtils.getMoneyString(order.getGrossPriceTotal(), fragment.getApp()));
        holder.containerFrame.setBackgroundResource(fragment.getSelectedOrders().contains(order)
                ? R.drawable.view_order_background_open : R.drawable.view_order_background_closed);
        holder.itemView.setVisibility(View.VISIBLE);
    }

    public static class OrderHolder extends RecyclerView.ViewHolder {
        public final View containerFrame;
        public final TextView nameLabel;
        public final TextView userLabel;
        public final TextView priceLabel;

        OrderHolder(View view) {
            super(view);
            containerFrame = view.findViewById(R.id.container_frame);
            nameLabel = view.findViewById(R.id.name_label);
            userLabel = view.findViewById(R.id.user_name);
            priceLabel = view.findViewById(R.id.price_label);
        }
    }
}
