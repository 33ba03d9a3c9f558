package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.previousorders.PreviousSplitOrdersAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Moves a part (1/2, 1/3 or 1/4) of order items between the current order and the other orders of
 * the split screen, on the split layout. Items of the other orders (or of the one order given) go
 * to the current order (moveLeft); otherwise the current order's items, all when none are given,
 * go to the given order (moveRight).
 */
public class SplitOrderItemDialogFragment extends BistroDialogFragment {

    public PreviousSplitOrdersAdapter adapter;
    public final List<Order> orders = new ArrayList<>();
    public List<OrderItem> items;
    public boolean left;
    public boolean singleItem;
    public boolean allItems;

    /** The selected items of these other orders move to the current order. */
    public static SplitOrderItemDialogFragment newInstance(PreviousSplitOrdersAdapter adapter, Collection<Order> orders,
                                                           List<OrderItem> items, boolean singleItem, boolean allItems) {
        SplitOrderItemDialogFragment dialog = new SplitOrderItemDialogFragment();
        dialog.adapter = adapter;
        dialog.orders.addAll(orders);
        dialog.items = new ArrayList<>(items);
        dialog.left = true;
        dialog.singleItem = singleItem;
        dialog.allItems = allItems;
        return dialog;
    }

    /** Items of that order move to the current order, or (current order's items) the other way. */
    public static SplitOrderItemDialogFragment newInstance(PreviousSplitOrdersAdapter adapter, PreviousSplitOrdersAdapter.OrderHolder orderHolder,
                                                           List<OrderItem> items, boolean singleItem, boolean allItems) {
        SplitOrderItemDialogFragment dialog = new SplitOrderItemDialogFragment();
        dialog.adapter = adapter;
        dialog.orders.add(orderHolder.order);
        dialog.items = items != null ? new ArrayList<>(items) : new ArrayList<>();
        dialog.left = !dialog.items.isEmpty() && orderHolder.order.getOrderItems(true).containsAll(dialog.items);
        dialog.singleItem = singleItem;
        dialog.allItems = allItems;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getBistroActivity().isTm() ? R.layout.dialog_tm_split_order : R.layout.dialog_split_order, container, false);
        int[] buttons = {R.id.button_split_2, R.id.button_split_3, R.id.button_split_4};
        for (int i = 0; i < buttons.length; i++) {
            final int parts = i + 2;
            Button button = view.findViewById(buttons[i]);
            button.setText("1/" + parts);
            button.setOnClickListener(v -> split(1.0 / parts));
        }
        view.findViewById(R.id.layout_split_guest_no).setVisibility(View.GONE);
        view.findViewById(R.id.button_split_guest_no).setVisibility(View.GONE);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return view;
    }

    public void split(double part) {
        dismissAllowingStateLoss();
        for (Order order : orders) {
            if (left) {
                List<OrderItem> orderItems = new ArrayList<>();
                for (OrderItem item : items) {
                    if (order.equals(item.getOrder()) || order.getOrderItems(true).contains(item)) {
                        orderItems.add(item);
                    }
                }
                if (!orderItems.isEmpty()) {
                    adapter.moveLeft(orderItems, order, part, PreviousSplitOrdersAdapter.SplitType.percent);
                }
            } else {
                adapter.moveRight(order, part, PreviousSplitOrdersAdapter.SplitType.percent, items);
            }
        }
    }
}
