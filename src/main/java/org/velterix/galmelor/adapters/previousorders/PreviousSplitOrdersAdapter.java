/*
 * Lists every other active order, newest first, with that order's items as tappable child rows,
 * and moves items between those orders and the order being split in the hosting
 * SplitOrdersPopupActivity. Tapping item rows fills selectedOrderItems. A row's left arrow moves
 * the selected items of that order into the activity's current order through moveLeft, and its
 * right arrow moves the activity's current items into that row's order through moveRight. Both
 * moves clone items, adjust quantities and discounts, recalculate both orders, record them in
 * changedOrders and then ask the activity to refresh. While filteredItems is set, only orders
 * holding a filtered item, and only those items, are shown; setCurrentOrders clears the filter
 * again.
 */
package org.velterix.galmelor.adapters.previousorders;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.SplitOrdersPopupActivity;
import org.velterix.galmelor.fragments.dialogs.SplitOrderItemDialogFragment;
import org.velterix.galmelor.utils.PBUtils;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.OrderItemTableWelroRia;

/**
 * Holds the selection and move state for one split session and exposes it through getters. It
 * calls back into the activity for the current order, the current item selection, the shared
 * arrow, dialogs and refresh.
 */
public class PreviousSplitOrdersAdapter extends BaseAdapter implements Constants, Contract.TerminalPermission {
    public final SplitOrdersPopupActivity activity;
    /**
     * True for the terminal-mode layouts; it picks the tm row layouts and, in that mode, selecting
     * or deselecting leaves the text colours unchanged.
     */
    public final boolean tmMode;
    public final User user;
    /**
     * Items picked in the rows of the other orders. Membership goes through List.contains, so it
     * follows OrderItem.equals; moveLeft removes entries one by one as it moves them.
     */
    public final List<OrderItem> selectedOrderItems = new ArrayList<>();
    /**
     * The orders shown as rows, with the current order always removed. setCurrentOrders and
     * setFilteredOrder replace the list, and addOrders appends to it.
     */
    public List<Order> activeOrders;
    public final LayoutInflater inflater;
    /**
     * Collects the right-arrow button of every bound row. Duplicates are skipped, and buttons
     * from rows that are no longer attached are dropped when the next row is bound.
     */
    public final List<ImageButton> rightArrows = new ArrayList<>();
    /**
     * Orders touched in this session. It starts with the current order, and each source and target
     * order of a successful move is added at most once.
     */
    public final List<Order> changedOrders = new ArrayList<>();
    /**
     * Moved-to ids recorded by linkMovedItem. When a later whole move carries an id that is
     * already recorded, the linked items are rejected instead of the id being recorded again.
     */
    public final Set<UUID> movedToOrderItemIds = new HashSet<>();
    /**
     * Null means no filter. Otherwise only orders and items contained in this list are rendered,
     * and item rows use the filtered click handler.
     */
    public List<OrderItem> filteredItems;

    /**
     * Keeps only active orders and adds the current order to changedOrders, so it is always
     * reported. It then removes the current order from the shown list, which matches by
     * Order.equals, and sorts the rest newest first.
     */
    public PreviousSplitOrdersAdapter (SplitOrdersPopupActivity activity, ArrayList<Order> orders, Order currentOrder,
                                       User user) {
        this.user = user;
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        activeOrders = new LinkedList<>();
        for(Order order : orders) {
            if (order.isActive()) {
                activeOrders.add(order);
            }
        }
        changedOrders.add(currentOrder);
        activeOrders.remove(currentOrder);

        // Comparing o2 with o1 reverses the natural date order: orders created at 10:05 and 09:40
        // come out as 10:05, then 09:40.
        Collections.sort(activeOrders, (new Comparator<Order>() {

            @Override
            public int compare(Order o1, Order o2) {
                return o2.getCreatedAt().compareTo(o1.getCreatedAt());
            }
        }));
        this.tmMode = activity.isTm();
    }

    /**
     * Lets the inner listener class reach the activity field of this adapter.
     */
    public static SplitOrdersPopupActivity getActivity (PreviousSplitOrdersAdapter adapter) {
        return adapter.activity;
    }

    /**
     * Removes the current order from the caller's list, so that list itself is changed, then
     * appends the rest without sorting. With a filter active, the grown list goes through
     * setFilteredOrder again, so a new order appears only if it holds a filtered item.
     */
    public void addOrders (List<Order> activeOrders, Order currentOrder) {
        activeOrders.remove(currentOrder);
        this.activeOrders.addAll(activeOrders);

        if (filteredItems == null) {
            notifyDataSetChanged();
        } else {
            setFilteredOrder(filteredItems, this.activeOrders, currentOrder);
        }
    }

    /**
     * Recalculates the discounts of an OrderItem for a new quantity and marks the item
     * (and its set members) as printed and taken.
     */
    public final void updateQuantity (OrderItem item, double quantity) {

        // apply value also to discounts
        for (AppliedDiscount discount : item.getAppliedDiscounts()) {
            // Non-custom discounts are rebuilt from the discount definition: its refreshed amount,
            // or 0 when that is null, times the new quantity, so 0.50 at quantity 3 gives 1.50.
            // Custom discounts are scaled by new quantity over previousValue, so 2.00 on a
            // previous quantity of 4 becomes 0.50 at quantity 1. The move methods set
            // previousValue to the pre-split quantity before calling this.
            if (!discount.isCustom()) {
                discount.getDiscount().refresh();
                discount.setAmount(
                        PBLUtils.round(((discount.getDiscount().getAmount() != null) ? discount.getDiscount().getAmount() : 0)
                                               * quantity));
            } else {
                // for custom discounts
                discount.setAmount(PBLUtils.round(quantity / item.getPreviousValue() * discount.getAmount()));
            }
        }
        // One timestamp is shared by the item and its set members, so their kitchen-notified
        // stamps match.
        Date now = PBLDateUtils.getDate();
        // Every active set member takes the same quantity as the parent and is marked taken and
        // printed like it.
        if (item.isSet()) {
            List<OrderItem> setMembers = item.getActiveSetMembers();
            for (OrderItem orderItem : setMembers) {
                orderItem.setQuantity(quantity);
                orderItem.setPushType(PushType.full_with_progress_status);
                orderItem.setProgressStatus(ProgressStatus.taken);
                orderItem.setKitchenNotified(ReceiptStatus.printed, activity.getApp(), user, now);
            }
        } else if (item.isMixedPizza()) {
            // Mixed pizza parts share the quantity instead. Each part gets round(quantity / parts)
            // and the last gets what is left, so the parts add back up to the quantity: 1 over 3
            // parts gives round(1/3) to the first two and 1 minus their sum to the third. Only the
            // push type of these parts changes here.
            List<OrderItem> setMembers = item.getActiveSetMembers();
            double splitQuantity = PBLUtils.round(quantity / setMembers.size());
            double quantitySum = 0;
            for (int i = 0 ; i < setMembers.size() ; i++) {
                if (i == setMembers.size() - 1) {
                    splitQuantity = PBLUtils.round(quantity - quantitySum);
                }
                OrderItem orderItem = setMembers.get(i);
                orderItem.setQuantity(splitQuantity);
                orderItem.setPushType(PushType.full_with_progress_status);
                quantitySum += splitQuantity;
            }
        }
        // The item itself is marked printed and taken in every branch, after its members.
        item.setKitchenNotified(ReceiptStatus.printed, activity.getApp(), user, now);
        item.setProgressStatus(ProgressStatus.taken);
    }

