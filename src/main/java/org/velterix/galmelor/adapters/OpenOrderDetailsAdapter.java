/*
 * Shows the items of the listener's current order as RecyclerView rows, each with name, quantity,
 * price, an optional serving-order badge, a note, a guest-number header and a nested list of
 * detail rows. The constructor copies and sorts the order's items once. onBindViewHolder fills a
 * row and calls addItemDetails, which rebuilds the nested rows from sizes, set members,
 * ingredients and discounts through the add*View helpers. Tapping a row shows a toast saying who
 * added the item and when, using the OrderItem kept on the row's ViewHolder.
 */
package org.velterix.galmelor.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnOrderDetailsAdapterListener;

public class OpenOrderDetailsAdapter extends RecyclerView.Adapter<OpenOrderDetailsAdapter.ViewHolder> implements Constants {

    /**
     * Supplies the current location, strings, colors, money formatting and the toast used by
     * showAddedInfo.
     */
    public final GalmelorApplication application;
    /**
     * Gives the current order and whether serving orders differ. It is dereferenced in the
     * constructor and on every bind, so it must be non-null.
     */
    public final OnOrderDetailsAdapterListener listener;
    /**
     * Set only when application is non-null; every helper that adds detail rows inflates through
     * it.
     */
    public LayoutInflater inflater;
    /**
     * Filled once in the constructor, so items added to or removed from the order afterwards do
     * not appear here.
     */
    public final ArrayList<OrderItem> items;
    /**
     * True only when the multiple_guests module is enabled for the current location and the
     * order's items carry different guest numbers.
     */
    public boolean showGuestNo = false;

