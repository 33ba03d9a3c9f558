/*
 * Shows a grid of square ingredient tiles for one ingredient group and lets the user add or remove
 * each ingredient on the listener's cart item. The constructor caches each ingredient's
 * group-specific entry. Binding shows the name and price, preferring the group price, and the
 * count already on the cart item, and switches the tile between selected and unselected styling.
 * Taps on a tile body or its minus button reach addIngredientToCart or removeIngredientFromCart
 * through static helpers. Both methods change the cart item, redraw only that position and ask the
 * listener to validate the ingredients.
 */
package org.velterix.galmelor.adapters.emenu;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.CartItemIngredient;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsIngredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;

public class AddMultipleIngredientsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String LOG_TAG = "AddMultipleIngredientsAdapter";

    public final OnAddIngredientsAdapterListener listener;
    /**
     * Side length in pixels of every tile, computed once at construction from orientation and
     * screen width and not updated afterwards.
     */
    public final int tileSize;
    public final EmenuActivity activity;
    public final List<Ingredient> ingredients;
    public final IngredientGroupsItem group;
    /**
     * Maps each Ingredient to its IngredientGroupsIngredient in this group; ingredients without a
     * group entry are absent and show their own price. Raw types, so lookups need a cast.
     */
    public final Map groupIngredients = new HashMap();

    public AddMultipleIngredientsAdapter(EmenuActivity activity, OnAddIngredientsAdapterListener listener, IngredientGroupsItem group, List<Ingredient> ingredients) {
        this.activity = activity;
        this.listener = listener;
        this.ingredients = ingredients;
        this.group = group;
        for (Ingredient ingredient : ingredients) {
            IngredientGroupsIngredient ingredientGroupsIngredient = PBLDbUtils.getIngredientGroupIngredient(group, ingredient);
            if (ingredientGroupsIngredient != null) {
                groupIngredients.put(ingredient, ingredientGroupsIngredient);
            }
        }
        // Square tiles filling 80% of the screen width, 4 columns in landscape, 3 in portrait
        int column = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 3;
        int screenWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8);
        // Example: a portrait width of 1080 px gives 864 px usable, and 864 / 3 = 288 px per tile.
        // A landscape width of 1920 px gives 1536 / 4 = 384 px.
        tileSize = screenWidth / column;
    }

    @Override
    public int getItemViewType(int position) {
        Ingredient ingredient = ingredients.get(position);
        if (!TextUtils.isEmpty(ingredient.getImageMediumPath())) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return ingredients.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        Ingredient ingredient = ingredients.get(position);
        // The cast holds for both view types because ImageTileHolder extends TileHolder.
        TileHolder holder = (TileHolder) h;

        SpannableStringBuilder sb = new SpannableStringBuilder();
        String ingredientName = ingredient.getName();
        // Names are cut to their first 32 characters; for example, a 40-character name keeps
        // characters 0 to 31.
        if (ingredientName.length() > 32) {
            ingredientName = ingredientName.substring(0, 32);
        }
        // Image tiles put the price after a space on the name's line; text tiles put it on a new
        // line.
        sb.append(ingredientName).append(h instanceof ImageTileHolder ? " " : "\n");
        ForegroundColorSpan color = new ForegroundColorSpan(PBLEmenuDisplayUtils.getTextColor(activity, PBLEmenuDisplayUtils.eMenuViewType.price));

        // A group entry's price wins over the ingredient's own price; the span colours only the
        // price part of the label.
        IngredientGroupsIngredient ingredientGroupsIngredient = (IngredientGroupsIngredient) groupIngredients.get(ingredient);
        if (ingredientGroupsIngredient != null) {
            SpannableString ss = new SpannableString(PBLStringUtils.getMoneyString(ingredientGroupsIngredient.getPrice(), activity.getApp(), false));
            ss.setSpan(color, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(ss);
        } else {
            SpannableString ss = new SpannableString(PBLStringUtils.getMoneyString(ingredient.getPrice(), activity.getApp(), false));
            ss.setSpan(color, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(ss);
        }
        holder.text.setText(sb);

        // For an in-grouped unpushable group, null is passed instead of the group, so counting,
        // adding and removing all look the ingredient up the same way and the badge matches the
        // cart.
        int itemsCount = PBLEmenuUtils.getNumberOfAddedIngredients(group.isIngroupedUnpushableGroup() ? null : group, ingredient, listener.getCartItem());
        // The background is reset on every bind before it is tinted, so a recycled holder does not
        // keep the previous item's selected or unselected styling. The casts below require the
        // drawable to be a GradientDrawable.
        holder.body.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_gray_rect_stroke_emenu));

        // Selected state: shows the minus button and a count badge (for example, 2 added shows
        // "2x") and hides the plus icon.
        if (itemsCount > 0) {
            holder.minus.setVisibility(View.VISIBLE);
            holder.plus.setVisibility(View.VISIBLE);
            holder.plus.setText(String.format(Locale.getDefault(),"%dx",itemsCount));

            ((GradientDrawable)holder.body.getBackground()).setStroke(PBLDisplayUtils.convertDpToPixel(1, activity), PBLEmenuDisplayUtils.getMenuBorderColor(activity));
            holder.plus.setTextColor(PBLEmenuDisplayUtils.getCTAButtonTextColor(activity));
            ((GradientDrawable)holder.plus.getBackground()).setColor(PBLEmenuDisplayUtils.getMainColor(activity));
            ((GradientDrawable) holder.minusImageView.getBackground()).setStroke(PBLDisplayUtils.convertDpToPixel(1, activity),  PBLEmenuDisplayUtils.getMainColor(activity));
            // mutate() keeps this tint from reaching other views that share the icon drawable's
            // state.
            holder.minusImageView.getDrawable().mutate().setColorFilter(PBLEmenuDisplayUtils.getCTAButtonTextColor(activity), PorterDuff.Mode.SRC_ATOP);
            ((GradientDrawable)holder.body.getBackground()).setColor(PBLEmenuDisplayUtils.getActiveMainColor(activity));
            holder.increaseButton.setVisibility(View.INVISIBLE);
        } else {
            holder.minus.setVisibility(View.INVISIBLE);
            holder.plus.setVisibility(View.INVISIBLE);
            ((GradientDrawable)holder.body.getBackground()).setStroke(PBLDisplayUtils.convertDpToPixel(1, activity), PBLEmenuDisplayUtils.getMenuBorderColor(activity));
            ((GradientDrawable)holder.body.getBackground()).setColor(PBLEmenuDisplayUtils.getTileColor(activity));
            holder.increaseButton.setColorFilter(PBLEmenuDisplayUtils.getMenuBorderColor(activity), PorterDuff.Mode.SRC_IN);
            // A circle background is fetched on every bind and given the border stroke; if the
            // resource yields null, the button is left without a background.
            GradientDrawable gradientDrawable = ((GradientDrawable) ContextCompat.getDrawable(activity, R.drawable.emenu_circle_button_gray_white_background));
            if (gradientDrawable != null) {
                gradientDrawable.setStroke(PBLDisplayUtils.convertDpToPixel(1, activity), PBLEmenuDisplayUtils.getMenuBorderColor(activity));
            }
            holder.increaseButton.setBackground(gradientDrawable);
            holder.increaseButton.setVisibility(View.VISIBLE);
        }
        if (h instanceof ImageTileHolder) {
            // Only image tiles load a picture, using the medium path that chose their view type.
            PBLDisplayUtils.displayImage(ingredient.getImageMediumPath(), ((ImageTileHolder) holder).imageView, ImageType.ITEM, activity.getApp());
        }

        // The font and text colour are applied after the spans, so the name uses the description
        // colour and only the price keeps the price colour.
        holder.text.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.description));

        holder.text.setTextColor(PBLEmenuDisplayUtils.getTextColor(activity, PBLEmenuDisplayUtils.eMenuViewType.description));
        holder.plus.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.description));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(activity).inflate(R.layout.cell_multiple_ingredient_image_emenu, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Both layouts are forced to tileSize by tileSize, whatever size the XML declares.
            params.width = params.height = tileSize;
            view.setLayoutParams(params);
            return new ImageTileHolder(view);
        }
        view = LayoutInflater.from(activity).inflate(R.layout.cell_multiple_ingredient_emenu, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = params.height = tileSize;
        view.setLayoutParams(params);
        return new TileHolder(view);
    }

    public class TileHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.button_minus)
        View minus;

        @BindView(R.id.name_label)
        TextView text;

        @BindView(R.id.button_plus)
        TextView plus;

        @BindView(R.id.body)
        View body;

        @BindView(R.id.minusImageView)
        ImageView minusImageView;

        @BindView(R.id.increase)
        ImageView increaseButton;

        public TileHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        @OnClick(R.id.body)
        public void onAddClick() {
            // getAdapterPosition is negative while the holder has no current position, for example
            // during a removal animation, so such a tap is ignored.
            int position = getAdapterPosition();
            if (position >= 0) {
                increaseIngredient(AddMultipleIngredientsAdapter.this, getGroup(AddMultipleIngredientsAdapter.this), getIngredients(AddMultipleIngredientsAdapter.this).get(position), position);
            }
        }

        @OnClick(R.id.button_minus)
        public void onRemoveClick() {
            int position = getAdapterPosition();
            if (position >= 0) {
                decreaseIngredient(AddMultipleIngredientsAdapter.this, getGroup(AddMultipleIngredientsAdapter.this), getIngredients(AddMultipleIngredientsAdapter.this).get(position), position);
            }
        }
    }

    public class ImageTileHolder extends TileHolder {

        @BindView(R.id.image_view)
        ImageView imageView;

        public ImageTileHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    public static IngredientGroupsItem getGroup(AddMultipleIngredientsAdapter instance) {
        return instance.group;
    }

    public static List<Ingredient> getIngredients(AddMultipleIngredientsAdapter instance) {
        return instance.ingredients;
    }

    /**
     * Static entry points the holders' click handlers use; each forwards unchanged to the matching
     * private cart method.
     */
    public static void increaseIngredient(AddMultipleIngredientsAdapter instance, IngredientGroupsItem group, Ingredient ingredient, int position) {
        instance.addIngredientToCart(group, ingredient, position);
    }

    public static void decreaseIngredient(AddMultipleIngredientsAdapter instance, IngredientGroupsItem group, Ingredient ingredient, int position) {
        instance.removeIngredientFromCart(group, ingredient, position);
    }

    /**
     * Checks three cases in order. A matching entry marked returned is restored first, so tapping
     * after removing an included ingredient un-returns it. Otherwise an existing entry's quantity
     * goes up by one. Otherwise a new entry is created and added to the cart item.
     */
    private void addIngredientToCart(IngredientGroupsItem group, Ingredient ingredient, int position) {
        CartItemIngredient existFreeIngredient = PBLEmenuUtils.getCartItemIngredientWithReturned(group.isIngroupedUnpushableGroup() ? null : group, ingredient, listener.getCartItem());
        if (existFreeIngredient != null) {
            existFreeIngredient.setReturned(false);
        } else {
            CartItemIngredient ingredientForGroup = PBLEmenuUtils.getCartItemIngredient(group.isIngroupedUnpushableGroup() ? null : group, ingredient, listener.getCartItem());
            if (ingredientForGroup != null) {
                ingredientForGroup.setQuantity(ingredientForGroup.getQuantity() + 1);
                // Only this quantity path calls refreshFreeIngredients here; the new-entry path
                // goes through addIngredient.
                listener.getCartItem().refreshFreeIngredients();
            } else {
                CartItemIngredient cartItemIngredient = PBLEmenuUtils.createIngredient(ingredient, group.isIngroupedUnpushableGroup() ? null : group, listener.getCartItem().getItem());
                PBLEmenuUtils.addIngredient(listener.getCartItem(), cartItemIngredient);
            }
        }

        // Only the tapped tile is redrawn, so its count and styling follow the cart change before
        // the listener validates.
        notifyItemChanged(position);
        listener.validateIngredients();
    }

    /**
     * An included entry is marked returned with its quantity untouched. Any other entry loses one
     * unit, for example quantity 2 becomes 1, and at quantity 1 it is removed from the cart item.
     * If no entry is found, nothing is redrawn or validated.
     */
    private void removeIngredientFromCart(IngredientGroupsItem group, Ingredient ingredient, int position) {
        CartItemIngredient existIncluded = PBLEmenuUtils.getCartItemIngredientWithIncluded(group.isIngroupedUnpushableGroup() ? null : group, ingredient, listener.getCartItem());
        if (existIncluded != null) {
            if (existIncluded.isIncluded()) {
                existIncluded.setReturned(true);
            } else {
                if (existIncluded.getQuantity() > 1) {
                    existIncluded.setQuantity(existIncluded.getQuantity() - 1);
                } else {
                    listener.getCartItem().getIngredients().remove(existIncluded);
                }
                listener.getCartItem().refreshFreeIngredients();
            }
            notifyItemChanged(position);
            listener.validateIngredients();
        }
    }

    /**
     * Of these methods, this adapter calls only getCartItem, to read and change the edited item,
     * and validateIngredients, after every add or remove.
     */
    public interface OnAddIngredientsAdapterListener {
        void validateIngredients();
        GalmelorApplication getApp();
        CartItem getCartItem();
        List<IngredientGroupsItem> getGroups();
        HashMap<IngredientGroupsItem, List<Ingredient>> getIngredients();
    }
}