    /**
     * Checks it multipayment is not consist on the actual order and on the order before splitting
     *
     * @param previousOrder - order before splitting
     * @throws IllegalAccessException if either order has payments
     */
    public final void checkPayments (Order previousOrder) throws IllegalAccessException {
        // A payment on either order blocks the split. Both move methods catch the
        // IllegalAccessException and show the split-payment toast.
        if (previousOrder.consistPayments() || activity.getCurrentOrder().consistPayments()) {
            throw new IllegalAccessException("Splitted orders can not consist payment - multipayment warning");
        }
    }

    /**
     * Checks every item before any is changed, so one failing item stops the whole move. The
     * voucher rule allows only a value of exactly 1; the size check is left to canSplitPercentage.
     */
    public final void validateSplit (double valueToCheck, List<OrderItem> items) {
        for (OrderItem orderItem : items) {
            if (!orderItem.canSplitPercentage(valueToCheck)) {
                throw new IllegalArgumentException("Splited orderItem has too small quantity");
            }
            if (orderItem.hasVoucherDiscount() && valueToCheck != 1) {
                throw new IllegalStateException("Splited orderItem has voucher discount");
            }
        }
    }

    /**
     * Returns the adapter's own list of shown orders rather than a copy.
     */
    public List<Order> getActiveItems () {
        return activeOrders;
    }

    public List<Order> getChangedOrder () {
        return changedOrders;
    }

    @Override
    public int getCount () {
        return activeOrders.size();
    }

    @Override
    public Object getItem (int position) {
        return activeOrders.get(position);
    }

    /**
     * The row position is used as the id, so ids change whenever the list changes.
     */
    @Override
    public long getItemId (int position) {
        return position;
    }

    public List<OrderItem> getSelectedItems () {
        return selectedOrderItems;
    }

    /**
     * Inflates a new row on every call and does not reuse convertView, so each order's item block
     * starts empty and is filled again from the order's items. After the header and child rows are
     * built, it sets the arrow state and attaches one listener to the arrows.
     */
    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        Order order = (Order) getItem(position);

        View rowView = null;

        if (tmMode) {
            rowView = inflater.inflate(R.layout.listview_tm_split_orders_previous, parent, false);
        } else {
            rowView = inflater.inflate(R.layout.listview_split_orders_previous, parent, false);
        }

        bindOrderHolder(rowView, order);
        OrderHolder orderHolder = (OrderHolder) rowView.getTag();
        for (Iterator<ImageButton> it = rightArrows.iterator(); it.hasNext(); ) {
            if (!it.next().isAttachedToWindow()) {
                it.remove();
            }
        }
        if (!rightArrows.contains(orderHolder.moveRightButton)) {
            rightArrows.add(orderHolder.moveRightButton);
        }
        orderHolder.idView.setText(order.getTransactionId(activity));
        // Totals use two decimals in the device locale, so the decimal separator can be a comma.
        orderHolder.priceView.setText(String.format(Locale.getDefault(), "%.2f", order.getGrossPriceTotal()));
        // the short order number view exists only in some layouts
        if (orderHolder.shortNoView != null) {
            orderHolder.shortNoView.setText(String.valueOf(order.getSecondaryOrderNo()));
        }

        // Sizes the target icon to 15dp as 15 times the integer dpi over 160, using integer
        // division: 420 dpi gives 6300 / 160 = 39 px.
        final float scale = activity.getResources().getDisplayMetrics().densityDpi;
        int px = 15 * (int) scale / 160;
        Drawable targetDrawable = ResourcesCompat.getDrawable(activity.getResources(),
                PBUtils.getTargetIcon(order.getTarget(), tmMode), null);
        if (targetDrawable != null) {
            targetDrawable.setBounds(0, 0, px, px);
        }
        // setCompoundDrawables uses the bounds set above; when the drawable is null, the table
        // view shows no icon.
        orderHolder.tableView.setCompoundDrawables(targetDrawable, null, null, null);
        orderHolder.tableView.setText(
                PBLStringUtils.getTargetStringForPrinters(Locale.getDefault(), order, activity));

        Note orderNote = order.getOrderNote();
        OrderClient client = order.getOrderClient();
        // Four cases: client and note both shown, only one of them shown with the other hidden, or
        // both hidden.
        if (client != null && orderNote != null) {
            orderHolder.clientView.setText(client.getNameOrEmailOrStreetOrNoteOrPhoneOrCity(activity));
            orderHolder.noteView.setText(orderNote.getText());
        } else if (client != null) {
            orderHolder.clientView.setText(client.getNameOrEmailOrStreetOrNoteOrPhoneOrCity(activity));
            orderHolder.noteView.setVisibility(View.GONE);
        } else if (orderNote != null) {
            orderHolder.clientView.setVisibility(View.GONE);
            orderHolder.noteView.setText(orderNote.getText());
        } else {
            orderHolder.clientView.setVisibility(View.GONE);
            orderHolder.noteView.setVisibility(View.GONE);

        }
        // Orders from today show the time with seconds, and older orders show day/month and time,
        // for example 14:03:27 against 03/11 14:03.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        SimpleDateFormat sdfNotToday = new SimpleDateFormat("dd/MM HH:mm", Locale.getDefault());
        boolean isToday = DateUtils.isToday(order.getCreatedAt().getTime());
        orderHolder.timeView.setText((isToday ? sdf : sdfNotToday).format(order.getCreatedAt()));
        // Without a filter every item from getOrderItems(true) gets a child row; with a filter
        // only items contained in filteredItems do, and the rest are skipped.
        for (OrderItem item : order.getOrderItems(true)) {
            if (filteredItems == null) {
                View rowViewOrderItem = null;
                if (tmMode) {
                    rowViewOrderItem = inflater.inflate(R.layout.listview_tm_split_order_current,
                            orderHolder.otherOrdersBlock, false);
                } else {
                    rowViewOrderItem = inflater.inflate(R.layout.listview_split_order_current,
                            orderHolder.otherOrdersBlock, false);
                }

                // The child view is added to the block before binding. bindOrderItemHolder also
                // points the item back at this row's order through setOrder.
                orderHolder.otherOrdersBlock.addView(rowViewOrderItem);
                bindOrderItemHolder(rowViewOrderItem, item, orderHolder);
                OrderItemHolder itemHolder = (OrderItemHolder) rowViewOrderItem.getTag();
                itemHolder.itemNameView.setText(item.getItemName());
                itemHolder.itemPriceView.setText(
                        String.format(Locale.getDefault(), "%.2f", item.getGrossPriceTotalWithGlobalDiscount()));
                itemHolder.itemQuantityView.setText(
                        String.format(Locale.getDefault(), "%.2f", item.getQuantity()));

                // The guest line appears only when the multiple_guests module is enabled for the
                // current location and the order's items carry different guest numbers.
                if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.multiple_guests,
                        activity.getApp().getCurrentLocation()) && order.hasDifferentGuestNo()) {
                    itemHolder.guestNoLayout.setVisibility(View.VISIBLE);
                    String guest = activity.getApp().getString(R.string.customize_order_item_guest_no) + " "
                                           + item.getGuestNo();
                    itemHolder.guestNoView.setText(guest);
                } else {
                    itemHolder.guestNoLayout.setVisibility(View.GONE);
                }

