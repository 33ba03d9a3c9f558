/*
 * ItemRecommendation models one row of item_recommendations. It links a source item, meal size,
 * category and order target to a recommended category or meal size, with a position and two flags.
 * Saving, refreshing, updating and JSON export go through the generated
 * ItemRecommendationTableWelroRia class. SQL errors from persist() and update() are logged rather
 * than thrown. The nullable automatic and includedInPrice flags read as false when null.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.enums.Target;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaLazyMethod;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.ItemRecommendationTableWelroRia;

@WelroRiaTable(tableName = "item_recommendations", superClass = "AbstractBean")
public class ItemRecommendation extends AbstractBean implements WelroRiaInterface {
    /**
     * Reference fields hold related beans. Their setters only assign them and do not check that
     * item, meal size and category agree with each other.
     */
    public Item item;
    public MealSize mealSize;
    public Category category;
    public Target orderTarget;
    public Boolean automatic;
    public Integer position;
    public Category recommendedCategory;
    public MealSize recommendedMealSize;
    public Boolean includedInPrice;

    public Category getCategory() {
        return category;
    }

    public Item getItem() {
        return item;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface format) throws JSONException {
        return ItemRecommendationTableWelroRia.getJSONObject(this, format);
    }

    public MealSize getMealSize() {
        return mealSize;
    }

    /**
     * Empty body. The annotation names the recommended_meal_size_id, recommended_category_id and
     * included_in_price columns.
     */
    @WelroRiaLazyMethod(values = {"recommended_meal_size_id", "recommended_category_id", "included_in_price"})
    public void getRecommendation() {
    }

    public Target getOrderTarget() {
        return orderTarget;
    }

    public Integer getPosition() {
        return position;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface format) throws JSONException {
        return ItemRecommendationTableWelroRia.getPushableRow(this, format);
    }

    public Category getRecommendedCategory() {
        return recommendedCategory;
    }

    public MealSize getRecommendedMealSize() {
        return recommendedMealSize;
    }

    public boolean isAutomatic() {
        // A null automatic flag is treated as false, so a missing value never causes an unboxing
        // exception.
        if (automatic == null) {
            return false;
        } else {
            return automatic;
        }
    }

    public boolean isIncludedInPrice() {
        // The same null-as-false rule, applied to includedInPrice.
        if (includedInPrice == null) {
            return false;
        } else {
            return includedInPrice;
        }
    }

    @Override
    public void persist() {
        try {
            // A failed save is only logged, so callers cannot tell whether the row was written.
            ItemRecommendationTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(ItemRecommendation.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void refresh() {
        // Uses the generated plain refresh, unlike Item, which calls refreshFull.
        ItemRecommendationTableWelroRia.refresh(this);
    }

    public void setAutomatic(Boolean automatic) {
        this.automatic = automatic;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setIncludedInPrice(Boolean includedInPrice) {
        this.includedInPrice = includedInPrice;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public void setMealSize(MealSize mealSize) {
        this.mealSize = mealSize;
    }

    public void setOrderTarget(Target orderTarget) {
        this.orderTarget = orderTarget;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setRecommendedCategory(Category recommendedCategory) {
        this.recommendedCategory = recommendedCategory;
    }

    public void setRecommendedMealSize(MealSize recommendedMealSize) {
        this.recommendedMealSize = recommendedMealSize;
    }

    @Override
    public void update(WelroRiaUpdateBuilder welroRiaUpdateBuilder) {
        try {
            // Errors are logged and swallowed, as in persist().
            ItemRecommendationTableWelroRia.update(welroRiaUpdateBuilder, this);
        } catch (SQLException e) {
            Log.e(ItemRecommendation.class.getSimpleName(), e.toString(), e);
        }
    }
}
