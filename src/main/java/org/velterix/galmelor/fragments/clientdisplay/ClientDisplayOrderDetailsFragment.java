/*
 * Shows the client-facing summary of an order: a vertical list of its items with dashed dividers,
 * the gross total, any global discount and loyalty card details. setOrder stores the order; once
 * the fragment is attached, refreshOrderViews redraws the discount, loyalty, layout visibility,
 * price and list, then scrolls to the newest item. Tapping an item sends a CFD event broadcast
 * describing it, tagged with this terminal's short id. The refresh methods do nothing until the
 * fragment is added, its views are bound and an order is present.
 */
package org.velterix.galmelor.fragments.clientdisplay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.helpers.LoyaltyCardCalc;
import com.galmelor.poslib.utils.PBLStringUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.OrderDetailsAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.OnOrderDetailsAdapterListener;
import org.velterix.galmelor.interfaces.OrderDetailsEventClickInterface;

public class ClientDisplayOrderDetailsFragment extends BistroFragment implements Constants, OnOrderDetailsAdapterListener, OrderDetailsEventClickInterface {

    @BindView(R.id.current_order_items)
    RecyclerView recyclerView;
    @BindView(R.id.price)
    TextView priceTextView;
    @BindView(R.id.discount)
    TextView discountTextView;
    @BindView(R.id.loyalty_card_label)
    TextView loyaltyCardLabelTextView;
    @BindView(R.id.loyalty_card)
    TextView loyaltyCardTextView;
    @BindView(R.id.points_label)
    TextView pointsLabelTextView;
    @BindView(R.id.points)
    TextView pointsTextView;
    @BindView(R.id.discount_label)
    TextView discountLabelTextView;
    @BindView(R.id.divider_discount)
    View discountDivider;
    @BindView(R.id.discount_layout)
    RelativeLayout discountLayout;