                // Builds the detail line. An active ingredient that is not included gets "+ ", an
                // included one marked returned gets "- ", and entries are joined by ", ".
                // Quantities above 1 get a 0.## prefix, so 2 becomes "2x " and 1.5 becomes "1.5x
                // ", while a quantity of exactly 1 gets no prefix.
                StringBuilder ingredientsBuilder = new StringBuilder();
                for (OrderItemIngredient ing : item.getOrderItemIngredients()) {
                    if (ing.isActive() && !ing.isIncluded()) {
                        if (ingredientsBuilder.length() > 0) {
                            ingredientsBuilder.append(", ");
                        }
                        ingredientsBuilder.append("+ ");
                        if (ing.getIngredientQuantity() > 1) {
                            ingredientsBuilder.append(new DecimalFormat("0.##").format(ing.getIngredientQuantity()));
                            ingredientsBuilder.append("x ");
                        }
                        ingredientsBuilder.append(ing.getIngredientName());
                    } else if (ing.isActive() && ing.isReturned()) {
                        if (ingredientsBuilder.length() > 0) {
                            ingredientsBuilder.append(", ");
                        }
                        ingredientsBuilder.append("- ");
                        if (ing.getIngredientQuantity() > 1) {
                            ingredientsBuilder.append(new DecimalFormat("0.##").format(ing.getIngredientQuantity()));
                            ingredientsBuilder.append("x ");
                        }
                        ingredientsBuilder.append(ing.getIngredientName());
                    }
                }

                // Each active discount is appended after the ingredients with "- " and its name,
                // giving lines such as "+ 2x Cheese, - Onion, - Lunch".
                for (AppliedDiscount discount : item.getAppliedDiscounts()) {
                    if (discount.isActive()) {
                        if (ingredientsBuilder.length() > 0) {
                            ingredientsBuilder.append(", ");
                        }
                        ingredientsBuilder.append("- ");
                        ingredientsBuilder.append(discount.getName());
                    }
                }

                // When the line is empty the ingredients view is not touched and keeps the
                // layout's own text.
                if (!ingredientsBuilder.toString().isEmpty()) {
                    itemHolder.ingredientsView.setText(ingredientsBuilder.toString());
                }

