/*
 * Builds each cart row of the e-menu order screen: item name, quantity, discounted gross price,
 * plus and minus buttons, and a details list. The details list shows either set members or added
 * and returned ingredients, and then any item discount. getView reuses a recycled cell through the
 * holder stored in its tag, then clears and rebuilds the details layout on every bind. The plus
 * and minus listeners change the item in place, keep set members in step, and ask the owning
 * fragment to refresh the cart. The minus button opens a removal dialog instead of going below 1.
 * The fragment and cart passed at construction are shared by all rows.
 */
package org.velterix.galmelor.adapters.emenu;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartDiscount;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.CartItemIngredient;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroup;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.dialogs.emenu.EmenuRemoveItemDialogFragment;
import org.velterix.galmelor.fragments.emenu.EmenuOrderFragment;
import org.velterix.galmelor.fragments.emenu.EmenuSummaryDialogFragment;

public class CartItemsAdapter extends ArrayAdapter<CartItem> {

    /**
     * Mutable accumulator for one displayed ingredient row: a quantity and a summed gross price,
     * used as the map value when repeated extras are merged.
     */
    public class IngredientContainer {
        public double quantity, price;
        public IngredientContainer(double quantity, double price) {
            this.quantity = quantity;
            this.price = price;
        }
        public double getPrice() {
            return price;
        }
        public double getQuantity() {
            return quantity;
        }
        public void setPrice(double price) {
            this.price = price;
        }
        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }
    }

    /**
     * Caches the views of one cell. ButterKnife.bind in the constructor fills the annotated
     * fields, so the cell layout must contain all nine ids.
     */
    public class OrderItemHolder {
        @BindView(R.id.name_label)
        TextView nameLabel;
        @BindView(R.id.quantity_label)
        TextView quantityLabel;
        @BindView(R.id.price_label)
        TextView priceLabel;
        @BindView(R.id.details_layout)
        LinearLayout detailsLayout;
        @BindView(R.id.note_layout)
        LinearLayout noteLayout;
        @BindView(R.id.note_label)
        TextView noteLabel;
        @BindView(R.id.container)
        TableRow row;
        @BindView(R.id.button_minus)
        ImageView buttonMinus;
        @BindView(R.id.button_plus)
        ImageView buttonPlus;

        public OrderItemHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Raises the bound item's quantity by one. It holds the item it was created for, so it acts on
     * whatever item was bound last to that cell.
     */
    public class PlusOnClickListener implements View.OnClickListener {

        public CartItem item;
        public PlusOnClickListener(CartItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Caps the quantity at 99: 98 becomes 99, and later clicks do nothing, with no
            // refresh.
            if (item.getQuantity() < 99) {
                item.setQuantity(item.getQuantity() + 1);
                // Set items keep their members in step. Pizzas redistribute member sizes, and
                // other sets copy the parent quantity, so a parent at 3 gives each member 3.
                if (item.getMembers() != null && !item.getMembers().isEmpty()) {
                    if (item.getItem() != null && item.getItem().isPizza()) {
                        item.distributePizzaMemberSize();
                    } else {
                        for (CartItem ci : item.getMembers()) {
                            ci.setQuantity(item.getQuantity());
                        }
                    }
                }
                // The item is modified in place, and the change only shows after the fragment's
                // refreshCart.
                CartItemsAdapter.getFragment(CartItemsAdapter.this).refreshCart();
            }
        }

    }

    /**
     * Lowers the quantity by one while the result stays at 1 or more. Otherwise it asks for
     * confirmation to remove the item instead, so the quantity never drops below 1 from this button.
     */
    public class MinusOnClickListener implements View.OnClickListener {

        public CartItem item;
        public MinusOnClickListener(CartItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {

            // The item's quantity is lowered only if the result is at least 1. For example, 2
            // becomes 1, while 1 (or any value under 2) goes to the removal dialog.
            if (item.getQuantity() >= 2) {
                item.setQuantity(item.getQuantity() - 1);
                if (item.getMembers() != null && !item.getMembers().isEmpty()) {
                    if (item.getItem() != null && item.getItem().isPizza()) {
                        item.distributePizzaMemberSize();
                    } else {
                        for (CartItem ci : item.getMembers()) {
                            ci.setQuantity(item.getQuantity());
                        }
                    }
                }
                CartItemsAdapter.getFragment(CartItemsAdapter.this).refreshCart();
            } else {
                // On this path the listener neither changes the item nor refreshes the cart;
                // removal is left to the dialog.
                EmenuRemoveItemDialogFragment fragment = EmenuRemoveItemDialogFragment.newInstance(CartItemsAdapter.getFragment(CartItemsAdapter.this), item);
                fragment.show(CartItemsAdapter.getFragment(CartItemsAdapter.this).getFragmentManager(), EmenuSummaryDialogFragment.class.getSimpleName());
            }
        }

    }

    /**
     * Supplies the activity for inflation and styling, the app for money formatting, and
     * refreshCart. Inner listeners reach it through getFragment.
     */
    public EmenuOrderFragment fragment;
    /**
     * Used only to look up an item's discount.
     */
    public Cart cart;

    public static EmenuOrderFragment getFragment(CartItemsAdapter adapter) {
        return adapter.fragment;
    }

    public CartItemsAdapter(EmenuOrderFragment fragment, List<CartItem> items, Cart cart) {
        // Resource id 0 is passed because getView inflates its own layout and never calls the
        // superclass's view creation.
        super(fragment.getBistroActivity(), 0, items);
        this.fragment = fragment;
        this.cart = cart;
    }

    /**
     * Adds one discount row. A negative value sets the sign label to "+" and shows the absolute
     * value, so -1.5 shows "+" and "(1.50)". For other values the sign label keeps its layout
     * text.
     */
    public final void addDiscountView(ViewGroup root, CartDiscount discount) {
        TableRow row = (TableRow) LayoutInflater.from(fragment.getBistroActivity()).inflate(R.layout.cell_cart_item_details_discount, root, false);
        double value = discount.getValue();
        if (value < 0) {
            ((TextView) row.findViewById(R.id.discount_sign)).setText("+");
        }
        ((TextView) row.findViewById(R.id.discount_name)).setText(discount.getName());
        ((TextView) row.findViewById(R.id.discount_value)).setText(String.format(Locale.getDefault(), "(%.2f)", Math.abs(value)));
        root.addView(row);
    }

    /**
     * Adds one ingredient row, in the set-member layout when isMember is true and the plain item
     * layout otherwise. Returned ingredients show "-", no price and a strike-through background.
     * Other ingredients show "+" and the container's price.
     */
    public final void addIngredientView(ViewGroup root, Ingredient ingredient, boolean isMember, IngredientContainer container, boolean returned) {
        TableRow row;
        if (isMember) {
            row = (TableRow) LayoutInflater.from(fragment.getBistroActivity()).inflate(R.layout.emenu_cell_set_member_details_ingredient, root, false);
        } else {
            row = (TableRow) LayoutInflater.from(fragment.getBistroActivity()).inflate(R.layout.emenu_cell_order_item_details_ingredient, root, false);
        }

        // The "Nx " prefix in the main color appears only when the quantity is not 1.
        if (container.getQuantity() != 1) {
            SpannableStringBuilder quantityBuilder = new SpannableStringBuilder();
            // The cast drops any fraction, so 2.0 and 2.5 both show "2x ".
            SpannableString quantityString = new SpannableString(String.valueOf((int) container.getQuantity()) + "x ");
            quantityString.setSpan(new ForegroundColorSpan(PBLEmenuDisplayUtils.getMainColor(fragment.getBistroActivity())), 0, quantityString.length(), 0);
            quantityBuilder.append(quantityString);
            quantityBuilder.append(ingredient.getName());
            ((TextView) row.findViewById(R.id.ingredient_name)).setText(quantityBuilder);
        } else {
            ((TextView) row.findViewById(R.id.ingredient_name)).setText(ingredient.getName());
        }

        // A returned row shows no price whatever the container holds; callers pass 0.
        if (returned) {
            ((TextView) row.findViewById(R.id.status_label)).setText("-");
            ((TextView) row.findViewById(R.id.ingredient_price)).setText("");
            row.findViewById(R.id.ingredient_name).setBackgroundResource(R.drawable.strike_line_black);
        } else {
            ((TextView) row.findViewById(R.id.status_label)).setText("+");
            ((TextView) row.findViewById(R.id.ingredient_price)).setText(String.format(Locale.getDefault(), "(%.2f)", container.getPrice()));
        }

        ((TextView) row.findViewById(R.id.ingredient_name)).setTypeface(PBLEmenuDisplayUtils.getFont(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
        ((TextView) row.findViewById(R.id.ingredient_name)).setTextColor(PBLEmenuDisplayUtils.getTextColor(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
        ((TextView) row.findViewById(R.id.ingredient_price)).setTypeface(PBLEmenuDisplayUtils.getFont(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
        ((TextView) row.findViewById(R.id.ingredient_price)).setTextColor(PBLEmenuDisplayUtils.getTextColor(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
        ((TextView) row.findViewById(R.id.status_label)).setTypeface(PBLEmenuDisplayUtils.getFont(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
        ((TextView) row.findViewById(R.id.status_label)).setTextColor(PBLEmenuDisplayUtils.getTextColor(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));

        root.addView(row);
    }

    /**
     * Adds a set member's name-with-size row and its gross total. When includePrice is false the
     * price uses INVISIBLE, so it keeps its space; every caller here passes true.
     */
    public final void addMemberView(ViewGroup root, CartItem item, boolean includePrice) {
        LinearLayout member = (LinearLayout) LayoutInflater.from(fragment.getBistroActivity()).inflate(R.layout.emenu_cell_order_item_details_set_memeber, root, false);
        TextView nameLabel = (TextView) member.findViewById(R.id.name_label);
        TextView priceLabel = (TextView) member.findViewById(R.id.price_label);
        ImageView dot = (ImageView) member.findViewById(R.id.dot);
        nameLabel.setText(item.getItemNameWithSize());
        priceLabel.setText("(" + PBLStringUtils.getMoneyString(item.getGrossPriceTotal(), fragment.getApp()) + ")");
        priceLabel.setVisibility(includePrice ? View.VISIBLE : View.INVISIBLE);
        nameLabel.setTypeface(PBLEmenuDisplayUtils.getFont(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
        nameLabel.setTextColor(PBLEmenuDisplayUtils.getTextColor(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
        priceLabel.setTypeface(PBLEmenuDisplayUtils.getFont(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
        priceLabel.setTextColor(PBLEmenuDisplayUtils.getTextColor(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
        dot.getDrawable().setColorFilter(PBLEmenuDisplayUtils.getDotColor(fragment.getBistroActivity()), PorterDuff.Mode.SRC_ATOP);
        root.addView(member);
    }

    /**
     * For each member it adds the member's row and then its ingredient rows. Included ingredients
     * that were not returned are skipped.
     */
    public final void addMembers(CartItem item, LinearLayout root) {
        for (CartItem curMember: item.getMembers()) {
            addMemberView(root, curMember, true);
            List<CartItemIngredient> ingredients = curMember.getIngredients();
            if (ingredients.size() > 0) {
                // Extras are keyed on the ingredient alone, as its equals and hashCode define, so
                // the same ingredient merges across groups. HashMap iteration means the merged
                // rows follow no set order.
                Map<Ingredient, IngredientContainer> ingredientsMap = new HashMap<>();
                for (CartItemIngredient curIngredient: ingredients) {
                    // Returned ingredients are drawn at once, so they appear above the member's
                    // merged extras.
                    if (!curIngredient.isIncluded() || curIngredient.isReturned()) {
                        if (curIngredient.isReturned()) {
                            addIngredientView(root, curIngredient.getIngredient(), true, new IngredientContainer(curIngredient.getQuantity(), 0.0), true);
                        } else {
                            // repeated extras are merged into one row with a summed price
                            if (ingredientsMap.containsKey(curIngredient.getIngredient())) {
                                IngredientContainer container = ingredientsMap.get(curIngredient.getIngredient());
                                container.setPrice(container.getPrice() + curIngredient.getGrossPriceTotal());
                                // The first occurrence keeps its own quantity, and each further
                                // one adds 1 and its gross total. For example, cheese twice at
                                // 0.50 with quantity 1 gives quantity 2 and price 1.00, shown as
                                // "2x" and "(1.00)".
                                container.setQuantity(container.getQuantity() + 1);
                                ingredientsMap.put(curIngredient.getIngredient(), container);
                            } else {
                                ingredientsMap.put(curIngredient.getIngredient(), new IngredientContainer(curIngredient.getQuantity(), curIngredient.getGrossPriceTotal()));
                            }
                        }
                    }
                }
                for (Map.Entry<Ingredient, IngredientContainer> curIngredientEntry:
                         ingredientsMap.entrySet()) {
                    addIngredientView(root, curIngredientEntry.getKey(), true, curIngredientEntry.getValue(), false);
                }
            }
        }
    }

    /**
     * Works like addMembers for a plain item, but keys extras on the (ingredient, group) pair. The
     * same ingredient from two groups therefore gets two rows, and LinkedHashMap keeps the rows in
     * first-seen order.
     */
    public final void addIngredients(CartItem item, LinearLayout root) {
        Map<Pair<Ingredient, IngredientGroup>, IngredientContainer> ingredientsMap = new LinkedHashMap<>();
        for (CartItemIngredient curIngredient: item.getIngredients()) {
            Pair<Ingredient, IngredientGroup> currentPair = Pair.create(curIngredient.getIngredient(), curIngredient.getIngredientGroup());
            if (!curIngredient.isIncluded() || curIngredient.isReturned()) {
                if (curIngredient.isReturned()) {
                    addIngredientView(root, curIngredient.getIngredient(), false, new IngredientContainer(curIngredient.getQuantity(), 0), true);
                } else {
                    if (ingredientsMap.containsKey(currentPair)) {
                        IngredientContainer container = ingredientsMap.get(currentPair);
                        container.setPrice(container.getPrice() + curIngredient.getGrossPriceTotal());
                        container.setQuantity(container.getQuantity() + 1);
                        ingredientsMap.put(currentPair, container);
                    } else {
                        ingredientsMap.put(currentPair, new IngredientContainer(curIngredient.getQuantity(), curIngredient.getGrossPriceTotal()));
                    }
                }
            }
        }
        for (Map.Entry<Pair<Ingredient, IngredientGroup>, IngredientContainer> curIngredientEntry:
                ingredientsMap.entrySet()) {
            // Only the ingredient half of the key is shown; the group only keeps rows apart.
            addIngredientView(root, curIngredientEntry.getKey().first, false, curIngredientEntry.getValue(), false);
        }
    }

    /**
     * Adds a discount row only when the cart holds a discount for this item.
     */
    public final void addCartItemDiscount(CartItem item, LinearLayout root) {
        CartDiscount cartItemDiscount = cart.getCartItemDiscount(item);
        if (null != cartItemDiscount) {
            addDiscountView(root, cartItemDiscount);
        }
    }

    /**
     * Clearing comes first because a recycled cell still holds the previous item's rows, which
     * would otherwise pile up. A set item shows its members instead of its own ingredients. The
     * discount row always comes last.
     */
    public final void populateDetails(LinearLayout detailsLayout, CartItem item) {
        detailsLayout.removeAllViews();
        // This assumes getMembers() is non-null, unlike the listeners, which check for null.
        if (!item.getMembers().isEmpty()) {
            addMembers(item, detailsLayout);
        } else {
            addIngredients(item, detailsLayout);
        }
        addCartItemDiscount(item, detailsLayout);
    }

    @NonNull
    @Override
    public View getView(int position, View cellView, @NonNull ViewGroup parent) {
        // This may be null. The holder is still set up first so a reused cell keeps its tag.
        CartItem item = getItem(position);
        OrderItemHolder holder;
        // A new cell gets a holder stored in its tag. A recycled cell reuses that holder without
        // looking its views up again.
        if (cellView == null) {
            cellView = LayoutInflater.from(getContext()).inflate(R.layout.emenu_cell_order_item_details, parent, false);
            holder = new OrderItemHolder(cellView);
            cellView.setTag(holder);
        } else {
            holder = (OrderItemHolder) cellView.getTag();
        }
        // A null item leaves the cell as created or recycled, with nothing reset.
        if (item == null) {
            return cellView;
        }

        holder.nameLabel.setText(item.getItemNameWithSize());
        holder.nameLabel.setTypeface(PBLEmenuDisplayUtils.getFont(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
        holder.nameLabel.setTextColor(PBLEmenuDisplayUtils.getTextColor(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
        // The quantity label is hidden at exactly 1. Otherwise it uses up to two decimals in the
        // default locale, so 3.0 shows "3x" and 1.5 shows "1.5x".
        if (item.getQuantity() != 1) {
            holder.quantityLabel.setText(String.format(Locale.getDefault(), "%sx", new DecimalFormat("0.##").format(item.getQuantity())));
            holder.quantityLabel.setVisibility(View.VISIBLE);
            holder.quantityLabel.setTypeface(PBLEmenuDisplayUtils.getFont(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
            holder.quantityLabel.setTextColor(PBLEmenuDisplayUtils.getMainColor(fragment.getBistroActivity()));
        } else {
            holder.quantityLabel.setVisibility(View.GONE);
        }
        // The price is the discounted gross total, rounded by PBLUtils.round and then printed with
        // two decimals and a trailing space.
        holder.priceLabel.setText(String.format(Locale.getDefault(), "%.2f ", PBLUtils.round(item.getGrossPriceTotalWithDiscount())));
        holder.priceLabel.setTypeface(PBLEmenuDisplayUtils.getFont(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
        holder.priceLabel.setTextColor(PBLEmenuDisplayUtils.getTextColor(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
        // The note area is always hidden here, and noteLabel is never filled.
        holder.noteLayout.setVisibility(View.GONE);
        holder.buttonPlus.setBackground(PBLEmenuDisplayUtils.getOvalCTAButtonResource(fragment.getBistroActivity()));
        // mutate gives this view its own drawable state, so the tint does not spread to other
        // views that share the same drawable resource.
        Drawable plusDrawable = holder.buttonPlus.getDrawable().mutate();
        plusDrawable.setColorFilter(PBLEmenuDisplayUtils.getCTAButtonTextColor(fragment.getBistroActivity()), PorterDuff.Mode.SRC_ATOP);
        Drawable minusDrawable = holder.buttonMinus.getDrawable().mutate();
        minusDrawable.setColorFilter(PBLEmenuDisplayUtils.getButtonTextColor(fragment.getBistroActivity()), PorterDuff.Mode.SRC_ATOP);
        holder.buttonMinus.setBackground(PBLEmenuDisplayUtils.getOvalButtonResource(fragment.getBistroActivity()));
        // Synced items hide both buttons with INVISIBLE, which keeps the row's layout unchanged.
        if (item.isSynced()) {
            holder.buttonMinus.setVisibility(View.INVISIBLE);
            holder.buttonPlus.setVisibility(View.INVISIBLE);
        } else {
            holder.buttonMinus.setVisibility(View.VISIBLE);
            holder.buttonPlus.setVisibility(View.VISIBLE);
        }
        // New listeners are set on every bind, replacing the previous item's, so clicks on a
        // recycled cell act on the item now shown.
        holder.buttonMinus.setOnClickListener(new MinusOnClickListener(item));
        holder.buttonPlus.setOnClickListener(new PlusOnClickListener(item));

        // Details are rebuilt on every bind, after the header fields are set.
        populateDetails(holder.detailsLayout, item);

        return cellView;
    }

}
