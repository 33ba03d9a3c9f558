/*
 * Lets the cashier split the dialog's order into two, three or four equal shares, or by guest
 * number, creating new orders through Order.startNewOrder and registering them with the hosting
 * SplitOrdersPopupActivity. An equal split first checks every item. For each extra share it then
 * creates an order, copies the active client and recipient, and fills it through distributeItems
 * with clones of every item at a scaled-down quantity. Only after all new orders are filled does
 * adjustOriginalItems shrink the original items to the remainder. The guest split groups items by
 * guest number and moves every group except the lowest-numbered one into its own new order; both
 * paths end with activity.refresh().
 */
package org.velterix.galmelor.fragments.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.SplitOrdersPopupActivity;
import org.velterix.galmelor.adapters.previousorders.PreviousSplitOrdersAdapter;
import org.velterix.galmelor.utils.PBActivityUtils;

public class SplitPositionDialogFragment extends BistroDialogFragment implements Constants {

    /**
     * Buttons for the fixed two-, three- and four-way splits and for the split by guest, bound by
     * ButterKnife in onCreateView.
     */
    @BindView(R.id.button_split_2) Button button2;
    @BindView(R.id.button_split_3) Button button3;
    @BindView(R.id.button_split_4) Button button4;
    @BindView(R.id.button_split_guest_no) Button buttonSplit;
    /**
     * Row holding the guest split button; shown only when the order has items with differing guest
     * numbers.
     */
    @BindView(R.id.layout_split_guest_no) View layoutSplit;

    /**
     * Host activity; set by newInstance, replaced in onAttach and set to null in onDetach.
     */
    public SplitOrdersPopupActivity activity;
    public User cashier;
    /**
     * Order being split; its items are the source for every clone and are the ones reduced by
     * adjustOriginalItems.
     */
    public Order order;

    /**
     * State is handed over through setters, not an arguments bundle, so it lives only in the
     * fields; setRetainInstance(true) in onCreateView keeps this instance, and with it these
     * fields, across configuration changes.
     */
    public static SplitPositionDialogFragment newInstance(SplitOrdersPopupActivity activity, Order order, User cashier) {

        SplitPositionDialogFragment f = new SplitPositionDialogFragment();
        f.setActivity(activity);
        f.setOrder(order);
        f.setCurrentCashier(cashier);
        return f;
    }

    /**
     * Dismisses even when splitOrder stops early with a toast, which holds for all four click
     * handlers.
     */
    private void onSplit2Clicked(View v) {

        splitOrder(2);
        dismiss();
    }

    private void onSplit3Clicked(View v) {

        splitOrder(3);
        dismiss();
    }

    private void onSplit4Clicked(View v) {

        splitOrder(4);
        dismiss();
    }

    private void onSplitGuestNoClicked(View v) {

        splitByGuest();
        dismiss();
    }

    @Override
    public void onAttach(@NonNull Activity act) {

        super.onAttach(act);
        // Throws ClassCastException if the fragment is attached to any other activity type.
        this.activity = (SplitOrdersPopupActivity) act;
    }

    @Override
    @SuppressLint("ObsoleteSdkInt")
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v;

        // The tm layout is chosen by the host activity; both layouts need all five bound ids,
        // because the binder requires each of them.
        if (getBistroActivity().isTm()) {
            v = inflater.inflate(R.layout.dialog_tm_split_order, container, false);
        } else {
            v = inflater.inflate(R.layout.dialog_split_order, container, false);
        }
        ButterKnife.bind(this, v);