    public OrderDetailsAdapter adapter;
    /**
     * The order shown here. It may stay null, in which case the views keep their layout defaults
     * and getCurrentOrder falls back to the activity's order.
     */
    public Order order;

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_details_client_display, container, false);
        // Retained so that order and adapter stay on this instance across configuration changes.
        setRetainInstance(true);
        ButterKnife.bind(this, view);
        // VERTICAL RECYCLER
        LinearLayoutManager llm = new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getApp(), DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(getApp(), R.drawable.shape_dashed_grey_line));
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(mDividerItemDecoration);
        // The adapter receives the order as it is now, possibly null; refreshOrderViews below
        // hands it the order again through setOrder once one exists.
        adapter = new OrderDetailsAdapter(getApp(), this, this, order);
        recyclerView.setAdapter(adapter);
        refreshOrderViews();
        return view;
    }

    @Nullable
    @Override
    public Order getCurrentOrder() {
        // Falls back to the activity's current order only while no order has been set on this
        // fragment.
        return order != null ? order : getBistroActivity().getCurrentOrder();
    }

    public void refreshDiscount(Order order) {
        if (isAdded() && recyclerView != null && order != null) {
                if (order.getActiveGlobalDiscount() != null && order.getActiveGlobalDiscount().getValue() > 0) {
                    // A percent-based discount shows its percent followed by %, and any other base
                    // shows the value as money; a missing or zero discount empties the text.
                    discountTextView.setText(order.getActiveGlobalDiscount().getCalculationsBase() == Discount.CalcBase.percent ? (order.getActiveGlobalDiscount().getPercent()) + "%" : PBLStringUtils.getMoneyString(order.getActiveGlobalDiscount().getValue(),getApp(), false));
                } else {
                    discountTextView.setText("");
                }
        }
    }

    public void refreshLoyaltyCard(Order order) {
        if (isAdded() && recyclerView != null && order != null) {
            if (order.isLoyaltyCard()) {
                loyaltyCardLabelTextView.setVisibility(View.VISIBLE);
                loyaltyCardTextView.setVisibility(View.VISIBLE);
                pointsLabelTextView.setVisibility(View.VISIBLE);
                pointsTextView.setVisibility(View.VISIBLE);
                // The card type is refreshed only when present; a null card type is skipped rather
                // than dereferenced.
                if(order.getOrderClient().getCard().getCardType() != null) {
                    order.getOrderClient().getCard().getCardType().refresh();
                }
                loyaltyCardTextView.setText(order.getOrderClient().getCard().getNumberTrimmedToDisplay());
                // Points are computed with the global discount value, or 0 when there is none, and
                // shown with a leading plus sign.
                pointsTextView.setText("+" + LoyaltyCardCalc.getAddedPoints(order, order.getOrderClient().getCard(), order.getActiveGlobalDiscount() != null ? order.getActiveGlobalDiscount().getValue() : 0));
                discountDivider.setVisibility(View.VISIBLE);
            } else {
                // This branch leaves discountDivider alone; checkDiscountLayout, which
                // refreshOrderViews calls next, decides whether it stays visible.
                loyaltyCardLabelTextView.setVisibility(View.GONE);
                loyaltyCardTextView.setVisibility(View.GONE);
                pointsLabelTextView.setVisibility(View.GONE);
                pointsTextView.setVisibility(View.GONE);
            }
        }
    }

    public void checkDiscountLayout(Order order) {
        if (isAdded() && recyclerView != null && order != null) {
            // A positive global discount shows the divider, layout and label. A loyalty card alone
            // shows the layout without the discount label. Otherwise all three are hidden.
            if ((order.getActiveGlobalDiscount() != null && order.getActiveGlobalDiscount().getValue() > 0)) {
                discountDivider.setVisibility(View.VISIBLE);
                discountLayout.setVisibility(View.VISIBLE);
                discountLabelTextView.setVisibility(View.VISIBLE);
            } else if (order.isLoyaltyCard()) {
                discountDivider.setVisibility(View.VISIBLE);
                discountLayout.setVisibility(View.VISIBLE);
                discountLabelTextView.setVisibility(View.GONE);
            } else {
                discountDivider.setVisibility(View.GONE);
                discountLayout.setVisibility(View.GONE);
                discountLabelTextView.setVisibility(View.GONE);
            }
        }
    }

    public final void scrollToLastItem() {
        if (isAdded() && recyclerView != null) {
            // With 5 items the target is 4; an empty list gives -1, and no scroll happens.
            int position = adapter.getCount() - 1;
            if (position > -1 && position < adapter.getCount()) {
                recyclerView.smoothScrollToPosition(position);
            }
        }
    }

    public final void broadcastItemToCfd(OrderItem orderItem) {
        try {
            if (isAdded() && recyclerView != null) {
                Intent intent = new Intent();
                // The event carries this fragment's order and the tapped item's set and item, with
                // the remaining arguments fixed.
                intent.putExtra("bundle_object", CFDEvent.getContent(CFDEvent.item_show, order,
                        orderItem.getItemSet(), orderItem.getItem(), 0.0, null, 0.0, null,
                        0, -1
                ).toString());
                intent.putExtra("terminal_short_id", getApp().getTerminalShortId());
                intent.setAction("action_cfd_event");
                getApp().sendBroadcast(intent);
            }
        } catch (Exception e) {
            Log.e(ClientDisplayOrderDetailsFragment.class.getSimpleName(),e.toString(), e);
        }
    }

    public void scrollToBottom() {
        // Defers the scroll by 50 ms on the view's message queue instead of scrolling during the
        // refresh that called it.
        recyclerView.postDelayed(this::scrollToLastItem, 50);
    }

    @Override
    public void setOnItemClickListener(OrderItem orderItem) {
        broadcastItemToCfd(orderItem);
    }

    @Override
    public void setOnItemLongClickListener(OrderItem orderItem) {
    }

    @Override
    public boolean hasDifferentServedOrders() {
        // Having no order set means no differing served orders, without falling back to the
        // activity's order.
        return order != null && order.hasDifferentServedOrders();
    }

    public void setOrder(Order order) {
        this.order = order;
        // Before the fragment is attached, only the field is stored; onCreateView calls
        // refreshOrderViews to show it later.
        if (isAdded()) {
            refreshOrderViews();
        }
    }

    public final void refreshOrderViews() {
        if (isAdded() && recyclerView != null && order != null) {
            // The loyalty refresh must come before checkDiscountLayout, because the latter sets
            // the final visibility of discountDivider.
            refreshDiscount(order);
            refreshLoyaltyCard(order);
            checkDiscountLayout(order);
            priceTextView.setText(PBLStringUtils.getMoneyString(order.getGrossPriceTotal(), getApp()));
            adapter.setOrder(order);
            scrollToBottom();
        }
    }
}