    public OpenOrderDetailsAdapter(GalmelorApplication application, OnOrderDetailsAdapterListener listener) {
        this.application = application;
        this.listener = listener;
        if (application != null) {
            this.inflater = LayoutInflater.from(application);
        }
        items = new ArrayList<>();
        // With no current order the list stays empty and getItemCount returns 0.
        if (listener.getCurrentOrder() != null) {
            items.addAll(listener.getCurrentOrder().getOrderItems(true));
        }
        // Sorting uses OrderItem's natural ordering; this order is the row order, and
        // isFirstGuestNoItem is checked against it when placing guest headers.
        Collections.sort(items);
        if (application != null && listener.getCurrentOrder() != null) {
            showGuestNo = (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.multiple_guests, application.getCurrentLocation()) ? (listener.getCurrentOrder().hasDifferentGuestNo()) : false);
        }
    }

    /**
     * Adds one discount row. A negative value switches the sign view to "+" and prints the
     * absolute value in parentheses, e.g. -1.5 gives "+" and "(1.50)"; for zero or positive values
     * the sign view keeps the text from the layout.
     */
    private void addDiscountView(ViewGroup container, AppliedDiscount discount) {
        TableRow cell = (TableRow) inflater.inflate(R.layout.cell_order_item_details_discount, container, false);
        double discountValue = discount.getValue();
        if (discountValue < 0.0)
            ((TextView) cell.findViewById(R.id.discount_sign)).setText("+");
        ((TextView) cell.findViewById(R.id.discount_name)).setText(discount.getName());
        ((TextView) cell.findViewById(R.id.discount_value)).setText(String.format("(%.2f)", Math.abs(discountValue)));
        container.addView(cell);
    }

    /**
     * Adds one ingredient row, using the set-member layout when isSetMember is true. Quantities
     * above 1 get a prefix with up to two decimals, e.g. 2.0 gives "2x Cheese" and 1.5 gives "1.5x
     * Cheese"; a quantity of 1 or less shows the name alone.
     */
    private void addIngredientView(ViewGroup container, OrderItemIngredient ingredient, boolean isSetMember) {
        TableRow tableRow;
        if (isSetMember) {
            tableRow = (TableRow) inflater.inflate(R.layout.cell_set_member_details_ingredient, container, false);
        } else {
            tableRow = (TableRow) inflater.inflate(R.layout.cell_order_item_details_ingredient, container, false);
        }
        if (ingredient.getIngredientQuantity() > 1.0)
            ((TextView) tableRow.findViewById(R.id.ingredient_name)).setText(String.format(Locale.getDefault(), "%sx %s", new DecimalFormat("0.##").format(ingredient.getIngredientQuantity()), ingredient.getIngredientName()));
        else {
            ((TextView) tableRow.findViewById(R.id.ingredient_name)).setText(ingredient.getIngredientName());
        }
        // A returned ingredient is struck through, has no price and gets the status "—". Otherwise
        // the status is "+", and a price such as "(0.50)" appears only when the ingredient changes
        // the price.
        if (ingredient.isReturned()) {
            tableRow.findViewById(R.id.ingredient_name).setBackgroundResource(R.drawable.strike_line_black);
            ((TextView) tableRow.findViewById(R.id.ingredient_price)).setText("");
        } else if (ingredient.isChangesPrice()) {
            ((TextView) tableRow.findViewById(R.id.ingredient_price)).setText(String.format(Locale.getDefault(), "(%.2f)", ingredient.getGrossPrice()));
        } else {
            ((TextView) tableRow.findViewById(R.id.ingredient_price)).setText("");
        }
        ((TextView) tableRow.findViewById(R.id.status_label)).setText(ingredient.isReturned() ? Character.toString('\u2014') : "+");
        container.addView(tableRow);
    }

    /**
     * Adds the size row whenever a size name exists, without the single-size check that
     * addSizeIfNeeded makes; only the mixed-pizza branch uses it.
     */
    private void addSizeView(OrderItem orderItem, ViewGroup container) {
        String sizeName;
        View sizeView;
        if (orderItem.getItemSizeName() != null) {
            sizeView = inflater.inflate(R.layout.cell_order_item_size, container, false);
            sizeName = orderItem.getItemSizeName();
            ((TextView) sizeView.findViewById(R.id.size_label)).setText(sizeName);
            container.addView(sizeView);
        }
    }

    private void addNoteView(ViewGroup container, Note note) {
        View noteView = inflater.inflate(R.layout.cell_order_item_note, container, false);
        ((TextView) noteView.findViewById(R.id.note_label)).setText(note.getText());
        container.addView(noteView);
    }

    /**
     * For non-time items, adds a size row only when the item is not single-size and has a size
     * name.
     */
    private void addSizeIfNeeded(OrderItem orderItem, ViewGroup container) {
        String sizeName;
        View sizeView;
        if (!orderItem.isTimeItem()) {
            //calculate if orderItem is a single size item and we can omit size description
            if (orderItem.getSingleSize() == null) {
                orderItem.setSingleSize(PBLDbUtils.isSingleMealSize(orderItem));
            }
            if (!orderItem.getSingleSize() && orderItem.getItemSizeName() != null) {
                sizeView = inflater.inflate(R.layout.cell_order_item_size, container, false);
                sizeName = orderItem.getItemSizeName();
                ((TextView) sizeView.findViewById(R.id.size_label)).setText(sizeName);
                container.addView(sizeView);
            }
        }
    }

    /**
     * Adds one set-member row. For a non-pizza member that is not single-size, the size is
     * appended to the name, and a non-zero price change is shown signed, e.g. "Fries (Large)
     * (+1.50)".
     */
    private void addSetMemberView(ViewGroup container, OrderItem setMember, boolean showPrice) {
        View memberView = inflater.inflate(R.layout.cell_order_item_details_set_memeber, container, false);
        TextView memberNameLabel = (TextView) memberView.findViewById(R.id.name_label);
        TextView memberPriceLabel = (TextView) memberView.findViewById(R.id.price_label);
        String memberName = setMember.getItemName();
        if (!setMember.isPizza()) {
            if (setMember.getSingleSize() == null) {
                setMember.setSingleSize(PBLDbUtils.isSingleMealSize(setMember));
            }
            if (!setMember.getSingleSize() && setMember.getItemSizeName() != null) {
                memberName += " (" + setMember.getItemSizeName() + ")";
            }
        }
        memberNameLabel.setText(setMember.getPriceChange() != 0.0 ? String.format(Locale.getDefault(), "%s (%+.2f)", memberName, setMember.getPriceChange()) : memberName);
        memberPriceLabel.setText("(" + PBLStringUtils.getMoneyString(setMember.getGrossPriceTotalWithGlobalDiscount(), application) + ")");
        // INVISIBLE keeps the space the price takes in the row, unlike GONE.
        memberPriceLabel.setVisibility((showPrice ? View.VISIBLE : View.INVISIBLE));
        memberPriceLabel.setEllipsize(TextUtils.TruncateAt.END);
        if (setMember.isCompleted()) {
            int colorTextService = ContextCompat.getColor(application, R.color.order_item_list_item_completed);
            memberNameLabel.setTextColor(colorTextService);
            memberPriceLabel.setTextColor(colorTextService);
        } else {
            int colorTextService = ContextCompat.getColor(application, R.color.order_item_list_item);
            memberNameLabel.setTextColor(colorTextService);
            memberPriceLabel.setTextColor(colorTextService);
        }
        container.addView(memberView);
    }

    /**
     * Clears and rebuilds the nested detail rows. Removal comes first because the layout belongs
     * to a recycled holder and would otherwise keep the rows of the item bound before. A mixed
     * pizza shows its size, then each active member with its ingredients but no member price. A
     * set shows its members. Any other item shows its size and ingredients. All three branches end
     * with the item's discounts.
     */
    private void addItemDetails(LinearLayout detailsLayout, OrderItem orderItem) {
        detailsLayout.removeAllViews();
        if (orderItem.isMixedPizza()) {
            addSizeView(orderItem, detailsLayout);
            List<OrderItem> setMembers = orderItem.getActiveSetMembers();
            for (OrderItem setMember : setMembers) {
                addSetMemberView(detailsLayout, setMember, false);
                addIngredients(setMember, detailsLayout, true);
            }
            addDiscounts(orderItem, detailsLayout);

        } else if (orderItem.isSet()) {
            addSetMembers(orderItem, detailsLayout);
            addDiscounts(orderItem, detailsLayout);
        } else {
            addSizeIfNeeded(orderItem, detailsLayout);
            addIngredients(orderItem, detailsLayout, false);
            addDiscounts(orderItem, detailsLayout);
        }
    }

    /**
     * Appends one row per active discount; an empty list adds nothing.
     */
    private void addDiscounts(OrderItem orderItem, LinearLayout detailsLayout) {
        List<AppliedDiscount> activeDiscounts = orderItem.getActiveDiscounts();

        if (activeDiscounts.size() > 0) {
            for (AppliedDiscount discount : activeDiscounts) {
                addDiscountView(detailsLayout, discount);
            }
        }
    }

    /**
     * Lists only ingredients that are returned or not included, so included ingredients that were
     * not returned produce no row; isSet picks the set-member layout.
     */
    private void addIngredients(OrderItem orderItem, LinearLayout detailsLayout, boolean isSet) {
        for (OrderItemIngredient ingredient : orderItem.getActiveOrderItemIngredients()) {
            if (ingredient.isReturned() || !ingredient.isIncluded()) {
                addIngredientView(detailsLayout, ingredient, isSet);
            }
        }
    }

    /**
     * For each active member, adds the member row, then the member's note if the order has one,
     * then its returned or not-included ingredients in the set-member layout. Member prices are
     * visible only when the set type is service.
     */
    private void addSetMembers(OrderItem setItem, LinearLayout detailsLayout) {
        for (OrderItem setMember : setItem.getActiveSetMembers()) {
            addSetMemberView(detailsLayout, setMember, setItem.getItemSetType() == ItemSet.Type.service);
            Note note = listener.getCurrentOrder().getOrderItemNote(setMember);
            if (note != null) {
                addNoteView(detailsLayout, note);
            }
            List<OrderItemIngredient> orderItemIngredients = setMember.getActiveOrderItemIngredients();
            if (orderItemIngredients.size() > 0) {
                for (OrderItemIngredient ingredient : orderItemIngredients) {
                    if (ingredient.isReturned() || !ingredient.isIncluded()) {
                        addIngredientView(detailsLayout, ingredient, true);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the list filled in the constructor.
        return getCount();
    }

    public int getCount() {
        return items.size();
    }

    public OrderItem getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it identifies a slot, not an order item.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context rather than the inflater field. The holder is stored
        // as the view's tag so that showAddedInfo can reach it from the tapped view.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_order_item_details, parent, false);
        ViewHolder vh = new ViewHolder(v);
        v.setTag(vh);
        v.setOnClickListener(this::showAddedInfo);
        return vh;
    }

    /**
     * Shows a short toast only when the tapped item has a kitchen-notified time and a creating
     * user; otherwise the tap does nothing. The text reads "<added> <name> - <time>", and when a
     * last progress-status time exists it continues with ". <completed> - <time> - <status>".
     */
    public final void showAddedInfo(View v) {
        OrderItem orderItem = ((ViewHolder) v.getTag()).orderItem;
        if (orderItem != null && orderItem.getKitchenNotifiedAt() != null && orderItem.getCreatedByUser() != null) {
            // The creating user is refreshed before its full name or e-mail is read.
            orderItem.getCreatedByUser().refresh();
            StringBuilder builder = new StringBuilder();
            builder.append(application.getString(R.string.order_details_added));
            builder.append(" ");
            builder.append(orderItem.getCreatedByUser().getFullNameOrEmail());
            builder.append(" - ");
            builder.append(PBLStringUtils.getDateTimeString(orderItem.getKitchenNotifiedAt()));

            Date lastProgressStatusUpdatedAt = orderItem.getLastProgressStatusUpdatedAt();
            if (lastProgressStatusUpdatedAt != null) {
                builder.append(". ");
                builder.append(application.getString(R.string.order_details_completed));
                builder.append(" - ");
                builder.append(PBLStringUtils.getDateTimeString(lastProgressStatusUpdatedAt));
                builder.append(" - ");
                builder.append(application.getString(PBLStringUtils.getProgressStatusStringId(orderItem.getProgressStatus())));
            }

            application.showToast(builder.toString(), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The bound item is kept on the holder for the click handler.
        final OrderItem orderItem = getItem(position);
        holder.orderItem = orderItem;
        holder.nameLabel.setText(orderItem.getItemName());
        // Weighable and late-weighted items show three decimals and others two, e.g. 0.25 gives
        // "0.250x" and 2 gives "2.00x".
        holder.quantityLabel.setText(String.format(orderItem.isWeighable() || orderItem.isLateWeighted() ? "%.3fx" : "%.2fx", orderItem.getQuantity()));
        // The price goes through PBLUtils.round and is then printed with two decimals and a
        // trailing space.
        holder.priceLabel.setText(String.format("%.2f ", PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount())));
        // The badge appears only when the listener reports different serving orders; otherwise it
        // is GONE and takes no room.
        if (listener.hasDifferentServedOrders()) {
            holder.servingOrderLabel.setText(Integer.toString(orderItem.getServingOrder()));
            holder.servingOrderLabel.setBackgroundColor(orderItem.getServingOrderColorResId(application));
            holder.servingOrderLabel.setVisibility(View.VISIBLE);
        } else {
            holder.servingOrderLabel.setVisibility(View.GONE);
        }
        // Both visibility branches are set because a recycled holder may still show the previous
        // item's note.
        Note note = listener.getCurrentOrder().getOrderItemNote(orderItem);
        if (note != null) {
            holder.noteLayout.setVisibility(View.VISIBLE);
            holder.noteLabel.setText(note.getText());
        } else {
            holder.noteLayout.setVisibility(View.GONE);
        }
        addItemDetails(holder.detailsLayout, orderItem);

        // Text colors are reset on each bind so a recycled row does not keep the completed color
        // of an earlier item.
        if (orderItem.isCompleted()) {
            int colorText = ContextCompat.getColor(application, R.color.order_item_list_item_completed);

            holder.nameLabel.setTextColor(colorText);
            holder.quantityLabel.setTextColor(colorText);
            holder.priceLabel.setTextColor(colorText);
            holder.noteLabel.setTextColor(colorText);
        } else {
            int colorText = ContextCompat.getColor(application, R.color.order_item_list_item);
            holder.nameLabel.setTextColor(colorText);
            holder.quantityLabel.setTextColor(colorText);
            holder.priceLabel.setTextColor(colorText);
            holder.noteLabel.setTextColor(colorText);
        }

        // The guest header appears only above the item that isFirstGuestNoItem picks for its guest
        // number within items, and only when showGuestNo is set.
        if (showGuestNo && listener.getCurrentOrder().isFirstGuestNoItem(orderItem, items)) {
            holder.guestNoLayout.setVisibility(View.VISIBLE);
            String guestNoText = application.getString(R.string.customize_order_item_guest_no) + " " + orderItem.getGuestNo();
            holder.guestNoLabel.setText(guestNoText);
        } else {
            holder.guestNoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the row views that ButterKnife binds when the holder is created, plus the item last
     * bound to it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.serving_order_label) TextView servingOrderLabel;
        @BindView(R.id.quantity_label) TextView quantityLabel;
        @BindView(R.id.name_label) TextView nameLabel;
        @BindView(R.id.price_label) TextView priceLabel;
        @BindView(R.id.details_layout) LinearLayout detailsLayout;
        @BindView(R.id.note_layout) LinearLayout noteLayout;
        @BindView(R.id.note_label) TextView noteLabel;
        @BindView(R.id.guest_no_layout) LinearLayout guestNoLayout;
        @BindView(R.id.guest_no) TextView guestNoLabel;

        /**
         * Set in onBindViewHolder and read by showAddedInfo; null until the first bind.
         */
        public OrderItem orderItem;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
