/*
 * Shows the items of one order as rows in a list. The constructor copies the order's items, sorts
 * them by serving order and records the first item of each course. getView then binds each row
 * from a recycled or newly inflated layout: course number, a styled name line, unit and total
 * price, and a details table that populateDetails fills with discount, note, set member and
 * ingredient rows from the row builders. changeState runs after the details exist and colours the
 * row and its detail rows, and sets the check mark, background and clickability from refund and
 * selection state. Tapping a row toggles it in selectedItems, which callers read through
 * getSelected and reset with clearSelection; activity.isTm() picks one of two visual modes with
 * their own layouts, colours and discount placement.
 */
package org.velterix.galmelor.adapters.orderhistory;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.interfaces.CurrentOrderOwner;
import org.velterix.galmelor.utils.PBItemDetailsUtils;

/**
 * Works as a list adapter over the sorted orderItems: getCount and getItem index straight into
 * that list, and getItemId returns the position itself, so ids identify positions rather than
 * items.
 */
public class OrderHistoryItemAdapter extends BaseAdapter {

    /**
     * Copy of the order's items, sorted ascending by serving order in the constructor; every
     * position handed to getItem and getView indexes into this list.
     */
    public List orderItems;
    public LayoutInflater inflater;
    public CurrentOrderOwner orderOwner;
    /**
     * Ids of the first item of each serving course after sorting; getView shows the course number
     * only on rows whose item id is in this list.
     */
    public ArrayList firstItemIds;
    /**
     * Colour for detail rows tagged "bundle_discount" while the item is not refunded; read once
     * from resources in the constructor.
     */
    public int discountColor;
    /**
     * Chosen once per mode in the constructor; changeState uses it for refunded detail text in
     * both modes and for refunded main text in non-TM mode.
     */
    public int labelColor;
    public BistroActivity activity;
    /**
     * Selected items mapped to the row view that was bound when each was tapped; the LinkedHashMap
     * keeps them in the order they were selected. Because items are the keys, lookups depend on
     * OrderItem's equals and hashCode.
     */
    public HashMap selectedItems;

    /**
     * The order is read here only to copy its items and is not stored; notes are later looked up
     * through activityOwner's current order instead.
     */
    public OrderHistoryItemAdapter(BistroActivity activity, CurrentOrderOwner activityOwner, Order order) {
        super();
        selectedItems = new LinkedHashMap<>();
        firstItemIds = new ArrayList<>();
        this.discountColor = ContextCompat.getColor(activity, R.color.order_history_discount);
        if (activity.isTm()) {
            labelColor = ContextCompat.getColor(activity, R.color.gray_gray);
        } else {
            labelColor = ContextCompat.getColor(activity, R.color.tm_silver);
        }
        this.inflater = LayoutInflater.from(activity);
        this.orderItems = new LinkedList();
        orderItems.addAll(order.getOrderItemsRaw( true ));
        this.orderOwner = activityOwner;
        this.activity = activity;
        // Collections.sort is stable, so items that share a serving order keep their original
        // relative order; the comparator subtracts the two serving orders to get a negative, zero
        // or positive result.
        Collections.sort(orderItems, new Comparator<OrderItem>() {
            @Override
            public int compare(OrderItem item1, OrderItem item2) {
                return item1.getServingOrder() - item2.getServingOrder();
            }
        });
        // remember the first item of every serving course so its number is shown only once
        int temp = 0;
        // Records an id each time the serving order differs from the previous one. For example,
        // serving orders 1, 1, 2, 3, 3 record the ids at indexes 0, 2 and 3. Because temp starts
        // at 0, a leading run with serving order 0 records no id and so shows no number.
        for (Iterator<OrderItem> i = orderItems.iterator(); i.hasNext(); ) {
            OrderItem item = i.next();
            if (temp != item.getServingOrder()) {
                    firstItemIds.add(item.getId());
                temp = item.getServingOrder();
            }
        }
    }

    @Override
    public int getCount() {
        return orderItems.size();
    }

    @Override
    public Object getItem(int position) {
        return orderItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so it stays valid only while the list is unchanged.
        return position;
    }

    /**
     * Returns the field itself, not a copy, so anything the caller removes or adds changes what
     * isSelected and changeState see.
     */
    public HashMap<OrderItem, View> getSelected() {
        return selectedItems;
    }

    /**
     * Empties only the map; rows already on screen keep their checked look until getView binds
     * them again and changeState redraws them.
     */
    public void clearSelection() {
        selectedItems.clear();
    }

