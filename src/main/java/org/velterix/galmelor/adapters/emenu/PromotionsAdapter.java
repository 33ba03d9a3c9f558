/*
 * Shows promotion and recommendation rows, each one meal size with a name, a price and a check
 * button, and a tap adds or removes that size's cart item. A tap on an unselected row either
 * starts a background ingredient-group load for a plain item or opens the set dialog for an item
 * set. The result comes back through onGroupsLoaded, onIngredientsAdded or onSetCompleted. Each
 * path that changes the cart updates and recalculates the activity's cart, tells the listener,
 * records or drops the entry in selectedCartItems, refreshes the cart and redraws, so the check
 * marks follow that map.
 */
package org.velterix.galmelor.adapters.emenu;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.helpers.PromoContainer;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.fragments.emenu.EmenuAddMultipleIngredientsDialogFragment;
import org.velterix.galmelor.fragments.emenu.EmenuItemDetailsFragment;
import org.velterix.galmelor.fragments.emenu.EmenuSetDialogFragment;
import org.velterix.galmelor.interfaces.emenu.EmenuAddIngredientsListener;
import org.velterix.galmelor.tasks.CustomizeOrderItemIngredientsTask;

public class PromotionsAdapter extends ArrayAdapter<PromoContainer> implements CustomizeOrderItemIngredientsTask.OnGetCartItemIngredientsTaskListener, EmenuAddIngredientsListener, EmenuSetDialogFragment.EmenuSetListener {
    public static final String LOG_TAG = PromotionsAdapter.class.getSimpleName();
    public final EmenuActivity activity;
    public final LayoutInflater inflater;
    public final OnPromotionAdapterListener listener;
    /**
     * Maps each meal size to the cart item added for it from this list, in insertion order. A key
     * here marks the row as selected in getView and makes the next tap on that row remove the
     * item.
     */
    public final Map selectedCartItems = new LinkedHashMap<MealSize, CartItem>();
    /**
     * Holds the most recent ingredient dialog; each showIngredientsDialog call replaces it.
     */
    public BistroDialogFragment ingredientsDialog;

    public PromotionsAdapter(EmenuActivity activity, OnPromotionAdapterListener listener) {
        // The listener's promo list is fetched once here and becomes the adapter's backing data.
        super(activity, 0, listener.getPromosAndRecommendations());

        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
    }

    private void loadIngredientGroups(Item item, MealSize size) {
        // The load is skipped once the activity is finishing or destroyed, so no dialog or cart
        // change follows a closed screen. The task gets this adapter as its listener, and
        // onGroupsLoaded is that listener's callback.
        if (!activity.isDestroyed() && !activity.isFinishing())
            EmenuItemDetailsFragment.ingredientsExecutor.execute(new CustomizeOrderItemIngredientsTask(this, item, size));
    }

    private void showIngredientsDialog(CartItem cartItem, HashMap<IngredientGroupsItem, List<Ingredient>> groups) {
        ingredientsDialog = EmenuAddMultipleIngredientsDialogFragment.newInstance(this, cartItem, groups);
        ingredientsDialog.show(activity.getSupportFragmentManager(), EmenuAddMultipleIngredientsDialogFragment.class.getSimpleName());
    }

    public final void onRowClicked(View v) {
        // getView set this tag, so it holds the ViewHolder whose mealSize matches the row
        // currently shown.
        ViewHolder holder = (ViewHolder) v.getTag();

        // A tap on a selected row undoes it: the stored cart item leaves the cart and the totals
        // are recalculated before the listener is told.
        if (selectedCartItems.containsKey(holder.mealSize)) {
            PBLEmenuUtils.removeCartItem(activity.getCart(), (CartItem) selectedCartItems.get(holder.mealSize));
            PBLEmenuUtils.calculateCart(activity.getCart());

            listener.removeCartItem((CartItem) selectedCartItems.get(holder.mealSize));
            // The entry is dropped only after both lookups above have used it; removing it earlier
            // would hand null to the cart and to the listener.
            selectedCartItems.remove(holder.mealSize);
            activity.refreshCart();

            notifyDataSetChanged();
        } else {
            // A plain item goes through the ingredient-group check first, and an item set opens
            // the set dialog with a new cart item of quantity 1.0. A size with neither does
            // nothing.
            if (holder.mealSize.getItem() != null) {
                loadIngredientGroups(holder.mealSize.getItem(), holder.mealSize);
            } else if (holder.mealSize.getItemSet() != null) {
                EmenuSetDialogFragment emenuSetDialogFragment = EmenuSetDialogFragment.newInstance(PromotionsAdapter.this, PBLEmenuUtils.createItem(holder.mealSize.getItemSet(), holder.mealSize, 1.0), holder.mealSize.getItemSet());
                emenuSetDialogFragment.show(activity.getSupportFragmentManager(), EmenuSetDialogFragment.class.getSimpleName());
            }
        }
    }

    @Override
    public GalmelorApplication getApp() {
        return activity.getApp();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final PromoContainer container = getItem(position);
        final MealSize mealSize = container.getMealSize();
        // A container without a meal size gets an empty placeholder view.
        if (mealSize == null) return new View(activity);

        ViewHolder holder;

        // A view without a ViewHolder tag, such as the placeholder returned for a missing meal
        // size, is inflated anew instead of being reused.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = inflater.inflate(R.layout.listview_emenu_promotion_item, parent, false);
            // The holder's meal size is updated on reuse, so a tap acts on the size shown.
            holder = new ViewHolder(convertView, mealSize);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.mealSize = mealSize;
        }

