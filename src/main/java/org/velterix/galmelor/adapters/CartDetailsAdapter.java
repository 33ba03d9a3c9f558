/*
 * Shows the items of one cart as rows with name, quantity, discounted gross price, an optional
 * note and a details list of size, ingredients, set members and discount, drawing unready items of
 * a waiting cart in a warning colour. Rows are filled either by the RecyclerView path,
 * onCreateViewHolder then onBindViewHolder, or by getView, which reuses a holder stored as the
 * view's tag. A click on a waiting cart goes through an overlay permission check and then
 * updateActiveActivities, which finishes open-order screens and this details screen and, 200 ms
 * later, opens the upmenu overlay for the first unready item on the compose or TM main screen.
 */
package org.velterix.galmelor.adapters;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartDiscount;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.CartItemIngredient;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.CartDetailsActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.activities.tm.TMOpenOrdersActivity;
import org.velterix.galmelor.tasks.CustomizeOrderItemIngredientsTask;
import org.welroria.generated.CartItemIngredientTableWelroRia;
import org.welroria.generated.CartItemTableWelroRia;

public class CartDetailsAdapter extends RecyclerView.Adapter<CartDetailsAdapter.ViewHolder> implements Constants {

    /**
     * Taken once in the constructor from cart.getCartItemParents(); positions index into it, while
     * updateActiveActivities scans cart.getCartItems() instead.
     */
    private List<CartItem> cartItemParents;

    /**
     * Stays null when the activity has no app; all the detail row builders inflate through it.
     */
    private LayoutInflater inflater;
    private CartDetailsActivity activity;
    private GalmelorApplication app;
    /**
     * Its status decides both the warning colour and whether a row click does anything.
     */
    private Cart cart;

    public CartDetailsAdapter(CartDetailsActivity activity, Cart cart) {
        this.activity = activity;
        this.app = this.activity.getApp();
        this.cart = cart;

        if (app != null) {
            this.inflater = LayoutInflater.from(app);
        }

        this.cartItemParents = cart.getCartItemParents();
    }

    public int getCount() {
        return cartItemParents.size();
    }

    public CartItem getItem(int position) {
        return this.cartItemParents.get(position);
    }