    @Override
    public View getView(int rowPosition, View rowView, ViewGroup parent) {
        OrderItem item = (OrderItem) getItem(rowPosition);
        OrderItemHolder holder;
        // A recycled row already carries the holder that createHolder stored as its tag, so it has
        // to come from this adapter's layout in the same mode.
        if (rowView == null) {
            if (activity.isTm()) {
                rowView = inflater.inflate(R.layout.listview_item_order_history_details_tm, parent, false);
            } else {
                rowView = inflater.inflate(R.layout.listview_item_order_history_details, parent, false);
            }
            holder = createHolder(rowView);
        } else {
            holder = (OrderItemHolder) rowView.getTag();
        }
        // Only the first item of each course shows its serving order; the else branch clears any
        // number left over from a recycled row.
        if(firstItemIds.contains(item.getId())) {
            holder.position.setText(  String.format(Locale.getDefault(), "%d", item.getServingOrder() ));
        } else {
            holder.position.setText("");
        }
        boolean isRefunded;
        StringBuilder itemFullName = new StringBuilder();
        int quantityEnd = 0;
        // A quantity other than 1 is prefixed. For example, 2.5 gives "2.5x " and 3.0 gives "3x ",
        // since the pattern drops trailing zeros. quantityEnd then marks where the name starts (5
        // for "2.5x ") and stays 0 when there is no prefix.
        if (item.getQuantity() != 1.0) {
            itemFullName.append(new DecimalFormat("0.###").format(item.getQuantity()));
            itemFullName.append("x ");
            quantityEnd = itemFullName.toString().length();
        }
        itemFullName.append(item.getItemName());
        // itemNameEnd marks the end of the name; anything appended after it forms the second line,
        // which is styled separately below.
        int itemNameEnd = itemFullName.length();
        // An item counts as refunded when its status is refunded or when it links to a refund
        // item; this flag drives the colours here and in changeState.
        isRefunded = item.getStatus() == Status.refunded || item.getRefundedToOrderItem() != null;
        // Time items get a second line with the elapsed-time label, which includes the code when
        // one is assigned. Other items get a second line only when a meal size exists and is not
        // the regular size.
        if(item.isTimeItem()) {
            if(item.getAssignedCode() != null) {
                itemFullName.append(System.getProperty("line.separator"));
                itemFullName.append(PBItemDetailsUtils.getTimePassedLabelWithCode(item));
            } else {
                itemFullName.append(System.getProperty("line.separator"));
                itemFullName.append(PBItemDetailsUtils.getTimePassedLabel(item));
            }
        } else if(item.getMealSize() != null && !item.getMealSize().isRegular()) {
            itemFullName.append(System.getProperty("line.separator"));
            itemFullName.append(item.getItemSizeName());
        }


        Spannable itemName = new SpannableString(itemFullName.toString());
        // Non-TM mode shrinks the second line to 70% of the text size. TM mode instead colours
        // only the name, from quantityEnd to itemNameEnd, black when the item is not refunded,
        // leaving the quantity prefix and the second line in the view's own text colour.
        if(!activity.isTm()) {
            itemName.setSpan(new RelativeSizeSpan(0.7f), itemNameEnd, itemFullName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            if(!isRefunded) {
                itemName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.black)), quantityEnd, itemNameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.name.setText(itemName, TextView.BufferType.SPANNABLE);
        // The place icon is set only in non-TM mode and only for items whose place type is not
        // none.
        if(item.getPlaceType() != PlaceType.none && !activity.isTm()) {
            holder.image.setImageResource(getPlaceIcon(item));
        }
        // The unit price and the total with global discount are each rounded through PBLUtils and
        // shown with two decimals in the device locale, so the decimal separator may be a comma.
        holder.price.setText(String.format(Locale.getDefault(), "%.2f", PBLUtils.round(item.getGrossPricePure())));
        holder.priceSum.setText(String.format(Locale.getDefault(), "%.2f", PBLUtils.round(item.getGrossPriceTotalWithGlobalDiscount())));
        // The listener captures this row view so the selection map can store it against the item.
        View itemView = rowView;
        // Toggles the item in selectedItems and swaps the check drawable and background to match,
        // using the same drawables changeState picks, so a later rebind looks the same. A new
        // listener is set on every bind, so it always refers to the item currently bound to this
        // row.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderItemHolder holder = ((OrderItemHolder) v.getTag());
                if (!isSelected(item)) {
                    if(activity.isTm()) {
                        ((ImageView) holder.checkbox).setImageResource(R.drawable.check_gray);
                        holder.itemLayout.setBackgroundResource(R.color.tm_item_details_list_select);
                    } else {
                        ((CheckBox) holder.checkbox).setButtonDrawable(R.drawable.checkbox_settings_printer);
                        holder.itemLayout.setBackgroundResource(R.drawable.list_menu_item_background_selected);
                    }
                    selectedItems.put(item, itemView);
                } else {
                    if(activity.isTm()) {
                        ((ImageView) holder.checkbox).setImageResource(R.drawable.plus_gray_tm);
                        holder.itemLayout.setBackgroundResource(R.color.white);
                    } else {
                        ((CheckBox) holder.checkbox).setButtonDrawable(R.drawable.image_button_plus);
                        holder.itemLayout.setBackgroundResource(R.drawable.settings_printer_bgr);
                    }
                    selectedItems.remove(item);
                }
            }
        });

        // Details are rebuilt before changeState because changeState colours the detail rows it
        // finds in the table; in the reverse order, the fresh rows would keep their layout
        // colours.
        populateDetails(holder.detailsTable, item);
        changeState(rowView, item, isRefunded);
        return rowView;
    }


    /**
     * Paired kitchens and paired bars share one icon each, and any place type not listed falls
     * back to the default icon. The none case has its own icon, although both callers here skip
     * items whose place type is none.
     */
    public final int getPlaceIcon(OrderItem orderItem) {
        switch (orderItem.getPlaceType()) {
            case pizza:
                return R.drawable.history_order_details_pizza;

            case hot_kitchen:
            case hot_kitchen2:
                return R.drawable.history_order_details_hot;

            case bar:
            case bar2:
                return R.drawable.history_order_details_bar;

            case none:
                return R.drawable.history_order_details_del;

            case stock:
                return R.drawable.history_order_details_stock;

            case cold_kitchen:
                return R.drawable.history_order_details_cold_kitchen;

            case ice_cream_stand:
                return R.drawable.history_order_details_ice;

            case confectionery:
                return R.drawable.history_order_details_cuk;

            default:
                return R.drawable.history_order_details_notable;
        }
    }


    /**
     * Looks up each child view once and stores the holder as the row's tag, which getView and
     * changeState read back later.
     */
    public final OrderItemHolder createHolder(View rowView) {
        OrderItemHolder holder = new OrderItemHolder();
        holder.position = (TextView) rowView.findViewById(R.id.order_history_item_position);
        holder.name = (TextView) rowView.findViewById(R.id.order_history_item_name);
        holder.price = (TextView) rowView.findViewById(R.id.order_history_item_price);
        holder.priceSum = (TextView) rowView.findViewById(R.id.order_history_item_price_sum);
        holder.detailsTable = (TableLayout) rowView.findViewById(R.id.table_history_details);
        holder.itemLayout = (RelativeLayout) rowView.findViewById(R.id.order_history_item);
        holder.checkbox = rowView.findViewById(R.id.order_history_item_checkbox);
        holder.image = (ImageView) rowView.findViewById(R.id.order_history_item_image);
        rowView.setTag(holder);
        return holder;
    }

    public boolean isSelected(OrderItem item) {
        // Membership is decided by the map's keys, so equal items count as the same selection.
        return selectedItems.containsKey(item);
    }

    /**
     * Sets colours, check mark, background and clickability from two flags: refunded wins first,
     * then selected, and otherwise the row gets the default plus look.
     */
    public void changeState(View selectedItemView, OrderItem item, boolean isSelectedRefunded) {
        int textColor;
        int textColorDetails;
        int white = android.graphics.Color.WHITE;
        int black = android.graphics.Color.BLACK;
        int grey = android.graphics.Color.GRAY;
        // TM mode shows black text, grey when refunded, with details in grey or labelColor. Non-TM
        // mode shows white text and details, switching both to labelColor when refunded.
        if (activity.isTm()) {
            textColor = isSelectedRefunded ? grey : black;
            textColorDetails = isSelectedRefunded ? labelColor : grey;
        } else {
            textColor = isSelectedRefunded ? labelColor : white;
            textColorDetails = isSelectedRefunded ? labelColor : white;
        }
        // Refunded rows are not clickable. disabled is true for a selected item that is not
        // refunded, and it selects the checked look further down.
        boolean clickable = !isSelectedRefunded;
        boolean disabled = !isSelectedRefunded && isSelected(item);

        OrderItemHolder holder = (OrderItemHolder) selectedItemView.getTag();
        // Non-TM mode sets all four main text colours on every bind. TM mode changes them only for
        // refunded rows and otherwise relies on the layout colours and the name span set in
        // getView.
        if (!activity.isTm()) {
            holder.position.setTextColor(textColor);
            holder.name.setTextColor(textColor);
            holder.price.setTextColor(textColor);
            holder.priceSum.setTextColor(textColor);
        } else {
            if(isSelectedRefunded) {
                holder.name.setTextColor(textColor);
                // Character style spans such as a foreground colour override the view's text
                // colour, so all of them are removed from a copy of the name and the copy is set
                // back, letting the grey show.
                Spannable itemName = new SpannableString(holder.name.getText());
                List<Object> spansToRemove = Arrays.asList(itemName.getSpans(0, itemName.length(), Object.class));
                for ( Object span : spansToRemove ) {
                    if ( span instanceof CharacterStyle ) {
                        itemName.removeSpan(span);
                    }
                }
                holder.name.setText(itemName, TextView.BufferType.SPANNABLE);
                holder.priceSum.setTextColor(textColor);
            }
        }
        // Each detail row is checked for every known text view, since different row layouts
        // contain different ones. Discount rows keep discountColor unless the item is refunded;
        // all other views take the details colour.
        for (int i = 0; i < holder.detailsTable.getChildCount(); i++) {
            TableRow tableRow = (TableRow) holder.detailsTable.getChildAt(i);
            boolean isDiscount = "bundle_discount".equals(tableRow.getTag()) && !isSelectedRefunded;
            if (tableRow.findViewById(R.id.history_sign) != null) {
                ((TextView) tableRow.findViewById(R.id.history_sign)).setTextColor(isDiscount ? discountColor : textColorDetails);
            }
            if (tableRow.findViewById(R.id.history_name) != null) {
                ((TextView) tableRow.findViewById(R.id.history_name)).setTextColor(isDiscount ? discountColor : textColorDetails);
            }
            if (tableRow.findViewById(R.id.history_price) != null) {
                ((TextView) tableRow.findViewById(R.id.history_price)).setTextColor(isDiscount ? discountColor : textColorDetails);
            }
            if (tableRow.findViewById(R.id.history_quantity) != null) {
                ((TextView) tableRow.findViewById(R.id.history_quantity)).setTextColor(isDiscount ? discountColor : textColorDetails);
            }
            if (tableRow.findViewById(R.id.order_history_item_position) != null) {
                ((TextView) tableRow.findViewById(R.id.order_history_item_position)).setTextColor(textColorDetails);
            }
            if (tableRow.findViewById(R.id.history_name_and_prices) != null) {
                ((TextView) tableRow.findViewById(R.id.history_name_and_prices)).setTextColor(textColorDetails);
            }
            if (tableRow.findViewById(R.id.note_text) != null) {
                ((TextView) tableRow.findViewById(R.id.note_text)).setTextColor(textColorDetails);
            }
            if (tableRow.findViewById(R.id.history_name_price_and_ingredients) != null) {
                ((TextView) tableRow.findViewById(R.id.history_name_price_and_ingredients)).setTextColor(textColorDetails);
            }
            if (tableRow.findViewById(R.id.history_item_plus_minus) != null) {
                ((TextView) tableRow.findViewById(R.id.history_item_plus_minus)).setTextColor(textColorDetails);
            }
            // Set member rows carry an oval marker, grey for a refunded item and white otherwise.
            if (tableRow.findViewById(R.id.order_history_item_set_oval) != null) {
                if(isSelectedRefunded) {
                    ((ImageView) tableRow.findViewById(R.id.order_history_item_set_oval)).setImageResource(R.drawable.shape_gray_oval);
                } else {
                    ((ImageView) tableRow.findViewById(R.id.order_history_item_set_oval)).setImageResource(R.drawable.shape_white_oval);
                }
            }
        }
        // Passes true for every row that is not refunded, so the view's selected state follows
        // refund state rather than the selection map.
        selectedItemView.setSelected(clickable);
        // Each of the three branches repeats the drawables used by the click listener, so a
        // rebound or recycled row matches its item's state. A refunded row gets a transparent
        // check mark and a plain background.
        if (isSelectedRefunded) {
            if(activity.isTm()) {
                ((ImageView) holder.checkbox).setImageDrawable(selectedItemView.getContext().getResources().getDrawable(android.R.color.transparent));
                holder.itemLayout.setBackgroundResource(R.color.white);
            } else {
                ((CheckBox) holder.checkbox).setButtonDrawable(selectedItemView.getContext().getResources().getDrawable(android.R.color.transparent));
                holder.itemLayout.setBackgroundResource(R.drawable.list_row_history_orderitem);
            }
        } else if (disabled) {
            if(activity.isTm()) {
                ((ImageView) holder.checkbox).setImageResource(R.drawable.check_gray);
                holder.itemLayout.setBackgroundResource(R.color.tm_item_details_list_select);
            } else {
                ((CheckBox) holder.checkbox).setButtonDrawable(R.drawable.checkbox_settings_printer);
                holder.itemLayout.setBackgroundResource(R.drawable.list_menu_item_background_selected);
            }
        } else {

            if(activity.isTm()) {
                ((ImageView) holder.checkbox).setImageResource(R.drawable.plus_gray_tm);
                holder.itemLayout.setBackgroundResource(R.color.white);
            } else {
                ((CheckBox) holder.checkbox).setButtonDrawable(R.drawable.image_button_plus);
                holder.itemLayout.setBackgroundResource(R.drawable.settings_printer_bgr);
            }
        }
        // Clicks are turned off for refunded rows, so their selection cannot be toggled.
        holder.itemLayout.setClickable(clickable);

    }

    /**
     * Builds the details for one of three item kinds: mixed pizza, set or plain. In TM mode active
     * discounts are listed first, otherwise last. hasDetails hides the whole table when nothing
     * was added.
     */
    public final void populateDetails(TableLayout detailsTable, OrderItem orderItem) {
        // Removes the rows left by whichever item was bound to this recycled table before.
        detailsTable.removeAllViews();
        TableRow tableRow;
        // Match-parent width and wrap-content height, used for note rows and, for plain items, for
        // discount rows.
        TableLayout.LayoutParams bigPadding = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        boolean hasDetails = false;
        if (orderItem.isMixedPizza()) {
            if(activity.isTm()) {
                for (AppliedDiscount discount : orderItem.getAppliedDiscounts()) {
                    if (discount.isActive()) {
                        tableRow = createDiscountRow(discount);
                        detailsTable.addView(tableRow);
                        hasDetails = true;
                    }
                }
            }
            // Notes come from the owner's current order, not from the order passed to the
            // constructor.
            Note orderItemNote = orderOwner.getCurrentOrder().getOrderItemNote(orderItem);
            if (orderItemNote != null) {
                tableRow = createNoteRow(orderItemNote);
                detailsTable.addView(tableRow, bigPadding);
                hasDetails = true;
            }
            // Each active part of a mixed pizza gets a row with its price and changed ingredients,
            // followed by its note when it has one.
            for (OrderItem pizzaPart : orderItem.getActiveSetMembers()) {
                tableRow = createPizzaSetMemberRow(pizzaPart);
                detailsTable.addView(tableRow);
                Note itemNote = orderOwner.getCurrentOrder().getOrderItemNote(pizzaPart);
                if (itemNote != null) {
                    tableRow = createSetMemberNoteRow(itemNote);
                    detailsTable.addView(tableRow);
                }
                hasDetails = true;
            }
            if(!activity.isTm()) {
                for (AppliedDiscount discount : orderItem.getAppliedDiscounts()) {
                    if (discount.isActive()) {
                        tableRow = createDiscountRow(discount);
                        detailsTable.addView(tableRow);
                        hasDetails = true;
                    }
                }
            }
        } else if (orderItem.isSet()) {
            if(activity.isTm()) {
                for (AppliedDiscount discount : orderItem.getAppliedDiscounts()) {
                    if (discount.isActive()) {
                        tableRow = createDiscountRow(discount);
                        detailsTable.addView(tableRow);
                        hasDetails = true;
                    }
                }
            }
            int noOfIngredients = 0;
            // When members print individually, each one gets its own price row, note and
            // ingredient row. Otherwise members are listed by name, and a single ingredient row
            // covers the whole set.
            if (orderItem.isPrintItemsIndividually()) {
                for (OrderItem member : orderItem.getActiveSetMembers()) {
                    tableRow = createSetMemberRow(member);
                    detailsTable.addView(tableRow);
                    Note itemNote = orderOwner.getCurrentOrder().getOrderItemNote(member);
                    if (itemNote != null) {
                        tableRow = createSetMemberNoteRow(itemNote);
                        detailsTable.addView(tableRow);
                    }

                    if (member.getActiveOrderItemIngredients().size() > 0) {
                        tableRow = createIngredientRow(member);
                        detailsTable.addView(tableRow);
                    }
                    hasDetails = true;
                }
            } else {
                for (OrderItem member : orderItem.getActiveSetMembers()) {
                    tableRow = createItemNameRow(member);
                    detailsTable.addView(tableRow);
                    // Sums the active ingredients of all members; the combined ingredient row is
                    // added only when this total is above zero.
                    noOfIngredients += member.getActiveOrderItemIngredients().size();
                    Note itemNote = orderOwner.getCurrentOrder().getOrderItemNote(member);
                    if (itemNote != null) {
                        tableRow = createSetMemberNoteRow(itemNote);
                        detailsTable.addView(tableRow);
                    }
                    hasDetails = true;
                }
                if(noOfIngredients > 0) {
                    tableRow = createIngredientRow(orderItem);
                    detailsTable.addView(tableRow);
                }
            }
            if(!activity.isTm()) {
                for (AppliedDiscount discount : orderItem.getAppliedDiscounts()) {
                    if (discount.isActive()) {
                        tableRow = createDiscountRow(discount);
                        detailsTable.addView(tableRow);
                        hasDetails = true;
                    }
                }
            }
        } else {
            if(activity.isTm()) {
                for (AppliedDiscount discount : orderItem.getAppliedDiscounts()) {
                    if (discount.isActive()) {
                        tableRow = createDiscountRow(discount);
                        detailsTable.addView(tableRow, bigPadding);
                        hasDetails = true;
                    }
                }
            }
            Note orderItemNote = orderOwner.getCurrentOrder().getOrderItemNote(orderItem);
            if (orderItemNote != null) {
                tableRow = createNoteRow(orderItemNote);
                detailsTable.addView(tableRow, bigPadding);
                hasDetails = true;
            }
            // A plain item shows a note row and an ingredient row only when it has them.
            if (orderItem.getActiveOrderItemIngredients().size() > 0) {
                tableRow = createIngredientRow(orderItem);
                detailsTable.addView(tableRow);
                hasDetails = true;
            }
            if(!activity.isTm()) {
                for (AppliedDiscount discount : orderItem.getAppliedDiscounts()) {
                    if (discount.isActive()) {
                        tableRow = createDiscountRow(discount);
                        detailsTable.addView(tableRow, bigPadding);
                        hasDetails = true;
                    }
                }
            }
        }
        if (hasDetails) {
            detailsTable.setVisibility(View.VISIBLE);
        } else {
            detailsTable.setVisibility(View.GONE);
        }
    }

    /**
     * The row is inflated without a parent, so the layout params it gets come from the addView
     * call in populateDetails.
     */
    public final TableRow createNoteRow(Note orderItemNote) {
        TableRow tableRow;
        if (activity.isTm()) {
            tableRow = (TableRow) inflater.inflate(R.layout.listview_item_order_history_details_note_tm, null);
        } else {
            tableRow = (TableRow) inflater.inflate(R.layout.listview_item_order_history_details_note, null);
        }
        TextView noteTextView = (TextView) tableRow.findViewById(R.id.note_text);
        noteTextView.setText(orderItemNote.getText());
        return tableRow;
    }

    /**
     * Builds a single text: the part name, its total price, then its changed ingredients. Included
     * ingredients are skipped but still counted, so the comma check compares against the full
     * list. For example, with included cheese then extra ham at 1.00, cheese raises counter to 1,
     * and ham adds "+ ham (1.00) " with no comma because 1 equals size minus 1, giving "Part
     * (8.00): + ham (1.00) ".
     */
    public final TableRow createPizzaSetMemberRow(OrderItem member) {
        TableRow tableRow = (TableRow) inflater.inflate(R.layout.listview_item_order_history_details_pizza_set_member, null);
        StringBuilder ingredientsBuilder = new StringBuilder();
        ingredientsBuilder.append(member.getItemName()).append(String.format(Locale.getDefault(), " (%.2f): ", member.getGrossPriceTotalWithGlobalDiscount()));
        int counter = 0;
        for (OrderItemIngredient ingredient : member.getActiveOrderItemIngredients()) {
            if (ingredient.isReturned()) {
                ingredientsBuilder.append("- ");
            } else {
                if (!ingredient.isIncluded()) {
                    ingredientsBuilder.append("+ ");
                } else {
                    counter++;
                    continue;
                }
            }
            // Quantities above 1 are prefixed with the "0.##" pattern: 2 gives "2x " and 1.5 gives
            // "1.5x ".
            if (ingredient.getIngredientQuantity() > 1) {
                DecimalFormat quantityFormat = new DecimalFormat("0.##");
                ingredientsBuilder.append(quantityFormat.format(ingredient.getIngredientQuantity()));
                ingredientsBuilder.append("x ");
            }
            ingredientsBuilder.append(ingredient.getIngredientName());
            ingredientsBuilder.append(" ").append(String.format(Locale.getDefault(), "(%.2f)", ingredient.getGrossPrice())).append(" ");
            // A comma follows unless this entry sits at the last index of the full active
            // ingredient list.
            if (counter != member.getActiveOrderItemIngredients().size() - 1)
                ingredientsBuilder.append(", ");
            counter++;
        }
        TextView nameTextView = (TextView) tableRow.findViewById(R.id.history_name_price_and_ingredients);
        nameTextView.setText(ingredientsBuilder.toString());
        return tableRow;
    }

    /**
     * A negative value is shown with a "+" sign, and the absolute value is formatted, so a
     * value of -2.5 shows "+" and "2.50". The tag set here lets changeState give the row the
     * discount colour.
     */
    public final TableRow createDiscountRow(AppliedDiscount discount) {
        TableRow tableRow;
        boolean positiveDiscount = (discount.getValue() < 0);
        String formattedValue = String.format(Locale.getDefault(), "%.2f", Math.abs(discount.getValue()));
        String sign = positiveDiscount ? "+" : "-";
        // Both layouts need history_name, history_sign and history_price views, because all three
        // are looked up and written below.
        if (activity.isTm()) {
            tableRow = (TableRow) inflater.inflate(R.layout.listview_item_order_history_details_discount_tm, null);
        } else {
            tableRow = (TableRow) inflater.inflate(R.layout.listview_item_order_history_details_discount, null);
        }
        tableRow.setTag("bundle_discount");
        TextView sumDetails = (TextView) tableRow.findViewById(R.id.history_name);
        sumDetails.setText(discount.getName());
        TextView signTextView = (TextView) tableRow.findViewById(R.id.history_sign);
        signTextView.setText(sign);
        TextView price = (TextView) tableRow.findViewById(R.id.history_price);
        price.setText(formattedValue);
        return tableRow;
    }

    /**
     * Shows the member's name and total price with global discount, for example "Soup (3.50)",
     * plus its place icon in non-TM mode.
     */
    public final TableRow createSetMemberRow(OrderItem member) {
        String setMemberNameAndPrice;
        TableRow tableRow;
        setMemberNameAndPrice = String.format(Locale.getDefault(), "%s (%.2f)", member.getItemName(), member.getGrossPriceTotalWithGlobalDiscount());
        tableRow = (TableRow) inflater.inflate(R.layout.listview_item_order_history_details_set_member, null);

        TextView nameTextView = (TextView) tableRow.findViewById(R.id.history_name);
        nameTextView.setText(setMemberNameAndPrice);
        if(member.getPlaceType() != PlaceType.none && !activity.isTm()) {
            ImageView imageView = (ImageView) tableRow.findViewById(R.id.order_history_item_image);
            imageView.setImageResource(getPlaceIcon(member));
        }
        return tableRow;
    }

    /**
     * Lists only changed ingredients: returned ones as removed, and ones not included as extras.
     * In the set and plain branches, counter counts the listed entries; when counter stays 0 the
     * row is hidden but still returned.
     */
    public final TableRow createIngredientRow(OrderItem orderItem) {
        String ingredientsNameAndPrice;
        TableRow tableRow;
        StringBuilder ingredientsString = new StringBuilder();
        if (activity.isTm()) {
            tableRow = (TableRow) inflater.inflate(R.layout.listview_item_order_history_details_set_member_ingredient_tm, null);
        } else {
            tableRow = (TableRow) inflater.inflate(R.layout.listview_item_order_history_details_set_member_ingredient, null);
        }
        int counter = 0;
        // For a set not printed individually, the ingredients of all members go into one list,
        // with a separator before every entry after the first. The first entry carries no sign in
        // the text; if it was returned, the separate sign view is set to "-" instead. For example,
        // extra bacon that changes the price by 1.50 followed by a removed onion gives "bacon
        // (1.50), - onion".
        if (orderItem.isSet() && !orderItem.isPrintItemsIndividually()) {
            List<OrderItem> setMembers = orderItem.getSetMembersToIterate();
            for (Iterator<OrderItem> setMem = setMembers.iterator(); setMem.hasNext(); ) {
                OrderItem setMember = setMem.next();
                List<OrderItemIngredient> ingredientList = setMember.getActiveOrderItemIngredients();
                for (OrderItemIngredient ingredient : ingredientList) {
                    if(ingredient.isReturned() || !ingredient.isIncluded()) {
                        if (ingredientsString.length() > 0)
                            ingredientsString.append(", ");
                        if (counter == 0) {
                            if (ingredient.isReturned()) {
                                TextView signView = (TextView) tableRow.findViewById(R.id.history_item_plus_minus);
                                signView.setText("-");
                            }
                        } else if (ingredient.isReturned()) {
                            ingredientsString.append("- ");
                        } else {
                            ingredientsString.append("+ ");
                        }
                        if (ingredient.getIngredientQuantity() > 1) {
                            DecimalFormat quantityFormat = new DecimalFormat("0.##");
                            ingredientsString.append(quantityFormat.format(ingredient.getIngredientQuantity()));
                            ingredientsString.append("x ");

                        }
                        // A price is shown only for ingredients that change the item's price.
                        if (ingredient.isChangesPrice()) {
                            ingredientsString.append(String.format(Locale.getDefault(), "%s (%.2f)", ingredient.getIngredientName(), ingredient.getGrossPrice()));
                        } else {
                            ingredientsString.append(ingredient.getIngredientName());
                        }
                        counter++;
                    }
                }
            }
        } else if (orderItem.isMixedPizza()) {
            // For a mixed pizza, unchanged ingredients are skipped without counting. A comma
            // follows an entry, and counter grows, only while counter is not the last index of the
            // full active list.
            for (OrderItemIngredient ingredient : orderItem.getActiveOrderItemIngredients()) {
                if (!ingredient.isReturned() && ingredient.isIncluded()) {
                    continue;
                }
                if (ingredient.isReturned()) {
                    ingredientsString.append("- ");
                } else {
                    if (!ingredient.isIncluded()) {
                        ingredientsString.append("+ ");
                    } else {
                        counter++;
                        continue;
                    }
                }
                if (ingredient.getIngredientQuantity() > 1) {
                    DecimalFormat quantityFormat = new DecimalFormat("0.##");
                    ingredientsString.append(quantityFormat.format(ingredient.getIngredientQuantity()));
                    ingredientsString.append("x ");
                }
                ingredientsString.append(ingredient.getIngredientName());
                if (counter != orderItem.getActiveOrderItemIngredients().size() - 1) {
                    ingredientsString.append(", ");
                    counter++;
                }
            }
        } else {
            // Uses the same sign rule as the set branch, but the comma goes after an entry
            // whenever counter is not the last index of the full list.
            for (OrderItemIngredient ingredient : orderItem.getActiveOrderItemIngredients()) {
                if(ingredient.isReturned() || !ingredient.isIncluded()) {
                    if (counter == 0) {
                        if (ingredient.isReturned()) {
                            TextView signView = (TextView) tableRow.findViewById(R.id.history_item_plus_minus);
                            signView.setText("-");
                        }
                    } else if (ingredient.isReturned()) {
                        ingredientsString.append("- ");
                    } else {
                        ingredientsString.append("+ ");
                    }
                    if (ingredient.getIngredientQuantity() > 1) {
                        DecimalFormat quantityFormat = new DecimalFormat("0.##");
                        ingredientsString.append(quantityFormat.format(ingredient.getIngredientQuantity()));
                        ingredientsString.append("x ");
                    }
                    if (ingredient.isChangesPrice()) {
                        ingredientsString.append(String.format(Locale.getDefault(), "%s (%.2f)", ingredient.getIngredientName(), ingredient.getGrossPrice()));
                    } else {
                        ingredientsString.append(ingredient.getIngredientName());
                    }
                    if (counter != orderItem.getActiveOrderItemIngredients().size() - 1)
                        ingredientsString.append(", ");
                    counter++;
                }
            }
            // Applies when more than one ingredient is active and not all of them were listed, and
            // deletes the comma of a trailing ", ". For example, included A then extra B gives "B,
            // " with counter 1 of size 2, which becomes "B ".
            if (ingredientsString.toString().length() > 2 && orderItem.getActiveOrderItemIngredients().size() > 1 && counter != orderItem.getActiveOrderItemIngredients().size())
                ingredientsString.delete(ingredientsString.toString().length() - 2, ingredientsString.toString().length() - 1);
        }
        // When nothing was listed the row is hidden, though populateDetails still adds it to the
        // table.
        if(counter == 0) {
            tableRow.setVisibility(View.GONE);
        }
        ingredientsNameAndPrice = ingredientsString.toString();
        TextView nameAndPriceView = (TextView) tableRow.findViewById(R.id.history_name_and_prices);
        nameAndPriceView.setText(ingredientsNameAndPrice);
        return tableRow;
    }

    /**
     * Uses the same layout in both modes; its note_text view is one of those changeState colours.
     */
    public final TableRow createSetMemberNoteRow(Note note) {
        TableRow tableRow = (TableRow) inflater.inflate(R.layout.listview_item_order_history_details_set_member_note, null);
        TextView nameTextView = (TextView) tableRow.findViewById(R.id.note_text);
        nameTextView.setText(note.getText());
        return tableRow;
    }

    /**
     * Builds the name row for a set member when the set is not printed individually, for example
     * "Burger (Large) (+1.50)". As a side effect, the single-size flag is computed once through
     * PBLDbUtils and stored on the item.
     */
    public final TableRow createItemNameRow(OrderItem orderItem) {
        String itemNameAndPrice;
        TableRow tableRow;
        itemNameAndPrice = orderItem.getItemName();
        if (orderItem.getSingleSize() == null) {
            orderItem.setSingleSize(PBLDbUtils.isSingleMealSize(orderItem));
        }
        // The size name is added only when the item is not single-size and a size name exists.
        if (!orderItem.getSingleSize() && null != orderItem.getItemSizeName()) {
            itemNameAndPrice += " (" + orderItem.getItemSizeName() + ")";
        }
        // The %+ format always shows a sign: 1.5 gives "(+1.50)" and -0.5 gives "(-0.50)"; a zero
        // change adds nothing.
        if(orderItem.getPriceChange() != 0) {
            itemNameAndPrice = String.format(Locale.getDefault(), "%s (%+.2f)", itemNameAndPrice, orderItem.getPriceChange());
        }
        // Reuses the pizza set member layout, so the text goes into
        // history_name_price_and_ingredients.
        tableRow = (TableRow) inflater.inflate(R.layout.listview_item_order_history_details_pizza_set_member, null);

        TextView nameTextView = (TextView) tableRow.findViewById(R.id.history_name_price_and_ingredients);
        nameTextView.setText(itemNameAndPrice);
        return tableRow;
    }

    /**
     * Per-row cache of child views, stored as the row view's tag by createHolder and read by
     * getView and changeState.
     */
    public static class OrderItemHolder {
        public TextView position;
        public TextView name;
        public TextView price;
        public TextView priceSum;
        public TableLayout detailsTable;
        public RelativeLayout itemLayout;
        /**
         * Kept as a plain View because TM layouts use it as an ImageView and the others as a
         * CheckBox, and each use casts it accordingly.
         */
        public View checkbox;
        public ImageView image;
    }
}
