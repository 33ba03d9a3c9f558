/*
 * Lists the items of the activity's current order in a split-order popup and lets the user pick
 * rows by tapping them. Items are copied from the order when the adapter is built or when
 * setOrderList is called. Picks live in selectedItems, which is kept across such reloads, and
 * getSelectedItems hands out that same live list. getView inflates a fresh row, bindHolder stores
 * an OrderItemHolder as its tag, and the click path reads a holder back from a tag to toggle the
 * item. Each toggle repaints the row and calls refreshArrow on the activity with whether nothing
 * is selected.
 */
package org.velterix.galmelor.adapters.previousorders;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.utils.PBLUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.SplitOrdersPopupActivity;

public class CurrentSplitOrdersAdapter extends BaseAdapter {

    public final SplitOrdersPopupActivity activity;

    /**
     * Raw list that holds OrderItem objects; getView casts each entry back to OrderItem, so
     * nothing else may be added.
     */
    public List items;
    public final LayoutInflater inflater;
    /**
     * Items picked for the split. Membership goes through contains and remove, so it follows
     * OrderItem.equals.
     */
    public final ArrayList<OrderItem> selectedItems;

    public CurrentSplitOrdersAdapter(SplitOrdersPopupActivity activity) {
        this.selectedItems = new ArrayList<>();
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.items = new LinkedList();
        // Fills a new list from getOrderItems(true), so adding or removing entries here does not
        // change the list the order returned.
        items.addAll(activity.getCurrentOrder().getOrderItems(true));
    }

