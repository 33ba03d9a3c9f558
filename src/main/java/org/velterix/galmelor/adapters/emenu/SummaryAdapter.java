/*
 * Shows the cart's items as rows of an e-menu summary list. getView inflates or reuses a row and
 * fills it through its ViewHolder: name, price with a smaller currency suffix, an ingredient
 * summary from buildIngredientsSummary, the image, the quantity label and the plus and minus
 * buttons. It then calls updateDiscountVisibility, which shows the item's cart discount through
 * bindDiscount or hides it. The plus and minus listeners change the quantity of the CartItem in
 * place, recompute it through PBLEmenuUtils.calculateCartItem and call notifyDataSetChanged, so
 * every visible row is bound again with the new totals.
 */
package org.velterix.galmelor.adapters.emenu;

import android.graphics.PorterDuff;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuUtils;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;

public class SummaryAdapter extends ArrayAdapter<CartItem> {

    public static final String LOG_TAG = SummaryAdapter.class.getSimpleName();
    public final LayoutInflater inflater;
    public final EmenuActivity   activity;
    /**
     * Shows at most two decimals and drops trailing zeros: 3.0 becomes "3" and 2.5 becomes "2.5".
     * Used for ingredient counts.
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat("0.##");

    /**
     * Passes resource id 0 because getView inflates its own layout. The list comes from
     * listener.getCartItems().
     */
    public SummaryAdapter(EmenuActivity activity, OnSummaryAdapterListener listener)
    {
        super(activity, 0, listener.getCartItems());
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    /**
     * This adapter calls only getCartItems, once, in the constructor. It reads the cart and the
     * app from the activity instead.
     */
    public interface OnSummaryAdapterListener {
        Cart getCart();
        List<CartItem> getCartItems();
        GalmelorApplication getApp();
    }

    /**
     * All rows share one view type, and getView rebinds every part of a recycled row.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Without stable ids, ArrayAdapter reports each row's position as its id.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @NonNull
    @Override
    public View getView(final int position, View view, @NonNull ViewGroup parent) {

        CartItem item = getItem(position);

        // Reuses the row's ViewHolder or creates one holding references to its child views
        final ViewHolder holder;

        if (view == null) {
            view          = inflater.inflate(R.layout.listview_emenu_summary_item, parent, false);
            holder        = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder        = (ViewHolder) view.getTag();
        }

        // A null item leaves the row unbound, so a recycled row keeps whatever the previous item
        // had put in it.
        if (item == null) {
            return view;
        }

        holder.itemName.setText(item.getItemNameWithSize());

        holder.itemName.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.item_name_detail));
        holder.itemName.setTextColor(PBLEmenuDisplayUtils.getTextColor(activity, PBLEmenuDisplayUtils.eMenuViewType.item_name_detail));

        holder.itemPrice.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.price_detail));
        holder.itemPrice.setTextColor(PBLEmenuDisplayUtils.getTextColor(activity, PBLEmenuDisplayUtils.eMenuViewType.price_detail));

        // Uses the total after discount, in the default locale with a trailing space: 12.5 becomes
        // "12.50 ", or "12,50 " in a comma-decimal locale. The currency is appended after it.
        final String formatPrice = String.format(Locale.getDefault(), "%.2f ", item.getGrossPriceTotalWithDiscount());
        SpannableString spannablePrice = new SpannableString(formatPrice);
        final String currency = activity.getApp().getLocationCurrency();
        SpannableString spannableCurrency = new SpannableString(currency);
        // Draws the currency text at 70% of the price size.
        spannableCurrency.setSpan(new RelativeSizeSpan(0.7f), 0, spannableCurrency.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder spanned = new SpannableStringBuilder();
        spanned.append(spannablePrice).append(spannableCurrency);

        holder.itemPrice.setText(spanned);

        holder.itemIngredients.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.description));
        holder.itemIngredients.setTextColor(PBLEmenuDisplayUtils.getTextColor(activity, PBLEmenuDisplayUtils.eMenuViewType.description));
        // An empty summary hides the view with GONE so the row collapses. A non-empty summary is
        // built a second time for setText.
        if (buildIngredientsSummary(item).length() == 0) {
            holder.itemIngredients.setVisibility(View.GONE);
        } else {
            holder.itemIngredients.setVisibility(View.VISIBLE);
            holder.itemIngredients.setText(buildIngredientsSummary(item));
        }

        // The item's image takes precedence over the item set's. With neither, the image view
        // is cleared.
        if (item.getItem() != null) {
            PBLDisplayUtils.displayImage(item.getItem().getImagePath(), holder.imageView, ImageType.EMENU_ITEM, activity.getApp());
        } else if (item.getItemSet() != null) {
            PBLDisplayUtils.displayImage(item.getItemSet().getImagePath(), holder.imageView, ImageType.EMENU_ITEM, activity.getApp());
        } else {
            holder.imageView.setImageDrawable(null);
        }

        // mutate() gives each button its own drawable state. The color filters then stay on this
        // row and do not reach other views that share the same drawable.
        holder.buttonPlus.setBackground(PBLEmenuDisplayUtils.getOvalCTAButtonResource(activity));
        holder.buttonPlus.getDrawable().mutate().setColorFilter(PBLEmenuDisplayUtils.getCTAButtonTextColor(activity), PorterDuff.Mode.SRC_ATOP);
        holder.buttonMinus.getDrawable().mutate().setColorFilter(PBLEmenuDisplayUtils.getButtonTextColor(activity), PorterDuff.Mode.SRC_ATOP);

        holder.buttonMinus.setBackground(PBLEmenuDisplayUtils.getOvalButtonResource(activity));
        // INVISIBLE rather than GONE keeps the row layout fixed. Minus only appears once quantity
        // is 2 or more.
        holder.buttonMinus.setVisibility(item.getQuantity() >= 2 ? View.VISIBLE : View.INVISIBLE);

        // Plus is shown only for parent items. The listener is still attached but cannot be tapped
        // while the button is invisible.
        holder.buttonPlus.setVisibility(item.isParent() ? View.VISIBLE : View.INVISIBLE);

        final CartItem finalItem = item;
        // New listeners are attached on every bind so they point at this position's item.
        // Otherwise a recycled row would change the item it showed before.
        holder.buttonMinus.setOnClickListener(new MinusOnClickListener(finalItem));

        holder.buttonPlus.setOnClickListener(new PlusOnClickListener(finalItem));

        // The label appears for any quantity other than 1. For example, 3 shows "3x" and 0.5 shows
        // "0.5x".
        if (item.getQuantity() != 1) {
            holder.quantityLabel.setText(String.format(Locale.getDefault(),"%sx", new DecimalFormat("0.##").format(item.getQuantity())));
            holder.quantityLabel.setVisibility(View.VISIBLE);
            holder.quantityLabel.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.description));
            holder.quantityLabel.setTextColor(PBLEmenuDisplayUtils.getMainColor(activity));
        } else {
            holder.quantityLabel.setVisibility(View.GONE);
        }

        view.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(activity));

        // Runs last and sets the discount layout to VISIBLE or GONE on every bind, so a recycled
        // row never keeps a stale discount.
        updateDiscountVisibility(item, holder);

        return view;
    }

    /**
     * A negative value counts as a surcharge and is shown with "+". Zero or more is shown with
     * "-". Either way the absolute value appears in brackets: -1.5 gives "+" and "(1.50)", and 2
     * gives "-" and "(2.00)".
     */
    public final void bindDiscount(ViewHolder holder, CartDiscount cartDiscount) {
        final double value = cartDiscount.getValue();
        if (value < 0) {
            holder.discountSign.setText("+");
        } else {
            holder.discountSign.setText("-");
        }
        holder.discountName.setText(cartDiscount.getName());
        holder.discountValue.setText(String.format(Locale.getDefault(),"(%.2f)", Math.abs(value)));
    }

    /**
     * ButterKnife.bind fills the annotated fields from the row's child views through
     * SummaryAdapter$ViewHolder_ViewBinding. The fields stay package-private so that class can
     * assign them.
     */
    public static class ViewHolder {

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @BindView(R.id.item_name)         TextView  itemName;
        @BindView(R.id.item_ingredients)  TextView  itemIngredients;
        @BindView(R.id.item_price)        TextView  itemPrice;
        @BindView(R.id.imageView)         ImageView imageView;
        @BindView(R.id.button_minus)      ImageView   buttonMinus;
        @BindView(R.id.button_plus)       ImageView   buttonPlus;
        @BindView(R.id.quantity_label)    TextView  quantityLabel;
        @BindView(R.id.discount_sign)     TextView discountSign;
        @BindView(R.id.discount_name)     TextView discountName;
        @BindView(R.id.discount_value)    TextView discountValue;
        @BindView(R.id.discount_layout)    View discountLayout;
    }

    public class PlusOnClickListener implements View.OnClickListener {
        public CartItem item;

        public PlusOnClickListener(CartItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Quantity is capped at 99. A tap at 99 changes nothing and triggers no refresh.
            if (item.getQuantity() < 99) {
                item.setQuantity(item.getQuantity() + 1);
                // The item is recomputed before notifyDataSetChanged so the rebound row shows the
                // new total.
                PBLEmenuUtils.calculateCartItem(item);
                notifyDataSetChanged();
            }
        }
    }

    public class MinusOnClickListener implements View.OnClickListener {
        public CartItem item;

        public MinusOnClickListener(CartItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Quantity never drops below 1, which matches the minus button being visible only at 2
            // or more.
            if (item.getQuantity() >= 2) {
                item.setQuantity(item.getQuantity() - 1);
                PBLEmenuUtils.calculateCartItem(item);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Looks up the item's discount in the activity's cart on every bind. null means the item has
     * no discount, and the layout is hidden.
     */
    public final void updateDiscountVisibility(CartItem item, ViewHolder holder) {
        CartDiscount cartDiscount = activity.getCart().getCartItemDiscount(item);
        if (cartDiscount != null) {
            holder.discountLayout.setVisibility(View.VISIBLE);
            bindDiscount(holder, cartDiscount);
        } else {
            holder.discountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one line per changed ingredient. Included ingredients that were not returned are
     * skipped. Each returned ingredient becomes a "- name" line, in list order. Added ingredients,
     * meaning not included and not returned, are summed by their (ingredient, group) pair and
     * written after all removed lines as "+ name" or "+ Nx name". The LinkedHashMap keeps the
     * order in which each pair was first seen. An item with no changes yields an empty builder.
     */
    public final SpannableStringBuilder buildIngredientsSummary(CartItem item) {
        SpannableStringBuilder ingredientsSB = new SpannableStringBuilder();
        Map<Pair<Ingredient, IngredientGroup>, Double> ingredients = new LinkedHashMap<>();
        for (CartItemIngredient cartItemIngredient : item.getIngredients()) {
            if (!cartItemIngredient.isIncluded() || cartItemIngredient.isReturned()) {
                if (!cartItemIngredient.isReturned()) {
                    Pair<Ingredient, IngredientGroup> ingredientIngredientGroupPair = Pair.create(cartItemIngredient.getIngredient(), cartItemIngredient.getIngredientGroup());
                    // Entries whose pairs compare equal are merged. For example, two added cheese
                    // entries of quantity 1 in the same group become one entry with 2.
                    if (ingredients.containsKey(ingredientIngredientGroupPair)) {
                        ingredients.put(ingredientIngredientGroupPair, ingredients.get(ingredientIngredientGroupPair) + cartItemIngredient.getQuantity());
                    } else {
                        ingredients.put(ingredientIngredientGroupPair, cartItemIngredient.getQuantity());
                    }
                } else {
                    ingredientsSB.append("- ");
                    ingredientsSB.append(cartItemIngredient.getName());
                    // The start is counted back from the end after the append, so only the name is
                    // struck through and the "- " prefix is not.
                    ingredientsSB.setSpan(new StrikethroughSpan(), ingredientsSB.length() - cartItemIngredient.getName().length(), ingredientsSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ingredientsSB.append("\n");
                }
            }
        }
        for (Map.Entry<Pair<Ingredient, IngredientGroup>, Double> longDoubleEntry : ingredients.entrySet()) {
            ingredientsSB.append("+ ");
            // The count is written only when the total is not 1, colored with the main color. A
            // total of 2 gives "+ 2x Cheese", and a total of 1 gives "+ Cheese".
            if(longDoubleEntry.getValue() != 1) {
                String ingredientCount = decimalFormat.format(longDoubleEntry.getValue()) + "x ";
                SpannableString colorSpan = new SpannableString(ingredientCount);
                colorSpan.setSpan(new ForegroundColorSpan(PBLEmenuDisplayUtils.getMainColor(activity)), 0, ingredientCount.length(), 0);
                ingredientsSB.append(colorSpan);
            }
            // The name comes from the pair's Ingredient, not from the CartItemIngredient, so
            // merged entries show a single name.
            ingredientsSB.append((longDoubleEntry.getKey().first).getName());
            ingredientsSB.append("\n");
        }
        // Every line, including the last, ends with a newline.
        return ingredientsSB;
    }
}
