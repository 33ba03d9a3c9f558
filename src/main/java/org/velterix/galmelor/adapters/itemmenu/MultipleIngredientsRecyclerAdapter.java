/*
 * Shows the ingredients of one ingredient group as tiles in a multiple-ingredient popup. Each tile
 * shows the ingredient's name and price and how much of it the order item already holds. Prices
 * come from a per-group map built once in the constructor, and fall back to the ingredient's own
 * price. Quantities are summed again from the order item's ingredients on every bind. Taps on a
 * tile body or on its minus button call back into the activity with the group, the ingredient and
 * the position.
 */
package org.velterix.galmelor.adapters.itemmenu;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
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

import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsIngredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ItemMultipleIngredientsPopupActivity;
import org.velterix.galmelor.utils.PBDisplayUtils;

public class MultipleIngredientsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public final ItemMultipleIngredientsPopupActivity activity;
  public final List<Ingredient> ingredients;
  public final IngredientGroupsItem ingredientGroup;
  /**
   * Only ingredients that have a group-specific entry are stored here; any other ingredient uses
   * its own price when it is bound.
   */
  public final Map<Ingredient, IngredientGroupsIngredient> ingredientGroupIngredients = new HashMap<>();
  public final OrderItem orderItem;
  /**
   * Tile edge in pixels for isTm layouts, computed once for three columns.
   */
  public final int columnSize;

  public MultipleIngredientsRecyclerAdapter(ItemMultipleIngredientsPopupActivity activity, IngredientGroupsItem ingredientGroup,
                                            List<Ingredient> ingredients, OrderItem orderItem) {
    this.activity = activity;
    this.ingredients = ingredients;
    this.ingredientGroup = ingredientGroup;
    this.orderItem = orderItem;


    for (Ingredient i : ingredients) {
      IngredientGroupsIngredient ig = PBLDbUtils.getIngredientGroupIngredient(ingredientGroup, i);
      if (ig != null) {
        ingredientGroupIngredients.put(i,
                ig);
      }
    }

    this.columnSize = PBDisplayUtils.calculateSizeOfColumnInTMMultipleIngredients(activity, 3);
  }

  // 0: tile with image, 1: text-only tile
  @Override
  public int getItemViewType(int position) {
    // An ingredient whose medium image path is empty or null gets the text-only tile.
    return (TextUtils.isEmpty(ingredients.get(position).getImageMediumPath())) ?
        1 : 0;
  }

  @Override
  @NonNull
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
    if (viewType == 0) {
      ViewGroup.LayoutParams layoutParams;
      View v = LayoutInflater.from(activity)
          .inflate((activity.isTm() ? R.layout.cell_multiple_ingredient_image_tm : R.layout.cell_multiple_ingredient_image),
              viewGroup, false);
      layoutParams = v.getLayoutParams();
      if (!activity.isTm()) {
        // Tiles that are not isTm keep the layout's size, scaled by the menu size setting. The
        // compound assignment truncates, so a 100px width becomes 125 with 1.25 and 133 with 1.33.
        layoutParams.width *= PBLPreferencesUtils.getMenuSize(1.0);
        layoutParams.height *= PBLPreferencesUtils.getMenuSize(1.0);
      } else {
        // isTm tiles ignore the layout's size and become squares with sides of columnSize.
        layoutParams.width = columnSize;
        layoutParams.height = columnSize;
      }
      v.setLayoutParams(layoutParams);
      return new ImageTileHolder(v);
    } else {
      ViewGroup.LayoutParams layoutParams;
      View v = LayoutInflater.from(activity)
          .inflate((activity.isTm() ? R.layout.cell_multiple_ingredient_tm : R.layout.cell_multiple_ingredient),
              viewGroup, false);
      layoutParams = v.getLayoutParams();
      if (!activity.isTm()) {
        layoutParams.width *= PBLPreferencesUtils.getMenuSize(1.0);
        layoutParams.height *= PBLPreferencesUtils.getMenuSize(1.0);
      } else {
        layoutParams.width = columnSize;
        layoutParams.height = columnSize;
      }
      v.setLayoutParams(layoutParams);
      return new TileHolder(v);
    }
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    Ingredient ingredient = ingredients.get(position);
    // The cast holds for both view types because ImageTileHolder extends TileHolder.
    TileHolder tholder = (TileHolder) holder;
    SpannableStringBuilder ssb = new SpannableStringBuilder();

    // Setting ingredient name label
    String name = ingredient.getName();
    // A name longer than 32 characters is cut to its first 32.
    if (name.length() > 32) {
      name = name.substring(0, 32);
    }
    // Image tiles put the price on the same line after a space; text tiles put it on a new line.
    ssb.append(name).append((holder instanceof ImageTileHolder) ? " " : "\n");

    CharacterStyle style;
    // Only the price part is styled: a gray colour for isTm and bold otherwise.
    if (activity.isTm()) {
      style = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.dark_gray_price_multiple_ingredients));
    } else {
      style = new StyleSpan(Typeface.BOLD);
    }

    IngredientGroupsIngredient i = ingredientGroupIngredients.get(ingredient);
    // A group-specific price takes precedence over the ingredient's base price.
    if (i != null) {
      SpannableString ss = new SpannableString(PBLStringUtils.getMoneyString(i.getPrice(),
          activity.getApp(),false));
      ss.setSpan(style, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ssb.append(ss);
    } else {
      SpannableString ss = new SpannableString(PBLStringUtils.getMoneyString(ingredient.getPrice(),
          activity.getApp(),false));
      ss.setSpan(style, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ssb.append(ss);
    }

    tholder.text.setText(ssb);

    // Check if this ingredient is ordered, setup plus and minus buttons accordingly
    if (getOrderedQuantity(ingredient) > 0) {
      tholder.body
          .setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_blue_rect_stroke));
      tholder.minus.setVisibility(View.VISIBLE);
      tholder.plus.setVisibility(View.VISIBLE);

      // The format shows at most two decimals and no trailing zeros: 2.0 shows as 2x, 1.5 as 1.5x
      // and 0.333 as 0.33x.
      DecimalFormat df = new DecimalFormat("#.##");

      tholder.plus.setText(String.format("%sx", df.format(getOrderedQuantity(ingredient))));
    } else {
      tholder.body
          .setBackground((activity.isTm()) ? ContextCompat.getDrawable(activity, R.drawable.shape_gray_rect_stroke) : ContextCompat.getDrawable(activity, R.drawable.shape_blue_rect));
      // Unordered tiles hide both buttons with INVISIBLE, so the buttons keep their space and the
      // label does not shift.
      tholder.minus.setVisibility(View.INVISIBLE);
      tholder.plus.setVisibility(View.INVISIBLE);
    }

    // Set image
    if (holder instanceof ImageTileHolder) {
      ImageView iv = ((ImageTileHolder) holder).imageView;

      PBLDisplayUtils.displayImage(ingredient.getImageMediumPath(), iv, ImageType.ITEM, activity.getApp());
    }

    // Set ingredient color if exists
    if (ingredient.getColor() > 0) {
      ((GradientDrawable) tholder.body.getBackground())
          .setColorFilter(ingredient.getColor() + 0x66000000, PorterDuff.Mode.SRC_ATOP);
    } else {
      ((GradientDrawable) tholder.body.getBackground()).setColorFilter(0x00000000,
          PorterDuff.Mode.SRC_ATOP);
    }
  }

  /**
   * Sums getIngredientQuantity over the order item's active ingredients that are active, not
   * returned and for this ingredient. An entry also has to match the group: either its group
   * equals this adapter's group, or this group is an ingrouped unpushable group and the entry has
   * no group. For example, entries of 1 and 0.5 for the same ingredient and group give 1.5, while
   * a returned entry adds nothing.
   */
  private double getOrderedQuantity(Ingredient ingredient) {
    double result = 0;

    for (OrderItemIngredient oi : orderItem.getActiveOrderItemIngredients()) {
      if ((oi.isActive() && !oi.isReturned() && ingredient.equals(oi.getIngredient())
              && ingredientGroup.equals(oi.getIngredientsGroup()))
              || (oi.isActive() && !oi.isReturned() && ingredient.equals(oi.getIngredient())
              && ingredientGroup.isIngroupedUnpushableGroup() && null == oi
              .getIngredientsGroup())) {
        result += oi.getIngredientQuantity();
      }
    }

    return result;
  }

  @Override
  public int getItemCount() {
    return ingredients.size();
  }

  /**
   * Holds the tile's name-and-price label, its quantity label, its minus button and its tappable
   * body.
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

      ButterKnife.bind(this, itemView);
    }

    @OnClick(R.id.body)
    public void onAddClick() {
      // getAdapterPosition is negative (NO_POSITION) while the holder has no adapter position, for
      // example during a pending layout, so a tap at that time is ignored.
      int pos = getAdapterPosition();

      if (pos >= 0) {
        activity.addIngredient(ingredientGroup, ingredients.get(pos), pos);
      }
    }

    @OnClick(R.id.button_minus)
    public void onRemoveClick() {
      int pos = getAdapterPosition();

      if (pos >= 0) {
        activity.removeIngredient(ingredientGroup, ingredients.get(pos), pos);
      }
    }
  }

  /**
   * The same tile with an added image view; its binding looks up image_view and leaves the other
   * fields to the tile binding.
   */
  public class ImageTileHolder extends TileHolder {

    @BindView(R.id.image_view)
    ImageView imageView;

    public ImageTileHolder(View v) {
      super(v);

      ButterKnife.bind(this, v);
    }
  }
}
