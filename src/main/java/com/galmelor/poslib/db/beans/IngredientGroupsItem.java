/*
 * Attaches an IngredientGroup to an Item, optionally for a MealSize, with per-item ingredient
 * limits, a position and a UI expanded flag. Storage, JSON and pushable rows go through the
 * generated IngredientGroupsItemTableWelroRia helper, and write errors are logged rather than
 * thrown. A static factory builds an in-memory placeholder item and group that share a fixed id,
 * and isIngroupedUnpushableGroup recognises the placeholder by that id. The maximum getters turn
 * null or 0 into 999999999, so an unset maximum acts as no limit.
 */
package com.galmelor.poslib.db.beans;

import android.content.Context;
import android.util.Log;

import com.galmelor.poslib.R;
import com.galmelor.poslib.db.Constants;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaLazyMethod;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.IngredientGroupsItemTableWelroRia;

@WelroRiaTable(superClass = "AbstractBean", tableName = "ingredient_groups_items")
public class IngredientGroupsItem extends AbstractBean implements Constants, WelroRiaInterface {

    /**
     * Builds a new item and group on each call; neither is persisted here.
     * Ingredient.isChangePrice compares against it to detect the placeholder, and a Context is
     * needed only to load the group name resource.
     */
    public static IngredientGroupsItem getUngroupedUnpushableGroup(Context context) {
        IngredientGroup ingredientGroup = new IngredientGroup();
        ingredientGroup.setId("12345678-1234-5678-1234-567812345678");
        // The name comes from a string resource, so it follows the device's locale.
        ingredientGroup.setName(context.getString(R.string.pizza_ingredients));
        // The group's maxSingleIngredientsCount is left null. On the item it is also null, so the
        // item's getter reports 999999999.
        ingredientGroup.setMinIngredientsCount(0);
        ingredientGroup.setMaxIngredientsCount(1000);
        IngredientGroupsItem ingredientGroupsItem = new IngredientGroupsItem();
        // The item reuses the same fixed id as the group; isIngroupedUnpushableGroup depends on
        // this exact string.
        ingredientGroupsItem.setId("12345678-1234-5678-1234-567812345678");
        ingredientGroupsItem.setIngredientGroup(ingredientGroup);
        ingredientGroupsItem.setMinIngredientsCount(0);
        ingredientGroupsItem.setMaxIngredientsCount(1000);
        // Integer.MAX_VALUE is the largest possible position, so in an ascending sort by position
        // the placeholder comes after every real group.
        ingredientGroupsItem.setPosition(Integer.MAX_VALUE);
        return ingredientGroupsItem;
    }

    public Integer minIngredientsCount;
    public Integer maxIngredientsCount;
    public Integer maxSingleIngredientsCount;
    public Integer position;
    public MealSize mealSize;
    public IngredientGroup ingredientGroup;
    public Item item;
    /**
     * UI state; a primitive boolean that starts as false.
     */
    public boolean expanded;

    /**
     * Empty body; the annotation lists the id and ingredient_group_id columns.
     */
    @WelroRiaLazyMethod(values = {"id", "ingredient_group_id"})
    public void getIdWithGroupId() {
    }

    public IngredientGroupsItem(UUID id) {
        this.id = id;
    }

    public IngredientGroupsItem() {
    }

    public IngredientGroup getIngredientGroup() {
        return ingredientGroup;
    }

    public Item getItem() {
        return item;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface dateInferface) throws JSONException {
        return IngredientGroupsItemTableWelroRia.getJSONObject(this, dateInferface);
    }

    public Integer getMaxIngredientsCount() {
        // Null and 0 both mean no limit. A stored 5 returns 5, while a stored 0 or null returns
        // 999999999.
        if (maxIngredientsCount != null && maxIngredientsCount != 0) {
            return maxIngredientsCount;
        }
        return 999999999;
    }

    public Integer getMaxSingleIngredientsCount() {
        // Same rule for the per-ingredient cap: null or 0 becomes 999999999.
        if (maxSingleIngredientsCount != null && maxSingleIngredientsCount != 0) {
            return maxSingleIngredientsCount;
        }
        return 999999999;
    }

    public MealSize getMealSize() {
        return mealSize;
    }

    /**
     * Unlike the maximums, this has no default and can return null.
     */
    public Integer getMinIngredientsCount() {
        return minIngredientsCount;
    }

    public Integer getPosition() {
        return position;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface dateInferface) throws JSONException {
        return IngredientGroupsItemTableWelroRia.getPushableRow(this, dateInferface);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isIngroupedUnpushableGroup() {
        // Compares the id's string form with the placeholder's fixed id; the id must be set, or
        // the toString call fails with a NullPointerException.
        return getId().toString().equals("12345678-1234-5678-1234-567812345678");
    }

    @Override
    public void persist() {
        try {
            // An SQLException is logged with the class's simple name and swallowed.
            IngredientGroupsItemTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(IngredientGroupsItem.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void refresh() {
        // There is no catch, because this call declares no checked SQLException.
        IngredientGroupsItemTableWelroRia.refresh(this);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setIngredientGroup(IngredientGroup ingredientGroup) {
        this.ingredientGroup = ingredientGroup;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public void setMaxIngredientsCount(Integer maxIngredientsCount) {
        this.maxIngredientsCount = maxIngredientsCount;
    }

    public void setMaxSingleIngredientsCount(Integer maxSingleIngredientsCount) {
        this.maxSingleIngredientsCount = maxSingleIngredientsCount;
    }

    public void setMealSize(MealSize mealSize) {
        this.mealSize = mealSize;
    }

    public void setMinIngredientsCount(Integer minIngredientsCount) {
        this.minIngredientsCount = minIngredientsCount;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    @Override
    public void update(WelroRiaUpdateBuilder updateBuilder) {
        try {
            // Failures are handled as in persist: logged, not rethrown.
            IngredientGroupsItemTableWelroRia.update(updateBuilder, this);
        } catch (SQLException e) {
            Log.e(IngredientGroupsItem.class.getSimpleName(), e.toString(), e);
        }
    }
}