        holder.sizeName.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.description), Typeface.NORMAL);
        holder.sizeName.setTextColor(PBLEmenuDisplayUtils.getTextColor(activity, PBLEmenuDisplayUtils.eMenuViewType.description));

        // The name comes from the item when there is one, otherwise from the item set; with
        // neither, no text is set on this bind.
        if (mealSize.getItem() != null)
            holder.sizeName.setText(mealSize.getItem().getName());
        else if (mealSize.getItemSet() != null)
            holder.sizeName.setText(mealSize.getItemSet().getName());

        holder.sizePrice.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.description), Typeface.NORMAL);
        holder.sizePrice.setText(PBLStringUtils.getMoneyString(mealSize.getPrice(), activity.getApp()));
        holder.sizePrice.setTextColor(PBLEmenuDisplayUtils.getTextColor(activity, PBLEmenuDisplayUtils.eMenuViewType.description));

        // Selected rows get the check icon on a background tinted with the main color and the
        // active main color behind the row. Other rows get the plus icon on a circle button and
        // the pressable selector background.
        if (selectedCartItems.containsKey(mealSize)) {
            holder.sizeName.setTextColor(ContextCompat.getColor(activity, R.color.emenu_text_black));
            holder.sizePrice.setTextColor(ContextCompat.getColor(activity, R.color.emenu_text_black_light));
            final Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.button_emenu_selected);
            drawable.setColorFilter(PBLEmenuDisplayUtils.getMainColor(activity), PorterDuff.Mode.SRC_ATOP);
            holder.checkView.setImageResource(R.drawable.emenu_selected);
            holder.checkView.setBackground(drawable);
            holder.checkView.setColorFilter(PBLEmenuDisplayUtils.getCTAButtonTextColor(activity), PorterDuff.Mode.SRC_IN);
            convertView.setBackgroundColor(PBLEmenuDisplayUtils.getActiveMainColor(activity));
        } else {
            convertView.setBackground(ContextCompat.getDrawable(activity, R.drawable.selector_emenu_item));
            activity.createColorsMenuStates(convertView.getBackground());
            holder.sizeName.setTextColor(ContextCompat.getColor(activity, R.color.emenu_text_black_light));
            holder.sizePrice.setTextColor(ContextCompat.getColor(activity, R.color.emenu_text_gray));
            holder.checkView.setImageResource(R.drawable.emenu_plus);
            holder.checkView.setBackground(PBLEmenuDisplayUtils.getCircleButtonResource(activity));
            holder.checkView.setColorFilter(PBLEmenuDisplayUtils.getButtonBackgroundColor(activity), PorterDuff.Mode.SRC_IN);
        }

        // The click handler is set again on every bind, and onRowClicked reads the holder from the
        // tag, so a recycled row acts on its current meal size.
        convertView.setOnClickListener(view -> onRowClicked(view));

        return convertView;
    }

    @Override
    public void onGroupsLoaded(Item item, MealSize mealSize, HashMap<IngredientGroupsItem, List<Ingredient>> listHashMap) {
        // Builds one unit of the item in the chosen size; it goes straight into the cart only when
        // the item has no ingredient groups.
        CartItem cartItem = PBLEmenuUtils.createItem(item, mealSize, 1.0);

        // An empty map leaves nothing to choose, so the item is added with the same steps as
        // onIngredientsAdded. Otherwise the ingredient dialog takes over and the cart stays
        // untouched for now.
        if (listHashMap.isEmpty()) {
            PBLEmenuUtils.addCartItem(activity.getCart(), cartItem);
            PBLEmenuUtils.calculateCart(activity.getCart());
            listener.addCartItem(cartItem);
            // The key is the cart item's size, which getView and onRowClicked look up with the
            // row's meal size.
            selectedCartItems.put(cartItem.getSize(), cartItem);
            activity.refreshCart();
            notifyDataSetChanged();
        } else {
            showIngredientsDialog(cartItem, listHashMap);
        }
    }

    @Override
    public void onIngredientsAdded(CartItem cartItem) {
        PBLEmenuUtils.addCartItem(activity.getCart(), cartItem);
        PBLEmenuUtils.calculateCart(activity.getCart());
        listener.addCartItem(cartItem);
        selectedCartItems.put(cartItem.getSize(), cartItem);
        activity.refreshCart();
        notifyDataSetChanged();
    }

    @Override
    public void onSetCompleted(CartItem cartItem) {
        PBLEmenuUtils.addCartItem(activity.getCart(), cartItem);
        PBLEmenuUtils.calculateCart(activity.getCart());
        listener.addCartItem(cartItem);
        selectedCartItems.put(cartItem.getSize(), cartItem);
        activity.refreshCart();
        notifyDataSetChanged();
    }

    @Override
    public void onCancel() {
        //do nothing
    }

    /**
     * Caches the row's views and the meal size that a tap on the row acts on.
     */
    public static class ViewHolder {

        @BindView(R.id.size_name)
        TextView sizeName;
        @BindView(R.id.size_price)
        TextView sizePrice;
        @BindView(R.id.check_view)
        ImageView checkView;

        public MealSize mealSize;
        public View rootView;

        public ViewHolder(View convertView, MealSize mealSize) {
            ButterKnife.bind(this, convertView);
            this.mealSize = mealSize;
            rootView = convertView;
        }
    }

    /**
     * Supplies the promo rows and mirrors the cart changes made through this adapter.
     */
    public interface OnPromotionAdapterListener {

        GalmelorApplication getApp();

        void addCartItem(CartItem cartItem);

        void removeCartItem(CartItem cartItem);

        CartItem getCartItem();

        List<PromoContainer> getPromosAndRecommendations();
    }
}