    /**
     * The id is the position itself, so ids shift when rows move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    /**
     * A holder is built only for a fresh view and stored as its tag; a recycled view reuses that
     * tagged holder, whose item field keeps whatever item it was created with.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        final CartItem cartItem = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(app).inflate(R.layout.cell_order_item_details, null, true);
            holder = new ViewHolder(convertView, cartItem);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // A null item returns the view untouched, so a recycled view keeps the previous row's
        // text.
        if (cartItem == null) {
            return convertView;
        }

        // The quantity is hidden only for exactly 1 on TM; otherwise it is shown with two
        // decimals, e.g. 2.5 becomes "2.50x" in the default locale.
        if (cartItem.getQuantity() == 1 && activity.isTm()) {
            holder.quantityLabel.setVisibility(View.GONE);
        } else {
            holder.quantityLabel.setText(String.format(Locale.getDefault(), "%.2fx", cartItem.getQuantity()));
            holder.quantityLabel.setVisibility(View.VISIBLE);
        }

        holder.nameLabel.setText(cartItem.getItemName());

        // The discounted gross total is rounded by PBLUtils and then printed with two decimals and
        // a trailing space.
        holder.priceLabel.setText(String.format(Locale.getDefault(), "%.2f ", PBLUtils.round(cartItem.getGrossPriceTotalWithDiscount())));

        holder.servingOrderLabel.setVisibility(View.GONE);

        String note = cartItem.getNote();

        // A null or empty note hides the whole note block; both branches set visibility because
        // the view may have shown another item's note.
        if (!TextUtils.isEmpty(note)) {
            holder.noteLayout.setVisibility(View.VISIBLE);
            holder.noteLabel.setText(note);
        } else {
            holder.noteLayout.setVisibility(View.GONE);
        }

        // add details like ingredients or included items
        addItemDetails(holder.detailsLayout, cartItem);

        // Warning colour only for an unready item in a waiting cart; the else branch resets all
        // four labels, since a reused view may still carry the warning colour.
        if (cart.getStatus() == CartStatus.waiting && !cartItem.isReady()) {
            int color = ContextCompat.getColor(convertView.getContext(), R.color.red_warning);
            holder.nameLabel.setTextColor(color);
            holder.quantityLabel.setTextColor(color);
            holder.priceLabel.setTextColor(color);
            holder.noteLabel.setTextColor(color);
        } else {
            int color = ContextCompat.getColor(convertView.getContext(), R.color.order_item_list_item);
            holder.nameLabel.setTextColor(color);
            holder.quantityLabel.setTextColor(color);
            holder.priceLabel.setTextColor(color);
            holder.noteLabel.setTextColor(color);
        }

        return convertView;
    }

    @NonNull
    @Override
    public CartDetailsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_order_item_details, parent,
                false);
        // Without a getItemViewType override, viewType is RecyclerView's default 0, so every
        // holder made here stores the first parent item.
        CartItem parentItem = getItem(viewType);

        return new CartDetailsAdapter.ViewHolder(root, parentItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final CartItem cartItem = getItem(position);
        holder.nameLabel.setText(cartItem.getItemName());
        // Unlike getView, this path always sets the quantity text, with no TM check and no
        // visibility change.
        holder.quantityLabel.setText(String.format(Locale.getDefault(), "%.2fx", cartItem.getQuantity()));
        holder.priceLabel.setText(String.format(Locale.getDefault(), "%.2f ", PBLUtils.round(cartItem.getGrossPriceTotalWithDiscount())));
        holder.servingOrderLabel.setVisibility(View.GONE);

        String note = cartItem.getNote();

        if (!TextUtils.isEmpty(note)) {
            holder.noteLayout.setVisibility(View.VISIBLE);
            holder.noteLabel.setText(note);
        } else {
            holder.noteLayout.setVisibility(View.GONE);
        }

        // add details like ingredients or included items
        addItemDetails(holder.detailsLayout, cartItem);
        if (cart.getStatus() == CartStatus.waiting && !cartItem.isReady()) {
            int color = ContextCompat.getColor(app, R.color.red_warning);
            holder.nameLabel.setTextColor(color);
            holder.quantityLabel.setTextColor(color);
            holder.priceLabel.setTextColor(color);
            holder.noteLabel.setTextColor(color);
        } else {
            int color = ContextCompat.getColor(app, R.color.order_item_list_item);
            holder.nameLabel.setTextColor(color);
            holder.quantityLabel.setTextColor(color);
            holder.priceLabel.setTextColor(color);
            holder.noteLabel.setTextColor(color);
        }
        // Every row, whichever was tapped, leads to the same assignCartItems call for the whole
        // cart.
        holder.itemView.setOnClickListener(this::onCellClick);
    }

    private void onCellClick(View view) {
        assignCartItems();
    }

    /**
     * Does nothing unless the cart is waiting; on API 23 and later without overlay permission it
     * opens the system overlay settings for this package and returns, leaving
     * onOverlayPermissionResult to continue.
     */
    public void assignCartItems() {
        if (cart.getStatus() == CartStatus.waiting) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(activity)) {
                    Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.getPackageName()));
                    activity.openActivityForResult(i, null, this::onOverlayPermissionResult);
                    return;
                }
            }
            updateActiveActivities();
        }
    }

    private void addItemDetails(LinearLayout containerLayout, CartItem cartItem) {

        // The container is reused across binds, so it is emptied before any row is added.
        containerLayout.removeAllViews();

        // Sets list their members with each member's ingredients; other items show a size row and
        // their own ingredients; the discount row comes last in both cases.
        if (cartItem.isSet()) {
            addSetMembers(cartItem, containerLayout);
        } else {
            addSizeView(cartItem, containerLayout);
            addItemIngredients(cartItem, containerLayout, false);
        }

        addItemDiscount(cartItem, containerLayout);
    }

    private void addItemDiscount(CartItem cartItem, LinearLayout containerLayout) {
        // The cart, not the item, holds the discount; with none, no row is added.
        CartDiscount discount = cart.getCartItemDiscount(cartItem);
        if (discount != null) {
            addDiscountView(containerLayout, discount);
        }
    }

    private void addItemIngredients(CartItem cartItem, LinearLayout containerLayout,
                                    boolean setMeber) {
        // Each ingredient goes through addIngredientView, which itself drops the ones that are
        // included and not returned.
        List<CartItemIngredient> ingredients = cartItem.getIngredients();
        for (CartItemIngredient ingredient : ingredients) {
            addIngredientView(containerLayout, ingredient, setMeber);
        }
    }

    private void addSetMembers(CartItem cartItem, LinearLayout containerLayout) {
        List<CartItem> setMembers = cartItem.getMembers();

        // Each member row is followed directly by that member's ingredient rows in the set member
        // layout.
        for (CartItem setMember : setMembers) {
            addSetMemberView(containerLayout, setMember, true);
            List<CartItemIngredient> ingredients = setMember.getIngredients();

            for (CartItemIngredient ingredient : ingredients) {
                addIngredientView(containerLayout, ingredient, true);
            }
        }
    }


    /**
     * Add view like:
     * <p>
     * [discount name]     ([discount price])
     */
    private void addDiscountView(ViewGroup containerLayout, CartDiscount discount) {
        // A negative value shows "+" and its absolute value, e.g. -1.5 gives "+" and "(1.50)"; for
        // zero or more the sign view keeps the layout's own text.
        TableRow row = (TableRow) inflater.inflate(R.layout.cell_order_item_details_discount,
                containerLayout, false);
        double discountVal = discount.getValue();
        if (discountVal < 0) {
            ((TextView) row.findViewById(R.id.discount_sign)).setText("+");
        }
        ((TextView) row.findViewById(R.id.discount_name)).setText(discount.getName());
        ((TextView) row.findViewById(R.id.discount_value)).setText(String.format(Locale.getDefault(),
                "(%.2f)", Math.abs(discountVal)));
        containerLayout.addView(row);
    }

    private void addIngredientView(ViewGroup containerLayout, CartItemIngredient ingredient,
                                   boolean setMember) {
        // Only extras (not included) and returned ingredients get a row; an included ingredient
        // that was not returned is skipped.
        if (!ingredient.isIncluded() || ingredient.isReturned()) {
            TableRow row;

            if (setMember) {
                row = (TableRow) inflater.inflate(R.layout.cell_set_member_details_ingredient,
                        containerLayout, false);
            } else {
                row = (TableRow) inflater.inflate(R.layout.cell_order_item_details_ingredient,
                        containerLayout, false);
            }

            // Quantities above 1 use DecimalFormat "0.##", so 2.0 gives "2x Cheese" and 1.5 gives
            // "1.5x Cheese"; 1 or less shows the name alone.
            if (ingredient.getQuantity() > 1) {
                ((TextView) row.findViewById(R.id.ingredient_name)).setText(String.format(Locale.getDefault(),
                        "%sx %s", new DecimalFormat("0.##").format(ingredient.getQuantity()),
                        ingredient.getName()));
            } else {
                ((TextView) row.findViewById(R.id.ingredient_name)).setText(ingredient.getName());
            }

            // A returned ingredient gets "-", no price and a strike line behind the name; an extra
            // gets "+" and its gross total, e.g. "(3.00)".
            if (ingredient.isReturned()) {
                ((TextView) row.findViewById(R.id.status_label)).setText("-");
                ((TextView) row.findViewById(R.id.ingredient_price)).setText("");

                row.findViewById(R.id.ingredient_name).setBackgroundResource(R.drawable.strike_line_black);
            } else {
                ((TextView) row.findViewById(R.id.ingredient_price)).setText(String.format(Locale
                                .getDefault(),
                        "(%.2f)", ingredient.getGrossPriceTotal()));

                ((TextView) row.findViewById(R.id.status_label)).setText("+");
            }

            containerLayout.addView(row);
        }
    }

    private void addSizeView(CartItem cartItem, ViewGroup containerLayout) {
        // The size row is omitted only when the item has a single meal size and that size counts
        // as normal; any other size name gets its own row.
        if (PBLDbUtils.isSingleMealSize(cartItem) && PBLUtils.isNormalMealSize(cartItem.getSizeName())) {
            return;
        }

        LinearLayout row = (LinearLayout) inflater.inflate(R.layout.cell_order_item_size, containerLayout, false);
        ((TextView) row.findViewById(R.id.size_label)).setText(cartItem.getSizeName());

        containerLayout.addView(row);
    }

    /**
     * The only caller passes true, so the price stays visible; false would hide it with INVISIBLE,
     * keeping its space.
     */
    private void addSetMemberView(ViewGroup containerLayout, CartItem setMember, boolean setMeberDetails) {
        LinearLayout row = (LinearLayout) inflater.inflate(R.layout.cell_order_item_details_set_memeber,
                containerLayout, false);
        TextView nameLabel = (TextView) row.findViewById(R.id.name_label);
        TextView priceLabel = (TextView) row.findViewById(R.id.price_label);

        nameLabel.setText(setMember.getItemName());
        // The member's gross total is formatted by PBLStringUtils with the app as context and
        // wrapped in parentheses.
        priceLabel.setText("(" + PBLStringUtils.getMoneyString(setMember.getGrossPriceTotal(), app) + ")");
        int visibility = (setMeberDetails) ? View.VISIBLE : View.INVISIBLE;
        priceLabel.setVisibility(visibility);
        priceLabel.setEllipsize(TextUtils.TruncateAt.END);

        // Member rows always use the normal item colour, never the warning colour used for unready
        // top-level items.
        int color = containerLayout.getContext().getResources().getColor(R.color.order_item_list_item);
        nameLabel.setTextColor(color);
        priceLabel.setTextColor(color);

        containerLayout.addView(row);
    }

    /**
     * Hands the unready items of this cart to other screens in the app's activity pool and closes
     * the screens that only list orders.
     */
    private void updateActiveActivities() {
        final List<String> itemIds = new ArrayList<>();

        // Collects the ids of every unready item as strings, in the cart's order; the first one
        // drives the overlay below.
        for (CartItem item : cart.getCartItems()) {
            if (!item.isReady()) {
                itemIds.add(item.getId().toString());
            }
        }
        // The loop variable shadows the field, so inside the loop this.activity is the details
        // screen and activity is the pooled screen.
        for (BistroActivity activity : app.getBistroActivityPool()) {
            // Screens are matched by simple class name and then confirmed with instanceof.
            if (ComposeOrderActivity.class.getSimpleName().equals(activity.getClass().getSimpleName())) {
                if (activity instanceof ComposeOrderActivity) {
                    // get(0) is only read when at least one item in the cart is not ready.
                    final CartItem cartItem = itemIds.isEmpty() ? null : CartItemTableWelroRia.getCartItem(UUID.fromString(itemIds.get(0)));

                    // A null item means no unready items or no matching table row; then this
                    // screen is left as it is and the details screen stays open.
                    if (cartItem != null) {
                        // The details screen is finished before the delayed work is posted.
                        this.activity.finish();

                        List<CartItemIngredient> ingredients;
                        // Active ingredients are read again from the table and replace the item's
                        // current list before the split below.
                        ingredients = CartItemIngredientTableWelroRia.get("active=1 AND cart_item_id='" + cartItem.getId() + "'", null);
                        cartItem.setIngredients(ingredients);
                        // Runs 200 ms later on the pooled screen's handler and fetches that screen
                        // again from the app rather than using the loop variable.
                        activity.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                final ComposeOrderActivity bistroActivity = app.getBistroActivity(ComposeOrderActivity.class);
                                bistroActivity.setUpMenuIds(itemIds);

                                // An unready item gets the overlay for all collected ids; a ready
                                // item has its ingredients split into ready ones, kept on the
                                // item, and unready ones, shown in the ingredient overlay.
                                if (!cartItem.isItemReady()) {
                                    bistroActivity.showUpmenuOverlay(itemIds);
                                } else {
                                    List<CartItemIngredient> standardIngredients = new ArrayList<>();
                                    List<CartItemIngredient> overlayIngredients = new ArrayList<>();

                                    // Split ingredients to normal set and upmenu set
                                    for (CartItemIngredient ingredient : cartItem.getIngredients()) {
                                        if (ingredient.isReady()) {
                                            standardIngredients.add(ingredient);
                                        } else {
                                            overlayIngredients.add(ingredient);
                                        }
                                    }
                                    // overwrite ingredients, include only ready ones
                                    cartItem.setIngredients(standardIngredients);
                                    // show upmenu with only upmenu ingredients option
                                    bistroActivity.showUpMenuIngredientsOverlay(overlayIngredients);

                                    // The customization task gets the item with only its ready
                                    // ingredients and runs on the screen's thread pool.
                                    CustomizeOrderItemIngredientsTask task = new CustomizeOrderItemIngredientsTask(bistroActivity, cartItem, cartItem.getItem(), cartItem.getSize());
                                    bistroActivity.getThreadPoolExecutor().execute(task);
                                }
                            }
                        }, 200);

                    }
                }
            } else if (OpenOrdersActivity.class.getSimpleName().equals(activity.getClass().getSimpleName())) {
                if (activity instanceof OpenOrdersActivity) {
                    // Open-order screens are only finished, with no data handed over.
                    activity.finish();
                }
            } else if (TMMainActivity.class.getSimpleName().equals(activity.getClass().getSimpleName())) {
                // Here the ids are set right away, even when empty, and again inside the delayed
                // run; the compose screen gets them only in the delayed run.
                if (activity instanceof TMMainActivity) {
                    ((TMMainActivity) activity).setUpMenuIds(itemIds);

                    final CartItem cartItem = itemIds.isEmpty() ? null : CartItemTableWelroRia.getCartItem(UUID.fromString(itemIds.get(0)));

                    // From here the TM main screen follows the same steps as the compose screen:
                    // finish details, reload ingredients, then after 200 ms show the item or
                    // ingredient overlay.
                    if (cartItem != null) {
                        this.activity.finish();

                        List<CartItemIngredient> ingredients;
                        ingredients = CartItemIngredientTableWelroRia.get("active=1 AND cart_item_id='" + cartItem.getId() + "'", null);
                        cartItem.setIngredients(ingredients);
                        activity.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                final TMMainActivity bistroActivity = app.getBistroActivity(TMMainActivity.class);
                                bistroActivity.setUpMenuIds(itemIds);

                                if (!cartItem.isItemReady()) {
                                    bistroActivity.showUpmenuOverlay(itemIds);
                                } else {
                                    List<CartItemIngredient> standardIngredients = new ArrayList<>();
                                    List<CartItemIngredient> overlayIngredients = new ArrayList<>();

                                    // Split ingredients to normal set and upmenu set
                                    for (CartItemIngredient ingredient : cartItem.getIngredients()) {
                                        if (ingredient.isReady()) {
                                            standardIngredients.add(ingredient);
                                        } else {
                                            overlayIngredients.add(ingredient);
                                        }
                                    }
                                    // overwrite ingredients, include only ready ones
                                    cartItem.setIngredients(standardIngredients);
                                    // show upmenu with only upmenu ingredients option
                                    bistroActivity.showUpMenuIngredientsOverlay(overlayIngredients);

                                    // Same task as for the compose screen, with the TM main screen
                                    // as its host.
                                    CustomizeOrderItemIngredientsTask task = new CustomizeOrderItemIngredientsTask(bistroActivity, cartItem, cartItem.getItem(), cartItem.getSize());
                                    bistroActivity.getThreadPoolExecutor().execute(task);
                                }
                            }
                        }, 200);

                    }

                }
            } else if (TMOpenOrdersActivity.class.getSimpleName().equals(activity.getClass().getSimpleName())) {
                // TM open-order screens are only finished.
                if (activity instanceof TMOpenOrdersActivity) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * The returned intent is ignored and the permission is not checked again before the screens
     * are updated.
     */
    private void onOverlayPermissionResult(Intent data) {
        updateActiveActivities();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.name_label)
        TextView nameLabel;
        @BindView(R.id.quantity_label)
        TextView quantityLabel;
        @BindView(R.id.price_label)
        TextView priceLabel;
        @BindView(R.id.serving_order_label)
        TextView servingOrderLabel;
        @BindView(R.id.details_layout)
        LinearLayout detailsLayout;
        @BindView(R.id.note_layout)
        LinearLayout noteLayout;
        @BindView(R.id.note_label)
        TextView noteLabel;
        /**
         * Fixed when the holder is built; the bind methods read getItem(position) instead of this
         * field.
         */
        CartItem item;

        public ViewHolder(View root, CartItem cartItem) {
            super(root);
            this.item = cartItem;
            ButterKnife.bind(this, root);
        }
    }
}