        // No title and a transparent background
        if(getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        int style = STYLE_NO_TITLE;
        int theme = 0;
        setStyle(style, theme);
        setRetainInstance(true);

        button2.setOnClickListener(this::onSplit2Clicked);
        button3.setOnClickListener(this::onSplit3Clicked);
        button4.setOnClickListener(this::onSplit4Clicked);
        buttonSplit.setOnClickListener(this::onSplitGuestNoClicked);

        // The guest split option appears only when the order actually has more than one guest
        // number.
        layoutSplit.setVisibility(order.hasDifferentGuestNo() ? View.VISIBLE : View.GONE);

        if(getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        return v;
    }

    @Override
    public void onDetach() {

        // Cleared so a detached fragment holds no activity reference; onAttach sets it again.
        activity = null;
        super.onDetach();
    }

    /**
     * splitPosition is the total number of resulting orders, the original included; an order with
     * no items is left untouched.
     */
    public final void splitOrder(int splitPosition){
        if(!order.getOrderItems(true).isEmpty()){
            for(OrderItem oi : order.getOrderItems(true)){
                // All items are validated before anything is created, so the first item that
                // cannot be split into splitPosition parts or carries a voucher discount stops the
                // split with the order unchanged.
                if(!oi.canSplit(splitPosition)){
                    activity.showToast(R.string.bistro_error_split_order_item, 2);
                    return;
                }
                if(oi.hasVoucherDiscount()){
                    activity.showToast(R.string.split_voucher_discount_error, 2);
                    return;
                }
            }
            // Creates splitPosition − 1 new orders; e.g. splitPosition 3 makes two, and the
            // original keeps the third share.
            for(int i=0;i<splitPosition-1;i++){
                // Client data is copied from the adapter's current order, while the items come
                // from this.order inside distributeItems.
                Order originalOrder = activity.getCurrentAdapter().getCurrentOrder();
                Order order = Order.startNewOrder(activity, activity.getCurrentAdapter().getCurrentOrder(), activity.getCurrentCashier(), PBActivityUtils.getInstance());
                if(originalOrder.getOrderClient() != null && originalOrder.getOrderClient().isActive()){
                    if(originalOrder.getOrderClient().getClient() != null){
                        PBLDbUtils.addOrderClient(order, originalOrder.getOrderClient().getClient(), OrderClient.OrderClientType.client, getApp());
                    }
                }
                if(originalOrder.getOrderRecipient() != null && originalOrder.getOrderRecipient().isActive()){
                    if(originalOrder.getOrderRecipient().getClient() != null){
                        PBLDbUtils.addOrderClient(order, originalOrder.getOrderRecipient().getClient(), OrderClient.OrderClientType.recipient, getApp());
                    }
                }
                // An active invoice client is not copied; the cashier only sees a warning and the
                // split continues.
                if(originalOrder.getOrderInvoice() != null && originalOrder.getOrderInvoice().isActive()){
                    if(originalOrder.getOrderInvoice().getClient() != null){
                        showToast(R.string.bistro_error_split_order_invoice, 2);
                    }
                }
                // Each new order goes to the front of the activity's order list and of the
                // adapter's active list, and is recorded as changed.
                activity.getAllOrders().add(0, order);
                activity.getPreviousAdapter().getChangedOrder().add(order);
                activity.getPreviousAdapter().getActiveItems().add(0, order);

                // Quantities in this.order are not touched inside this loop, so every new order
                // gets the same share computed from the unchanged originals.
                distributeItems(order, splitPosition);

            }
            // Must run after the loop: reducing the originals earlier would make the shares of
            // later orders smaller.
            adjustOriginalItems(splitPosition);
            activity.refresh();
        }
    }

    /**
     * Clones every item of this.order into the given new order with quantity times
     * 1/splitPosition, rounded down to two decimals; e.g. quantity 1 split three ways gives 0.33
     * per clone. One timestamp is shared by all kitchen-notified marks made in this call.
     */
    public final void distributeItems(Order order, int splitPosition){
        double value = 1.0 / (double) splitPosition;
        final Date date = PBLDateUtils.getDate();
        for(OrderItem item : this.order.getOrderItems(true)){
            // The source items and their active set members are marked taken and flagged for a
            // full push with progress status.
            item.setProgressStatus(ProgressStatus.taken);
            item.adjustPushType(PushType.full_with_progress_status);
            for(OrderItem i : item.getActiveSetMembers()){
                i.setProgressStatus(ProgressStatus.taken);
                i.adjustPushType(PushType.full_with_progress_status);
            }
            OrderItem newItem = item.cloneOrderItem(activity.getApp(), order, cashier);
            newItem.setServingOrder(item.getServingOrder());
            newItem.setGuestNo(item.getGuestNo());
            // Rounding down keeps each clone at or below the exact fraction; the original item
            // absorbs what the rounding drops.
            newItem.setQuantity(PBLUtils.roundDown(newItem.getQuantity() * value, 2));
            newItem.setPushType(PushType.full_with_progress_status);
            // Sets set or pizza member quantities from the clone's new quantity and scales its
            // applied discounts by the same fraction.
            scaleOrderItem(newItem, newItem.getQuantity(), value);

            /*
             * If is kitchen notified, mark new item and members as kitchen notified too.
             */
            boolean isKitchenNotified = item.isKitchenNotified(null, null);
            if (isKitchenNotified) {
                newItem.setKitchenNotified(ReceiptStatus.printed, activity.getApp(), cashier, date);
            }

            /*
             * Mark the new item and its members as taken.
             */
            newItem.setProgressStatus(ProgressStatus.taken);
            for (OrderItem i : newItem.getActiveSetMembers()) {
                i.setProgressStatus(ProgressStatus.taken);
                i.adjustPushType(PushType.full_with_progress_status);
                if (isKitchenNotified) {
                    i.setKitchenNotified(ReceiptStatus.printed, activity.getApp(), cashier, date);
                }
            }

            newItem.copyNoteForOrderItemFromOrder(this.order, item);

            order.addOrderItem(newItem);
        }
        // Recalculates the new order's totals once all clones are added.
        Calc.calculateOrder(order);

    }

    public void setActivity(SplitOrdersPopupActivity activity) {
        this.activity = activity;
    }

    public void setCurrentCashier(User cashier) {
        this.cashier = cashier;
    }

    @Override
    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * value equals 1/splitPosition up to floating-point error, so toAdjust repeats each clone's
     * rounded-down quantity times the number of new orders. For quantity 1 and splitPosition 3:
     * roundDown(0.333…, 2) = 0.33, times 2 = 0.66, leaving 1 − 0.66 = 0.34 before PBLUtils.round,
     * so the three parts add up to 1.
     */
    public final void adjustOriginalItems(int splitPosition){
        double value = 1.0 - ((double)(splitPosition - 1)) * (1.0 / (double)(splitPosition));

        for(OrderItem item : order.getOrderItems(true)){
            double toAdjust = PBLUtils.roundDown(item.getQuantity() * value, 2);
            toAdjust = (splitPosition - 1) * toAdjust;
            item.setQuantity(PBLUtils.round(item.getQuantity() - toAdjust));
            item.setPushType(PushType.full_with_progress_status);
            // Member quantities follow the reduced quantity, and discounts are scaled by value as
            // in the clones.
            scaleOrderItem(item, item.getQuantity(), value);
        }
        Calc.calculateOrder(order);

    }

    /**
     * Applied discount amounts are multiplied by value and rounded, while member quantities are
     * set from quantity, not scaled. Items that are neither a set nor a mixed pizza only get their
     * discounts scaled.
     */
    public final void scaleOrderItem(OrderItem item, double quantity, double value) {


        for(AppliedDiscount discount : item.getAppliedDiscounts()){
            discount.setAmount(PBLUtils.round(discount.getAmount() * value));
        }
        // Each active member of a set receives the item's full quantity.
        if(item.isSet()){
            List<OrderItem> activeIntegralSetMembers = item.getActiveSetMembers();
            for(OrderItem member : activeIntegralSetMembers){
                member.setQuantity(quantity);
                member.setPushType(PushType.full_with_progress_status);
            }
        }else if(item.isMixedPizza()){

            // Spread the quantity over the parts; the last one takes the rounding remainder.
            List<OrderItem> activeSetMembers = item.getActiveSetMembers();
            double toSet = quantity;
            // E.g. quantity 1 over three parts: the first two get r = round(1/3) and the last gets
            // round(1 − 2r), so the parts add back to the quantity.
            double roundedQuantity = PBLUtils.round(toSet / activeSetMembers.size());
            double totalRounded = 0.0;
            for(int i=0;i<activeSetMembers.size();i++){
                if(i == activeSetMembers.size() - 1){
                    roundedQuantity = PBLUtils.round(toSet - totalRounded);
                }
                OrderItem member = activeSetMembers.get(i);
                member.setQuantity(roundedQuantity);
                member.setPushType(PushType.full_with_progress_status);
                totalRounded += roundedQuantity;
            }

        }
    }

    /**
     * Groups the order's items by guest number. The TreeMap keeps keys in ascending order, so the
     * lowest guest number stays in this order and each other guest gets a new order; with one
     * guest or none, nothing happens.
     */
    public final void splitByGuest() {

        TreeMap<Integer, List<OrderItem>> orderItems = new TreeMap<Integer, List<OrderItem>>();
        for(OrderItem item : order.getOrderItems(true)){
            if(orderItems.containsKey(item.getGuestNo())) {
                List<OrderItem> items = orderItems.get(item.getGuestNo());
                if (items != null) {
                    items.add(item);
                    orderItems.put(item.getGuestNo(), items);
                }
            }else{
                List<OrderItem> items = new ArrayList<OrderItem>();
                items.add(item);
                orderItems.put(item.getGuestNo(), items);
            }
        }
        if(orderItems.size() > 1){
            // The first guest's items stay in the current order
            orderItems.remove(orderItems.firstKey());

            for(Integer key : orderItems.keySet()){
                Order originalOrder = activity.getCurrentAdapter().getCurrentOrder();
                Order order = Order.startNewOrder(activity, activity.getCurrentAdapter().getCurrentOrder(), activity.getCurrentCashier(), PBActivityUtils.getInstance());
                if(originalOrder.getOrderClient() != null && originalOrder.getOrderClient().isActive()){
                    if(originalOrder.getOrderClient().getClient() != null){
                        PBLDbUtils.addOrderClient(order, originalOrder.getOrderClient().getClient(), OrderClient.OrderClientType.client, getApp());
                    }
                }
                if(originalOrder.getOrderRecipient() != null && originalOrder.getOrderRecipient().isActive()){
                    if(originalOrder.getOrderRecipient().getClient() != null){
                        PBLDbUtils.addOrderClient(order, originalOrder.getOrderRecipient().getClient(), OrderClient.OrderClientType.recipient, getApp());
                    }
                }
                if(originalOrder.getOrderInvoice() != null && originalOrder.getOrderInvoice().isActive()){
                    if(originalOrder.getOrderInvoice().getClient() != null){
                        showToast(R.string.bistro_error_split_order_invoice, 2);
                    }
                }

                List<OrderItem> items = orderItems.get(key);

                // Unlike splitOrder, nothing is cloned here: the guest's whole item list goes to
                // the previous-orders adapter's moveRight with 1.0 and the percent split type.
                activity.getPreviousAdapter().moveRight(order, 1.0, PreviousSplitOrdersAdapter.SplitType.percent, items);

                activity.getAllOrders().add(0,order);
                activity.getPreviousAdapter().getChangedOrder().add(order);
                activity.getPreviousAdapter().getActiveItems().add(0, order);
            }


            // Refresh runs only when at least one new order was created.
            activity.refresh();
        }
    }
}
