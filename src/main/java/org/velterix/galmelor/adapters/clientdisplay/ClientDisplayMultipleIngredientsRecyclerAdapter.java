/*
 * Feeds a grid of ingredient tiles for one ingredient group on the client display, and marks each
 * tile with the quantity already on the order item. The constructor caches group-specific
 * ingredient records and a square cell size. getItemViewType picks an image tile when the
 * ingredient has a medium image path, onCreateViewHolder inflates the matching layout at that
 * size, and onBindViewHolder writes the name, price, ordered count and image. setOrderItem swaps
 * the order item without refreshing any rows, so the caller must notify the adapter afterwards.
 */
package org.velterix.galmelor.adapters.clientdisplay;

import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsIngredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.utils.PBDisplayUtils;

public class ClientDisplayMultipleIngredientsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only ingredients that have a group-specific record are keys here. Any other ingredient falls
     * back to its own price in onBindViewHolder. As with any HashMap, lookups depend on
     * Ingredient's equals and hashCode.
     */
    @NonNull
    public Map<Ingredient, IngredientGroupsIngredient> ingredientGroupIngredientMap = new HashMap<>();
    @NonNull
    public List<Ingredient> ingredients;
    @NonNull
    public BistroActivity activity;
    @Nullable
    public IngredientGroupsItem groupsItem;
    @NonNull
    public OrderItem orderItem;
    /**
     * Used as both the width and the height of every cell's layout params, so tiles are square. It
     * is computed once in the constructor.
     */
    public int columnSize;

    public ClientDisplayMultipleIngredientsRecyclerAdapter(BistroActivity activity, @Nullable IngredientGroupsItem groupsItem, @NonNull List<Ingredient> ingredients, @NonNull OrderItem item) {
        this.activity = activity;
        this.ingredients = ingredients;
        this.groupsItem = groupsItem;
        this.orderItem = item;
        // Each ingredient is looked up once. A null result keeps that ingredient out of the map.
        for (Ingredient ingredient : ingredients) {
            IngredientGroupsIngredient groupsIngredient = PBLDbUtils.getIngredientGroupIngredient(groupsItem, ingredient);
            if (groupsIngredient != null) {
                ingredientGroupIngredientMap.put(ingredient, groupsIngredient);
            }
        }
        this.columnSize = PBDisplayUtils.calculateSizeOfColumnInMultipleIngredients(activity, 6);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 comes from getItemViewType for ingredients that have an image path. Every other
        // type gets the text-only tile.
        if (viewType == 0) {
            View view = LayoutInflater.from(activity).inflate(R.layout.cell_multiple_ingredient_image_client_display, parent, false);
            // Inflating against the parent gives the root real layout params. They are then
            // overwritten so every cell is a columnSize square, whatever size the layout file
            // declares.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = columnSize;
            layoutParams.height = columnSize;
            view.setLayoutParams(layoutParams);
            return new ImageTileHolder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.cell_multiple_ingredient_client_display, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = columnSize;
            layoutParams.height = columnSize;
            view.setLayoutParams(layoutParams);
            return new TileHolder(view);
        }
    }

    /**
     * Sums the active, non-returned quantities of this ingredient that were ordered in this group.
     * Lines with no group also count when the group is an ingrouped unpushable group. The result
     * is 0 when nothing matches, and also when groupsItem is null.
     */
    public final double getOrderedQuantity(Ingredient ingredient) {
        double result = 0d;
        if (groupsItem == null) {
            return result;
        }
        List<OrderItemIngredient> orderedIngredients = orderItem.getActiveOrderItemIngredients();
        for (OrderItemIngredient orderedIngredient : orderedIngredients) {
            // Example: two matching active, non-returned lines with quantities 1 and 0.5 give 1.5.
            // A returned line of the same ingredient adds nothing.
            if (orderedIngredient.isActive() && !orderedIngredient.isReturned() && ingredient.equals(orderedIngredient.getIngredient()) && groupsItem.equals(orderedIngredient.getIngredientsGroup())) {
                result += orderedIngredient.getIngredientQuantity();
            } else if (orderedIngredient.isActive() && !orderedIngredient.isReturned() && ingredient.equals(orderedIngredient.getIngredient()) && groupsItem.isIngroupedUnpushableGroup() && orderedIngredient.getIngredientsGroup() == null) {
                result += orderedIngredient.getIngredientQuantity();
            }
        }
        return result;
    }

    public IngredientGroupsItem getGroupsItem() {
        return groupsItem;
    }

    @Override
    public int getItemCount() {
        return ingredients.size();
    }

    @Override
    public int getItemViewType(int position) {
        // TextUtils.isEmpty is true for both null and an empty path, so both give type 1, the
        // text-only tile.
        String path = ingredients.get(position).getImageMediumPath();
        if (TextUtils.isEmpty(path)) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Ingredient ingredient = ingredients.get(position);
        // The cast holds for both view types, because ImageTileHolder extends TileHolder.
        TileHolder tileHolder = (TileHolder) holder;
        SpannableStringBuilder fullPrice = new SpannableStringBuilder();
        String name = ingredient.getName();
        // Names longer than 32 characters are cut to their first 32. For example, a 40-character
        // name shows characters 0 to 31. Image tiles put the price on the same line after a space,
        // and text tiles put it on a new line.
        fullPrice.append(name.length() > 32 ? name.substring(0, 32) : name).append(holder instanceof ImageTileHolder ? " " : "\n");
        // This one span colours only the price text appended below, never the name.
        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.dark_gray_price_multiple_ingredients));
        IngredientGroupsIngredient groupsIngredient = ingredientGroupIngredientMap.get(ingredient);
        // A group-specific price takes precedence over the ingredient's own price.
        if (groupsIngredient != null) {
            SpannableString price = new SpannableString(PBLStringUtils.getMoneyString(groupsIngredient.getPrice(), activity.getApp(), false));
            price.setSpan(fcs, 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fullPrice.append(price);
        } else {
            SpannableString price = new SpannableString(PBLStringUtils.getMoneyString(ingredient.getPrice(), activity.getApp(), false));
            price.setSpan(fcs, 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fullPrice.append(price);
        }
        tileHolder.text.setText(fullPrice);
        // The ordered quantity is computed twice per row: once here for the test and once again
        // for the label.
        if (getOrderedQuantity(ingredient) > 0d) {
            tileHolder.body.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_gray_rect_stroke_client_display));
            tileHolder.minus.setVisibility(View.INVISIBLE);
            tileHolder.plus.setVisibility(View.VISIBLE);
            // The pattern "#.##" keeps up to two decimals and drops trailing zeros. So 2.0 shows
            // as "2x", 1.5 as "1.5x" and 0.333 as "0.33x".
            DecimalFormat df = new DecimalFormat("#.##");
            tileHolder.plus.setText(String.format("%sx", df.format(getOrderedQuantity(ingredient))));
            ((GradientDrawable)tileHolder.plus.getBackground()).setColor(ContextCompat.getColor(activity, R.color.emenu_selector_blue));
            // Selected and activated are set in both branches. A recycled view would otherwise
            // keep the state of the row it showed before.
            tileHolder.body.setSelected(true);
            tileHolder.body.setActivated(true);
        } else {
            tileHolder.body.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_gray_rect_stroke_client_display));
            tileHolder.minus.setVisibility(View.INVISIBLE);
            // INVISIBLE hides the plus badge but keeps its space in the layout. Minus is invisible
            // in both branches.
            tileHolder.plus.setVisibility(View.INVISIBLE);
            tileHolder.body.setSelected(false);
            tileHolder.body.setActivated(false);
        }
        tileHolder.text.setTextColor(ContextCompat.getColor(activity, R.color.black_multiple_ingredients));
        // Only image tiles have an imageView, so the image is loaded only for them.
        if (holder instanceof ImageTileHolder) {
            PBLDisplayUtils.displayImage(ingredient.getImageMediumPath(), ((ImageTileHolder)tileHolder).imageView, ImageType.ITEM, activity.getApp());
        }
    }

    public void setOrderItem(OrderItem orderItem) {
        this.orderItem = orderItem;
    }

    /**
     * Inner, non-static holder. It holds the views that both tile layouts share.
     */
    public class TileHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.name_label)
        TextView text;
        @BindView(R.id.button_plus)
        TextView plus;
        @BindView(R.id.button_minus)
        View minus;
        @BindView(R.id.body)
        View body;

        public TileHolder(View itemView) {
            super(itemView);
            // ButterKnife chooses the binding from the runtime class of this. When the holder is
            // built as an ImageTileHolder, this call therefore also fills imageView.
            ButterKnife.bind(this, itemView);
        }
    }

    public class ImageTileHolder extends TileHolder {

        @BindView(R.id.image_view)
        ImageView imageView;

        public ImageTileHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