    public final boolean isSelected(OrderItem item) {
        return selectedItems.contains(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public Order getCurrentOrder() {
        return activity.getCurrentOrder();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    public ArrayList<OrderItem> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id can point to a different item after
        // setOrderList.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderItemHolder holder;
        boolean isTM = activity.isTm();
        final OrderItem orderItem = (OrderItem) getItem(position);

        // Rows are not recycled; a new row is inflated on every call.
        if (isTM)
            convertView = inflater.inflate(R.layout.listview_tm_split_order_current, parent, false);
        else
            convertView = inflater.inflate(R.layout.listview_split_order_current, parent, false);
        bindHolder(convertView, orderItem);
        holder = (OrderItemHolder) convertView.getTag();
        holder.name.setText(orderItem.getItemName());
        // Price and quantity both use two decimals in the device locale, e.g. 12.5 shows as 12.50,
        // or as 12,50 where the comma is the decimal mark.
        holder.priceSum.setText(String.format(Locale.getDefault(),"%.2f", orderItem.getGrossPriceTotalWithGlobalDiscount()));
        holder.quantity.setText(String.format(Locale.getDefault(), "%.2f", orderItem.getQuantity()));
        // The guest line appears only when the multiple_guests module is enabled for the current
        // location and the order's hasDifferentGuestNo is true; otherwise its layout is removed
        // with GONE.
        if(PBLUtils.isModuleEnabled(DisabledModule.ModuleType.multiple_guests, activity.getApp().getCurrentLocation()) && activity.getCurrentOrder().hasDifferentGuestNo()){
            holder.guestNoLayout.setVisibility(View.VISIBLE);
            String guestNo = activity.getApp().getString(R.string.customize_order_item_guest_no) + " " + orderItem.getGuestNo();
            holder.guestNo.setText(guestNo);
        } else {
            holder.guestNoLayout.setVisibility(View.GONE);
        }

        // Builds one comma-separated summary with ingredients first, then discounts: added extras
        // as "+ name", returned ingredients and active discounts as "- name". For example, an
        // extra with quantity 2 followed by a returned ingredient gives "+ 2x Onion, - Tomato".
        StringBuilder builder = new StringBuilder();
        for (OrderItemIngredient ingredient : orderItem.getOrderItemIngredients()) {
            if (ingredient.isActive() && !ingredient.isIncluded()) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append("+ ");
                // A quantity prefix is written only when the quantity is above 1, and 0.## drops
                // trailing zeros. So 2.0 gives "2x " and 2.5 gives "2.5x ", while 1 or less gives
                // no prefix.
                builder.append(ingredient.getIngredientQuantity() > 1 ? String.format(Locale.getDefault(),"%sx ", new DecimalFormat("0.##").format(ingredient.getIngredientQuantity()))
                    : "");
                builder.append(ingredient.getIngredientName());
            } else if (ingredient.isActive() && ingredient.isReturned()) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append("- ");
                builder.append(ingredient.getIngredientName());
            }
        }
        for (AppliedDiscount appliedDiscount : orderItem.getAppliedDiscounts()) {
            if (appliedDiscount.isActive()) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append("- ");
                builder.append(appliedDiscount.getName());
            }
        }
        // The text is set only when there is something to show; because the row was just inflated,
        // an empty summary leaves the layout's own text.
        if (!builder.toString().isEmpty()) {
            holder.ingredients.setText(builder.toString());
        }
        final OrderItemHolder holderToSt = holder;
        // Applies the selection state once the current UI work is done, so an item picked earlier
        // shows highlighted again when its row is rebuilt.
        convertView.post(new Runnable() {
            @Override
            public void run() {
                CurrentSplitOrdersAdapter.this.refreshHolder(holderToSt);
            }
        });
        // A click on the row container goes to onRowClicked, which expects the holder in the
        // clicked view's tag.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurrentSplitOrdersAdapter.this.onRowClicked(v);
            }
        });
        return convertView;
    }

    public final void refreshHolder(OrderItemHolder orderItemHolder) {
        applyHolderState(orderItemHolder);
    }

    /**
     * Flips whether the row's item is selected and repaints the row. A selected row gets white
     * text and the selected state on the container and checkbox; a deselected row goes back to the
     * colors saved in bindHolder.
     */
    public final void toggleSelection(OrderItemHolder holder) {
        if (isSelected(holder.orderItem)) {
            selectedItems.remove(holder.orderItem);
            holder.container.setSelected(false);
            holder.checkbox.setSelected(false);
            holder.name.setTextColor(holder.defaultTextColors);
            holder.priceSum.setTextColor(holder.defaultTextColors);
            holder.quantity.setTextColor(holder.defaultTextColors);
            holder.ingredients.setTextColor(holder.defaultTextColors);
            holder.guestNo.setTextColor(holder.defaultTextColors);
        } else {
            selectedItems.add(holder.orderItem);
            holder.container.setSelected(true);
            holder.checkbox.setSelected(true);
            holder.name.setTextColor(Color.WHITE);
            holder.priceSum.setTextColor(Color.WHITE);
            holder.quantity.setTextColor(Color.WHITE);
            holder.ingredients.setTextColor(Color.WHITE);
            holder.guestNo.setTextColor(Color.WHITE);
        }
        // Runs after every toggle, telling the activity whether the selection is now empty.
        activity.refreshArrow(selectedItems.isEmpty());
    }

    public final void onRowClicked(View row) {
        OrderItemHolder holder = (OrderItemHolder) row.getTag();
        toggleSelection(holder);
    }

    /**
     * Unlike toggleSelection, the unselected branch leaves the text colors alone. That relies on
     * the row having just been inflated with its default colors.
     */
    public final void applyHolderState(OrderItemHolder holder) {
        if (isSelected(holder.orderItem)) {
            holder.container.setSelected(true);
            holder.checkbox.setSelected(true);
            holder.name.setTextColor(Color.WHITE);
            holder.priceSum.setTextColor(Color.WHITE);
            holder.quantity.setTextColor(Color.WHITE);
            holder.ingredients.setTextColor(Color.WHITE);
            holder.guestNo.setTextColor(Color.WHITE);
        } else {
            holder.container.setSelected(false);
            holder.checkbox.setSelected(false);
        }
    }

    public final void bindHolder(View convertView, OrderItem orderItem) {
        OrderItemHolder holder = new OrderItemHolder();
        holder.container = convertView.findViewById(R.id.order_history_item);
        holder.name = convertView.findViewById(R.id.order_history_item_name);
        holder.quantity = convertView.findViewById(R.id.order_history_item_quantity);
        holder.priceSum = convertView.findViewById(R.id.order_history_item_price_sum);
        holder.ingredients = convertView.findViewById(R.id.table_history_ingredients);
        holder.checkbox = convertView.findViewById(R.id.order_history_item_checkbox);
        holder.guestNoLayout = convertView.findViewById(R.id.guest_no_layout);
        holder.guestNo = convertView.findViewById(R.id.guest_no);
        holder.orderItem = orderItem;
        // Saves the name view's colors as inflated, so toggleSelection can restore them on
        // deselect.
        holder.defaultTextColors = holder.name.getTextColors();
        convertView.setTag(holder);
    }

    /**
     * Reloads the items from the given order and redraws. selectedItems is not cleared, so earlier
     * picks stay selected if equal items come back.
     */
    public void setOrderList(Order order) {
        this.items = new LinkedList();
        items.addAll(order.getOrderItems(true));
        notifyDataSetChanged();
    }

    /**
     * Views of one row plus the item it shows; bindHolder stores it as the row view's tag.
     */
    public static class OrderItemHolder {
        public LinearLayout container;
        public TextView name;
        public TextView quantity;
        public TextView priceSum;
        public TextView ingredients;
        public CheckBox checkbox;
        public OrderItem orderItem;
        public ColorStateList defaultTextColors;
        public LinearLayout guestNoLayout;
        public TextView guestNo;
    }
}