                // Applies the selected look to items that are already selected, since the newly
                // inflated row starts unselected.
                applySelectedStyle(itemHolder);
                // A click toggles this item in selectedOrderItems through the holder read from the
                // clicked view's tag.
                itemHolder.itemLayout.setOnClickListener(view -> {
                    onItemClick(view);
                });
            } else if (filteredItems.contains(item)) {
                // we have a filter, check the item is in the filtered list
                View rowViewOrderItem = null;
                if (tmMode) {
                    rowViewOrderItem = inflater.inflate(R.layout.listview_tm_split_order_current,
                            orderHolder.otherOrdersBlock, false);
                } else {
                    rowViewOrderItem = inflater.inflate(R.layout.listview_split_order_current,
                            orderHolder.otherOrdersBlock, false);
                }

                orderHolder.otherOrdersBlock.addView(rowViewOrderItem);
                bindOrderItemHolder(rowViewOrderItem, item, orderHolder);
                OrderItemHolder itemHolder = (OrderItemHolder) rowViewOrderItem.getTag();
                itemHolder.itemNameView.setText(item.getItemName());
                itemHolder.itemPriceView.setText(
                        String.format(Locale.getDefault(), "%.2f", item.getGrossPriceTotalWithGlobalDiscount()));
                itemHolder.itemQuantityView.setText(
                        String.format(Locale.getDefault(), "%.2f", item.getQuantity()));
                if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.multiple_guests,
                        activity.getApp().getCurrentLocation()) && order.hasDifferentGuestNo()) {
                    itemHolder.guestNoLayout.setVisibility(View.VISIBLE);
                    String guest = activity.getApp().getString(R.string.customize_order_item_guest_no) + " "
                                           + item.getGuestNo();
                    itemHolder.guestNoView.setText(guest);
                } else {
                    itemHolder.guestNoLayout.setVisibility(View.GONE);
                }
                // In the filtered branch the detail line differs: every active ingredient is
                // listed with "+ ", whatever its included or returned state.
                StringBuilder ingredientsBuilder = new StringBuilder();
                for (OrderItemIngredient ing : item.getOrderItemIngredients()) {
                    if (ing.isActive()) {
                        if (ingredientsBuilder.length() > 0) {
                            ingredientsBuilder.append(", ");
                        }
                        ingredientsBuilder.append("+ ");
                        if (ing.getIngredientQuantity() > 1) {
                            ingredientsBuilder.append(new DecimalFormat("0.##").format(ing.getIngredientQuantity()));
                            ingredientsBuilder.append("x ");
                        }
                        ingredientsBuilder.append(ing.getIngredientName());
                    }
                }

                for (AppliedDiscount discount : item.getAppliedDiscounts()) {
                    if (discount.isActive()) {
                        if (ingredientsBuilder.length() > 0) {
                            ingredientsBuilder.append(", ");
                        }
                        ingredientsBuilder.append("- ");
                        ingredientsBuilder.append(discount.getName());
                    }
                }

                if (!ingredientsBuilder.toString().isEmpty()) {
                    itemHolder.ingredientsView.setText(ingredientsBuilder.toString());
                }
                applySelectedStyle(itemHolder);
                itemHolder.itemLayout.setOnClickListener(view -> {
                    // Filtered rows are wired to onFilteredItemClick, which toggles the selection
                    // the same way.
                    onFilteredItemClick(view);
                });
            }
        }

        // Arrow state is set once all child rows exist. A single listener instance handles both
        // arrows and both click kinds, branching on the view id.
        updateArrows(orderHolder);
        MoveOrderItemListener moveOrderItemListener = new MoveOrderItemListener(orderHolder);
        orderHolder.moveRightButton.setOnClickListener(moveOrderItemListener);
        // Layouts without a left arrow leave moveLeftButton null; updateArrows and toggleSelection
        // then use the activity's own arrow instead.
        if (orderHolder.moveLeftButton != null) {
            orderHolder.moveLeftButton.setOnClickListener(moveOrderItemListener);
            orderHolder.moveLeftButton.setOnLongClickListener(moveOrderItemListener);
        }
        orderHolder.moveRightButton.setOnLongClickListener(moveOrderItemListener);

        return rowView;
    }

    /**
     * Returns the amount of the first active discount only, or 0.0 when none is active. The move
     * methods use it to read the discount before and after a split.
     */
    public final double getDiscountAmount (OrderItem item) {
        for (AppliedDiscount discount : item.getAppliedDiscounts()) {
            if (discount.isActive()) {
                return discount.getAmount();
            }
        }
        return 0.0;
    }

    /**
     * Uses List.contains, so a match follows OrderItem.equals.
     */
    public final boolean isSelected (OrderItem item) {
        return selectedOrderItems.contains(item);
    }

    public final void onItemClick (View view) {
        OrderItemHolder holder = (OrderItemHolder) view.getTag();
        toggleSelection(holder);
    }

    /**
     * Behaves like onItemClick; the filtered item rows are wired to this one.
     */
    public final void onFilteredItemClick(View view) {
        OrderItemHolder holder = (OrderItemHolder) view.getTag();
        toggleSelection(holder);
    }

    /**
     * Only sets the selected look and never resets it, which relies on the row being freshly
     * inflated and unselected. Outside tm mode all five text views turn white.
     */
    public final void applySelectedStyle(OrderItemHolder itemHolder) {
        if (isSelected(itemHolder.orderItem)) {
            itemHolder.itemLayout.setSelected(true);
            itemHolder.checkBox.setSelected(true);
            if (!tmMode) {
                itemHolder.itemNameView.setTextColor(Color.WHITE);
                itemHolder.itemPriceView.setTextColor(Color.WHITE);
                itemHolder.itemQuantityView.setTextColor(Color.WHITE);
                itemHolder.ingredientsView.setTextColor(Color.WHITE);
                itemHolder.guestNoView.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * The left arrow is active when the current order is empty or when any item of this row's
     * order is selected. All tracked right arrows follow one rule: they are active while the
     * activity has current items.
     */
    public final void updateArrows (OrderHolder orderHolder) {
        // left arrow
        boolean selectedArrowLeft = false;
        if (activity.getCurrentOrder() != null && activity.getCurrentOrder().isOrderEmpty()) {
            selectedArrowLeft = true;
        } else {
            for (OrderItem orderItem : orderHolder.order.getOrderItems(true)) {
                if (getSelectedItems().contains(orderItem)) {
                    selectedArrowLeft = true;
                    break;
                }
            }
        }

        // With no left button in this row, the state goes to the activity's shared arrow, so the
        // last row bound decides it.
        if (orderHolder.moveLeftButton != null) {
            orderHolder.moveLeftButton.setSelected(selectedArrowLeft);
        } else {
            if (selectedArrowLeft) {
                activity.selectArrow();
            } else {
                activity.unselectArrow();
            }
        }

        // right arrow
        if (!activity.getCurrentItems().isEmpty()) {
            for (ImageButton rightArrow : rightArrows) {
                rightArrow.setSelected(true);
            }
        } else {
            for (ImageButton rightArrow : rightArrows) {
                rightArrow.setSelected(false);
            }
        }
    }

    /**
     * Moves the given items of a listed order into the activity's current order, either whole or a
     * share of each. For percent, splitValue is a fraction of each item such as 0.5; for quantity,
     * it is an absolute amount. Any exception is undone as far as the passed items allow, answered
     * with a toast chosen by exception type, and logged; the activity refreshes in both outcomes.
     */
    public void moveLeft (List<OrderItem> filteredItems, Order order, double splitValue, SplitType splitType) {
        OrderItem clonedOrderItem = null;
        try {
            checkPayments(order);
            validateSplit(splitValue, filteredItems);

            Date now = PBLDateUtils.getDate();
            for (OrderItem filteredItem : filteredItems) {
                // An item moves whole at 100 percent, or when the quantity asked equals its own
                // quantity, such as 3 of 3; the comparison is exact on doubles.
                boolean wholeItem = (splitValue == 1 && splitType == SplitType.percent)
                                            || (splitType == SplitType.quantity
                                                        && splitValue == filteredItem.getQuantity());

                // Looks the item up by id in the source order; an item that is not found is
                // skipped without error.
                OrderItem currentItem = order.getOrderItem(filteredItem.getId(), true);
                if (currentItem == null) {
                    continue;
                }

                // previousValue keeps the pre-split quantity on both the source and the clone.
                // updateQuantity scales custom discounts by it, and the error path restores it.
                currentItem.setPreviousValue(currentItem.getQuantity());
                // The item is removed from the selection before cloning, so it stays deselected
                // even if a later step throws.
                getSelectedItems().remove(currentItem);

                // The clone is created for the current order with the whole-item flag, and it
                // carries over the serving order and guest number.
                clonedOrderItem = currentItem.cloneOrderItem(activity.getApp(), activity.getCurrentOrder(),
                        wholeItem, now, user);
                clonedOrderItem.setPreviousValue(currentItem.getQuantity());
                clonedOrderItem.setServingOrder(currentItem.getServingOrder());
                clonedOrderItem.setGuestNo(currentItem.getGuestNo());
                // The clone takes its share: percent multiplies the clone's quantity by
                // splitValue, and quantity takes splitValue itself, both through
                // PBLUtils.roundDown(..., 2). A quantity of 3 at 0.5 gives a clone of 1.5.
                if (splitType == SplitType.percent) {
                    clonedOrderItem.setQuantity(PBLUtils.roundDown(clonedOrderItem.getQuantity() * splitValue, 2));
                } else if (splitType == SplitType.quantity) {
                    clonedOrderItem.setQuantity(PBLUtils.roundDown(splitValue, 2));
                }
                clonedOrderItem.setPushType(PushType.full_with_progress_status);
                clonedOrderItem.setProgressStatus(ProgressStatus.taken);

                // A whole move adds the clone, links it to the source through linkMovedItem,
                // deactivates the source, and marks the clone's set members taken.
                if (wholeItem) {
                    activity.getCurrentOrder().addOrderItem(clonedOrderItem);
                    linkMovedItem(clonedOrderItem, currentItem, activity.getCurrentOrder());
                    currentItem.setActive(false);

                    List<OrderItem> setElements = clonedOrderItem.getActiveSetMembers();
                    for (OrderItem element : setElements) {
                        element.setPushType(PushType.full_with_progress_status);
                        element.setProgressStatus(ProgressStatus.taken);
                    }
                } else {
                    // Changing old ordeItem quantity
                    if (splitType == SplitType.percent) {
                        // The source keeps the remainder, so 3 minus a clone of 1.5 leaves 1.5.
                        // For percent it subtracts the clone's rounded-down quantity, so source
                        // and clone add up to the original.
                        currentItem.setQuantity(
                                PBLUtils.round(currentItem.getQuantity() - clonedOrderItem.getQuantity()));
                    } else if (splitType == SplitType.quantity) {
                        currentItem.setQuantity(PBLUtils.round(currentItem.getQuantity() - splitValue));
                    }

                    currentItem.setPushType(PushType.full_with_progress_status);
                    // Splits the discount. before is the source's first active discount amount
                    // before rescaling, after is the clone's amount once rescaled, and the
                    // source's active discounts are set to the difference so the total stays the
                    // same: 2.00 before with 0.50 on the clone leaves 1.50 on the source.
                    double before = getDiscountAmount(currentItem);
                    updateQuantity(currentItem, currentItem.getQuantity());
                    updateQuantity(clonedOrderItem, clonedOrderItem.getQuantity());

                    double after = getDiscountAmount(clonedOrderItem);
                    double dif = before - after;
                    setDiscountAmounts(currentItem, dif);

                    // Fetches the item by id from the source order again and writes the new
                    // quantity and push type onto that instance too.
                    OrderItem currentItemFromSelectedOrder = order.getOrderItem(currentItem.getId(), true);
                    if (currentItemFromSelectedOrder != null) {
                        currentItemFromSelectedOrder.setQuantity(currentItem.getQuantity());
                        currentItemFromSelectedOrder.setPushType(PushType.full_with_progress_status);
                    }
                    activity.getCurrentOrder().addOrderItem(clonedOrderItem);
                }

                // Both orders go into changedOrders, each at most once.
                if (!changedOrders.contains(order)) {
                    changedOrders.add(order);
                }
                if (!changedOrders.contains(activity.getCurrentOrder())) {
                    changedOrders.add(activity.getCurrentOrder());
                }
            }

            // Totals are recalculated only after all items have moved; each order is then checked
            // against the maximum price, which can show a toast.
            Calc.calculateOrder(order);
            Calc.calculateOrder(activity.getCurrentOrder());

            PBLUtils.checkMaxPriceAndShowToast(order, activity.getApp());
            PBLUtils.checkMaxPriceAndShowToast(activity.getCurrentOrder(), activity.getApp());

            // Clears the caller's list; for the arrow click it is a list built just for this call.
            filteredItems.clear();
        } catch (Exception e) {
            // Every passed item is reactivated, and when its previousValue is not 0, its discounts
            // and quantity are set back to that value. Only the last clone, held in
            // clonedOrderItem, is deactivated.
            for (OrderItem orderItem : filteredItems) {
                orderItem.setActive(true);

                if (orderItem.getPreviousValue() != 0) {
                    updateQuantity(orderItem, orderItem.getPreviousValue());
                    orderItem.setQuantity(orderItem.getPreviousValue());
                }
            }
            if (clonedOrderItem != null) {
                clonedOrderItem.setActive(false);
            }

            // IllegalAccessException comes from checkPayments and IllegalStateException from the
            // voucher rule. Anything else, including the too-small-quantity
            // IllegalArgumentException, gets the generic message.
            if (e instanceof IllegalAccessException) {
                activity.getApp().showToast(R.string.bistro_error_order_split_payment, 2);
            } else if (e instanceof IllegalStateException) {
                activity.getApp().showToast(R.string.split_voucher_discount_error, 2);
            } else {
                activity.getApp().showToast(R.string.bistro_error_order_value_item, 2);
            }
            filteredItems.clear();
            Log.e("GalmeLor", e.toString(), e);
        }
        activity.refresh();
    }

    /**
     * Moves items of the activity's current order into the given listed order, mirroring moveLeft
     * in the other direction. With an empty filteredItems every item of the current order is split
     * by the same value; otherwise only the passed items are. The current order is recalculated
     * before the split, and both orders are recalculated after it.
     */
    public void moveRight (Order order, double splitValue, SplitType splitType, List<OrderItem> filteredItems) {
        OrderItem clonedOrderItem = null;
        try {
            checkPayments(order);
            Calc.calculateOrder(activity.getCurrentOrder());

            Date now = PBLDateUtils.getDate();
            if (filteredItems.isEmpty()) {
                // With no explicit items, the whole current order is validated and then iterated.
                validateSplit(splitValue, activity.getCurrentOrder().getOrderItems(true));

                for (OrderItem orderItemFromCurrentOrder : activity.getCurrentOrder().getOrderItems(true)) {

                    // Uses the same whole-item rule as moveLeft: 100 percent, or a quantity equal
                    // to the item's own.
                    boolean wholeItem = (splitValue == 1 && splitType == SplitType.percent) ||
                                                (splitType == SplitType.quantity &&
                                                         splitValue == orderItemFromCurrentOrder.getQuantity());

                    // Clones into the target order; the serving order and guest number are carried
                    // over, and previousValue stores the pre-split quantity on both sides.
                    clonedOrderItem = orderItemFromCurrentOrder.cloneOrderItem(activity.getApp(), order, wholeItem, now,
                            user);
                    clonedOrderItem.setServingOrder(orderItemFromCurrentOrder.getServingOrder());
                    clonedOrderItem.setGuestNo(orderItemFromCurrentOrder.getGuestNo());
                    orderItemFromCurrentOrder.setPreviousValue(orderItemFromCurrentOrder.getQuantity());
                    clonedOrderItem.setPreviousValue(orderItemFromCurrentOrder.getQuantity());

                    if (splitType == SplitType.percent) {
                        clonedOrderItem.setQuantity(PBLUtils.roundDown(clonedOrderItem.getQuantity() * splitValue, 2));
                    } else if (splitType == SplitType.quantity) {
                        clonedOrderItem.setQuantity(PBLUtils.roundDown(splitValue, 2));
                    }
                    clonedOrderItem.setPushType(PushType.full_with_progress_status);
                    clonedOrderItem.setProgressStatus(ProgressStatus.taken);

                    // A whole move links the clone through linkMovedItem with the target order and
                    // deactivates the source item.
                    if (wholeItem) {
                        order.addOrderItem(clonedOrderItem);
                        linkMovedItem(clonedOrderItem, orderItemFromCurrentOrder, order);
                        orderItemFromCurrentOrder.setActive(false);

                        final List<OrderItem> setElements = clonedOrderItem.getActiveSetMembers();
                        for (OrderItem element : setElements) {
                            element.setPushType(PushType.full_with_progress_status);
                            element.setProgressStatus(ProgressStatus.taken);
                        }
                    } else {
                        // A partial move leaves the remainder on the source, splits the discount
                        // with the same before-minus-after rule as moveLeft, then adds the clone
                        // to the target order.
                        if (splitType == SplitType.percent) {
                            orderItemFromCurrentOrder.setQuantity(
                                    PBLUtils.round(orderItemFromCurrentOrder.getQuantity() - clonedOrderItem.getQuantity()));
                        } else if (splitType == SplitType.quantity) {
                            orderItemFromCurrentOrder.setQuantity(
                                    PBLUtils.round(orderItemFromCurrentOrder.getQuantity() - splitValue));
                        }
                        orderItemFromCurrentOrder.setPushType(PushType.full_with_progress_status);
                        double before = getDiscountAmount(orderItemFromCurrentOrder);
                        updateQuantity(orderItemFromCurrentOrder, orderItemFromCurrentOrder.getQuantity());
                        updateQuantity(clonedOrderItem, clonedOrderItem.getQuantity());
                        double after = getDiscountAmount(clonedOrderItem);

                        double dif = before - after;
                        setDiscountAmounts(orderItemFromCurrentOrder, dif);
                        order.addOrderItem(clonedOrderItem);
                    }
                }

            } else {
                // Explicit items are validated as a group before any clone is made.
                validateSplit(splitValue, filteredItems);

                for (OrderItem orderItemFromCurrentOrder : filteredItems) {

                    boolean wholeItem = (splitValue == 1 && splitType == SplitType.percent) ||
                                                (splitType == SplitType.quantity &&
                                                         splitValue == orderItemFromCurrentOrder.getQuantity());

                    clonedOrderItem = orderItemFromCurrentOrder.cloneOrderItem(activity.getApp(), order, wholeItem, now,
                            user);
                    clonedOrderItem.setServingOrder(orderItemFromCurrentOrder.getServingOrder());
                    clonedOrderItem.setGuestNo(orderItemFromCurrentOrder.getGuestNo());

                    orderItemFromCurrentOrder.setPreviousValue(orderItemFromCurrentOrder.getQuantity());
                    clonedOrderItem.setPreviousValue(orderItemFromCurrentOrder.getQuantity());
                    if (splitType == SplitType.percent) {
                        clonedOrderItem.setQuantity(PBLUtils.roundDown(clonedOrderItem.getQuantity() * splitValue, 2));
                    } else if (splitType == SplitType.quantity) {
                        clonedOrderItem.setQuantity(PBLUtils.roundDown(splitValue, 2));
                    }
                    clonedOrderItem.setPushType(PushType.full_with_progress_status);
                    clonedOrderItem.setProgressStatus(ProgressStatus.taken);

                    if (wholeItem) {
                        order.addOrderItem(clonedOrderItem);
                        linkMovedItem(clonedOrderItem, orderItemFromCurrentOrder, order);
                        orderItemFromCurrentOrder.setActive(false);

                        final List<OrderItem> setElements = clonedOrderItem.getActiveSetMembers();
                        for (OrderItem element : setElements) {
                            element.setPushType(PushType.full_with_progress_status);
                            element.setProgressStatus(ProgressStatus.taken);
                        }
                    } else {
                        if (splitType == SplitType.percent) {
                            orderItemFromCurrentOrder.setQuantity(
                                    PBLUtils.round(orderItemFromCurrentOrder.getQuantity() - clonedOrderItem.getQuantity()));
                        } else if (splitType == SplitType.quantity) {
                            orderItemFromCurrentOrder.setQuantity(
                                    PBLUtils.round(orderItemFromCurrentOrder.getQuantity() - splitValue));
                        }
                        orderItemFromCurrentOrder.setPushType(PushType.full_with_progress_status);
                        double before = getDiscountAmount(orderItemFromCurrentOrder);
                        updateQuantity(orderItemFromCurrentOrder, orderItemFromCurrentOrder.getQuantity());
                        updateQuantity(clonedOrderItem, clonedOrderItem.getQuantity());
                        double after = getDiscountAmount(clonedOrderItem);
                        double dif = before - after;
                        setDiscountAmounts(orderItemFromCurrentOrder, dif);
                        order.addOrderItem(clonedOrderItem);

                    }
                }
            }

            Calc.calculateOrder(order);
            Calc.calculateOrder(activity.getCurrentOrder());

            PBLUtils.checkMaxPriceAndShowToast(order, activity.getApp());
            PBLUtils.checkMaxPriceAndShowToast(activity.getCurrentOrder(), activity.getApp());

            // Clears the passed list, which for the arrow click is the activity's own current-item
            // list.
            filteredItems.clear();
            activity.refresh();

            // Here the orders are recorded only on success, after the refresh.
            if (!changedOrders.contains(order)) {
                changedOrders.add(order);
            }
            if (!changedOrders.contains(activity.getCurrentOrder())) {
                changedOrders.add(activity.getCurrentOrder());
            }
        } catch (Exception e) {
            // Unlike moveLeft, the too-small-quantity IllegalArgumentException gets its own toast
            // here.
            Log.e("GalmeLor", e.toString(), e);
            if (e instanceof IllegalAccessException) {
                activity.getApp().showToast(R.string.bistro_error_order_split_payment, 2);
            } else if (e instanceof IllegalArgumentException) {
                activity.getApp().showToast(R.string.bistro_error_split_order_item, 2);
            } else if (e instanceof IllegalStateException) {
                activity.getApp().showToast(R.string.split_voucher_discount_error, 2);
            } else {
                activity.getApp().showToast(R.string.bistro_error_order_value_item, 2);
            }

            // Each passed item is reactivated and, with a non-zero previousValue, set back to that
            // value and marked for a full push. Only the last clone is deactivated.
            for (OrderItem orderItem : filteredItems) {
                orderItem.setActive(true);

                if (orderItem.getPreviousValue() != 0) {
                    updateQuantity(orderItem, orderItem.getPreviousValue());
                    orderItem.setQuantity(orderItem.getPreviousValue());
                    orderItem.setPushType(PushType.full_with_progress_status);
                }
            }
            if (clonedOrderItem != null) {
                clonedOrderItem.setActive(false);
            }
        }
        // Runs on every path, including after the refresh already made inside the try.
        activity.refresh();
    }

    /**
     * Writes the same amount to every active discount, so with several active discounts each one
     * gets the full value.
     */
    public final void setDiscountAmounts (OrderItem item, double amount) {
        for (AppliedDiscount discount : item.getAppliedDiscounts()) {
            if (discount.isActive()) {
                discount.setAmount(amount);
            }
        }
    }

    /**
     * Looks up the header views once and stores them in an OrderHolder tag. A view the inflated
     * layout lacks comes back null, which getView checks for the left arrow and the short number.
     */
    public final void bindOrderHolder (View rowView, Order order) {
        OrderHolder orderHolder = new OrderHolder();
        orderHolder.moveRightButton = (ImageButton) rowView.findViewById(R.id.split_orders_button_arrow_right);
        orderHolder.moveLeftButton = (ImageButton) rowView.findViewById(R.id.split_orders_button_arrow_left);
        orderHolder.priceView = (TextView) rowView.findViewById(R.id.split_orders_textview_price);
        orderHolder.idView = (TextView) rowView.findViewById(R.id.split_orders_textview_id);
        orderHolder.tableView = (TextView) rowView.findViewById(R.id.split_orders_textview_table);
        orderHolder.clientView = (TextView) rowView.findViewById(R.id.split_orders_textview_client);
        orderHolder.noteView = (TextView) rowView.findViewById(R.id.split_orders_textview_note);
        orderHolder.timeView = (TextView) rowView.findViewById(R.id.split_orders_textview_time);
        orderHolder.otherOrdersBlock = (TableLayout) rowView.findViewById(R.id.split_orders_other_order_block);
        orderHolder.shortNoView = (TextView) rowView.findViewById(R.id.split_orders_short_no);

        orderHolder.order = order;
        rowView.setTag(orderHolder);
    }

    /**
     * Also attaches the item to the row's order through setOrder and stores the name view's
     * original colours, which toggleSelection restores on deselect.
     */
    public final void bindOrderItemHolder (View rowViewOrderItem, OrderItem item, OrderHolder orderHolder) {
        OrderItemHolder holder = new OrderItemHolder();
        holder.itemLayout = (LinearLayout) rowViewOrderItem.findViewById(R.id.order_history_item);
        holder.itemNameView = (TextView) rowViewOrderItem.findViewById(R.id.order_history_item_name);
        holder.itemQuantityView = (TextView) rowViewOrderItem.findViewById(R.id.order_history_item_quantity);
        holder.itemPriceView = (TextView) rowViewOrderItem.findViewById(R.id.order_history_item_price_sum);
        holder.ingredientsView = (TextView) rowViewOrderItem.findViewById(R.id.table_history_ingredients);
        holder.checkBox = (CheckBox) rowViewOrderItem.findViewById(R.id.order_history_item_checkbox);
        holder.guestNoLayout = (LinearLayout) rowViewOrderItem.findViewById(R.id.guest_no_layout);
        holder.guestNoView = (TextView) rowViewOrderItem.findViewById(R.id.guest_no);

        holder.orderItem = item;
        holder.orderHolder = orderHolder;
        item.setOrder(orderHolder.order);
        holder.defaultTextColors = holder.itemNameView.getTextColors();
        rowViewOrderItem.setTag(holder);
    }

    /**
     * Keeps moved-to links in step after a whole move. It first queries stored order items for the
     * newest one on hold whose moved_to_order_item_id is the clone's id and points it at the
     * source item instead. It then tracks the source item's own moved-to id in
     * movedToOrderItemIds.
     */
    public final void linkMovedItem (OrderItem target, OrderItem movedItem, Order targetOrder) {
        // find parent order item and sync on backend
        OrderItem parentTo = OrderItemTableWelroRia.getFirst(
                "moved_to_order_item_id='" + target.getId() + "'" + " AND progress_status='" + ProgressStatus.hold
                                                                            + '\'', "created_at DESC");
        // If that item belongs to the target order, the instance held by the order is updated.
        // Otherwise the stored row is written directly with push type full, a new updated_at and
        // is_synced false, and its order gets a new updated_at and is_synced false as well.
        if (parentTo != null) {
            if (parentTo.getOrder().equals(targetOrder)) {
                // item moved on same order
                for (OrderItem movedParent : targetOrder.getOrderItems()) {
                    if (parentTo.equals(movedParent)) {
                        movedParent.setMovedToOrderItem(movedItem.getId());
                    }
                }
            } else {
                parentTo.update(new WelroRiaUpdateBuilder().put("moved_to_order_item_id", movedItem.getId())
                        .put("push_type", PushType.full).put("updated_at", PBLDateUtils.getDate())
                        .put("is_synced", false));
                parentTo.getOrder().update(new WelroRiaUpdateBuilder().put("updated_at", PBLDateUtils.getDate())
                        .put("is_synced", false));
            }
        }

        // A moved-to id already recorded in this session means a repeat move. Items in the target
        // order pointing at that id are set rejected and unlinked, the id leaves the set, and the
        // moved item is rejected and unlinked too. Otherwise the id is recorded, even when it is
        // null.
        if (movedToOrderItemIds.contains(movedItem.getMovedToOrderItem())) {
            // find and reject the items that were moved to it
            OrderItem toBeRejected = targetOrder.getOrderItem(movedItem.getMovedToOrderItem(), false);
            if (toBeRejected != null) {
                for (OrderItem orderItem : targetOrder.getOrderItems()) {
                    if (movedItem.getMovedToOrderItem().equals(orderItem.getMovedToOrderItem())) {
                        orderItem.setProgressStatus(ProgressStatus.rejected);
                        orderItem.setMovedToOrderItem(null);
                        movedToOrderItemIds.remove(movedItem.getMovedToOrderItem());
                    }
                }
            }
            movedItem.setProgressStatus(ProgressStatus.rejected);
            movedItem.setMovedToOrderItem(null);
        } else {
            movedToOrderItemIds.add(movedItem.getMovedToOrderItem());
        }
    }

    /**
     * Selecting adds the item, turns its text white outside tm mode and activates the left arrow.
     * Deselecting restores the stored colours and then checks whether any item of the same order
     * is still selected before changing the arrow; a row with no left button uses the activity's
     * arrow.
     */
    public final void toggleSelection (OrderItemHolder holder) {
        OrderHolder orderHolder = holder.orderHolder;
        if (isSelected(holder.orderItem)) {
            // Deselect
            selectedOrderItems.remove(holder.orderItem);
            holder.itemLayout.setSelected(false);
            holder.checkBox.setSelected(false);
            if (!tmMode) {
                holder.itemNameView.setTextColor(holder.defaultTextColors);
                holder.itemPriceView.setTextColor(holder.defaultTextColors);
                holder.itemQuantityView.setTextColor(holder.defaultTextColors);
                holder.ingredientsView.setTextColor(holder.defaultTextColors);
                holder.guestNoView.setTextColor(holder.defaultTextColors);
            }

            // we need to check if we need to change the background on the left arrow.
            boolean arrowSelected = false;

            // With two items of this order selected, deselecting one keeps the arrow active, and
            // deselecting the second turns it off.
            for (OrderItem orderItem : orderHolder.order.getOrderItems(true)) {
                if (getSelectedItems().contains(orderItem)) {
                    arrowSelected = true;
                    break;
                }
            }

            if (orderHolder != null && orderHolder.moveLeftButton != null) {
                orderHolder.moveLeftButton.setSelected(arrowSelected);
            } else {
                if (arrowSelected) {
                    activity.selectArrow();
                } else {
                    activity.unselectArrow();
                }
            }
        } else {
            // Select
            selectedOrderItems.add(holder.orderItem);
            holder.itemLayout.setSelected(true);
            holder.checkBox.setSelected(true);
            if (!tmMode) {
                holder.itemNameView.setTextColor(Color.WHITE);
                holder.itemPriceView.setTextColor(Color.WHITE);
                holder.itemQuantityView.setTextColor(Color.WHITE);
                holder.ingredientsView.setTextColor(Color.WHITE);
                holder.guestNoView.setTextColor(Color.WHITE);
            }

            if (orderHolder != null && orderHolder.moveLeftButton != null) {
                orderHolder.moveLeftButton.setSelected(true);
            } else {
                activity.selectArrow();
            }

        }
    }

    /**
     * Replaces the rows with the active orders from the list, minus the current order, and clears
     * any filter. Unlike the constructor it keeps the list's order instead of sorting.
     */
    public void setCurrentOrders (List<Order> orders, Order currentOrder) {
        filteredItems = null;

        activeOrders = new LinkedList<>();
        for(Order order : orders) {
            if (order.isActive()) {
                activeOrders.add(order);
            }
        }
        activeOrders.remove(currentOrder);
        notifyDataSetChanged();
    }

    /**
     * Keeps, in their given order, only orders that have at least one item from
     * getOrderItems(true) in filteredItems. Each order is added once because the scan breaks at
     * the first hit, the current order is dropped, and the filter stays in effect for getView.
     */
    public void setFilteredOrder (List<OrderItem> filteredItems, List<Order> unpaidOrders, Order currentOrder) {
        List<Order> tempOrders = new LinkedList<>();

        this.filteredItems = filteredItems;

        for (Order orderIt : unpaidOrders) {

            for (OrderItem orderItemIt : orderIt.getOrderItems(true)) {
                if (filteredItems.contains(orderItemIt)) {
                    tempOrders.add(orderIt);
                    break;
                }
            }
        }

        this.activeOrders = tempOrders;
        activeOrders.remove(currentOrder);
        notifyDataSetChanged();
    }

    /**
     * Sets every tracked right arrow to the same state; rows bound later get theirs from
     * updateArrows.
     */
    public void setRightArrow (boolean selected) {
        if (selected) {
            for (ImageButton rightArrow : rightArrows) {
                rightArrow.setSelected(true);
            }
        } else {
            for (ImageButton rightArrow : rightArrows) {
                rightArrow.setSelected(false);
            }
        }
    }

    /**
     * Decides how splitValue is read: quantity as an absolute amount, and percent as a fraction
     * where 1 means the whole item.
     */
    public enum SplitType {
        quantity, percent;

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static SplitType[] getAllTypes () {
            SplitType[] array = {quantity, percent};
            return array;
        }
    }

    /**
     * View references for one item row, plus the item and the holder of its parent order row,
     * stored as the row's tag.
     */
    public static class OrderItemHolder {
        public LinearLayout itemLayout;
        public TextView itemPriceView;
        public TextView itemNameView;
        public TextView itemQuantityView;
        public TextView ingredientsView;
        public CheckBox checkBox;
        public OrderItem orderItem;
        /**
         * Captured at bind time from the name view and reused for all five text views on deselect.
         */
        public ColorStateList defaultTextColors;
        public OrderHolder orderHolder;
        public LinearLayout guestNoLayout;
        public TextView guestNoView;
    }

    /**
     * View references for one order row, plus the order, stored as the row's tag; moveLeftButton
     * and shortNoView are null in layouts without them.
     */
    public static class OrderHolder {
        public ImageButton moveRightButton, moveLeftButton;
        public TextView priceView, timeView, idView, tableView, clientView, noteView, shortNoView;
        public TableLayout otherOrdersBlock;
        public Order order;
    }

    /**
     * One instance per order row handles both arrows, branching on the view id. On every path, a
     * collective order is refused with a toast before anything else happens.
     */
    public class MoveOrderItemListener implements View.OnClickListener, View.OnLongClickListener {

        public final OrderHolder orderHolder;

        public MoveOrderItemListener (OrderHolder orderHolder) {
            this.orderHolder = orderHolder;
        }

        @SuppressWarnings("unused")
        @Override
        public void onClick (View view) {
            // Left arrow: when items of this order are selected they move at 100 percent; when
            // none are selected, the split dialog opens with all of the order's items.
            switch (view.getId()) {
                case R.id.split_orders_button_arrow_left: {
                    // Takeover Group Order is not allowed
                    if (orderHolder.order.isCollective()) {
                        getActivity(PreviousSplitOrdersAdapter.this)
                                .showToast(R.string.takeover_group_order_error_info, 2);
                        return;
                    }

                    List<OrderItem> orderItems = new ArrayList<>();
                    for (OrderItem orderItem : orderHolder.order.getOrderItems(true)) {
                        if (getSelectedItems().contains(orderItem)) {
                            orderItems.add(orderItem);
                        }
                    }

                    if (!orderItems.isEmpty()) {
                        // When every item of the order is selected, the move runs only if the
                        // activity's canNotMoveLeftToCurrentOrder returns true for this order.
                        if (orderItems.size() == orderHolder.order.getOrderItems(true).size()) {
                            if (getActivity(PreviousSplitOrdersAdapter.this)
                                        .canNotMoveLeftToCurrentOrder(orderHolder.order)) {
                                moveLeft(orderItems, orderHolder.order, 1.0, SplitType.percent);
                            }
                        } else {
                            moveLeft(orderItems, orderHolder.order, 1.0, SplitType.percent);
                        }
                    } else {
                        getActivity(PreviousSplitOrdersAdapter.this).showDialogFragment(
                                SplitOrderItemDialogFragment.newInstance(PreviousSplitOrdersAdapter.this, orderHolder,
                                        orderHolder.order.getOrderItems(true), false, true), null);
                    }

                }
                break;
                case R.id.split_orders_button_arrow_right: {
                    // Takeover Group Order is not allowed
                    if (orderHolder.order.isCollective()) {
                        getActivity(PreviousSplitOrdersAdapter.this)
                                .showToast(R.string.takeover_group_order_error_info, 2);
                        return;
                    }

                    // Right arrow: with no current items selected the dialog opens without an item
                    // list; otherwise the activity's current items move whole.
                    if (getActivity(PreviousSplitOrdersAdapter.this).getCurrentItems().isEmpty()) {
                        getActivity(PreviousSplitOrdersAdapter.this)
                                .showDialogFragment(
                                        SplitOrderItemDialogFragment.newInstance(PreviousSplitOrdersAdapter.this,
                                                orderHolder, null, false, false), null);
                    } else {
                        moveRight(orderHolder.order, 1.0, SplitType.percent,
                                getActivity(PreviousSplitOrdersAdapter.this).getCurrentItems());

                    }
                }
                break;
            }
        }

        @SuppressWarnings("unused")
        @Override
        public boolean onLongClick (View v) {
            // Long clicks always open the split dialog instead of moving, and return true so that
            // no click follows.
            switch (v.getId()) {
                case R.id.split_orders_button_arrow_left: {
                    // Takeover Group Order is not allowed
                    if (orderHolder.order.isCollective()) {
                        getActivity(PreviousSplitOrdersAdapter.this)
                                .showToast(R.string.takeover_group_order_error_info, 2);
                        return true;
                    }

                    List<OrderItem> currentSelected = new ArrayList<>();
                    for (OrderItem orderItem : getSelectedItems()) {
                        if (orderHolder.order.getOrderItems(true).contains(orderItem)) {
                            currentSelected.add(orderItem);
                        }
                    }
                    // The dialog gets only this order's selected items. Its fourth argument is
                    // true for exactly one item and its fifth is true when all of the order's
                    // items are selected; with none selected, it gets all items, as a tap would.
                    if (!currentSelected.isEmpty()) {
                        getActivity(PreviousSplitOrdersAdapter.this).showDialogFragment(SplitOrderItemDialogFragment
                                                                                                .newInstance(
                                                                                                        PreviousSplitOrdersAdapter.this,
                                                                                                        orderHolder,
                                                                                                        currentSelected,
                                                                                                        currentSelected.size() == 1,
                                                                                                        currentSelected.size()
                                                                                                                == orderHolder.order.getOrderItems(
                                                                                                                        true)
                                                                                                                   .size()),
                                null);
                    } else {
                        getActivity(PreviousSplitOrdersAdapter.this).showDialogFragment(
                                SplitOrderItemDialogFragment.newInstance(PreviousSplitOrdersAdapter.this, orderHolder,
                                        orderHolder.order.getOrderItems(true), false, true), null);
                    }
                }
                break;
                case R.id.split_orders_button_arrow_right: {
                    // Takeover Group Order is not allowed
                    if (orderHolder.order.isCollective()) {
                        getActivity(PreviousSplitOrdersAdapter.this)
                                .showToast(R.string.takeover_group_order_error_info, 2);
                        return true;
                    }

                    // The right-arrow dialog gets no item list and a flag that is true when
                    // exactly one current item is selected.
                    getActivity(PreviousSplitOrdersAdapter.this).showDialogFragment(SplitOrderItemDialogFragment
                                                                                            .newInstance(
                                                                                                    PreviousSplitOrdersAdapter.this,
                                                                                                    orderHolder, null,
                                                                                                    getActivity(
                                                                                                            PreviousSplitOrdersAdapter.this)
                                                                                                            .getCurrentItems()
                                                                                                            .size()
                                                                                                            == 1,
                                                                                                    false), null);
                }
                break;
            }
            return true;
        }

    }

}
