/*
 * Holds one ingredient row (price, SKU, name, image paths, color, tax and two menu-hiding flags)
 * and passes JSON export, pushable-row building, persist, refresh and update to the generated
 * IngredientTableWelroRia helper. Persist and update catch SQLException and only log it, so
 * callers see no exception when a write fails. isChangePrice reads the GroupedIngredientsItem row
 * that links this ingredient to a given IngredientGroupsItem and returns that row's price-change
 * flag, with true as the default.
 */
package com.galmelor.poslib.db.beans;

import android.content.Context;
import android.util.Log;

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
import org.welroria.generated.GroupedIngredientsItemTableWelroRia;
import org.welroria.generated.IngredientTableWelroRia;

/**
 * Bean for the "ingredients" table; storage, JSON export and pushable rows are delegated to the
 * generated IngredientTableWelroRia class.
 */
@WelroRiaTable(superClass = "AbstractBean", tableName = "ingredients")
public class Ingredient extends AbstractBean implements WelroRiaInterface {

    /**
     * The body is empty; what the method contributes is the column list in its annotation.
     */
    @WelroRiaLazyMethod(values = {"id", "name", "price", "name"})
    public void getIngredientToAdapter() {
    }

    /**
     * Also an empty body; its annotation lists only the id and color columns.
     */
    @WelroRiaLazyMethod(values = {"id", "color"})
    public void getIngredientColor() {
    }

    public double price;
    public String sku;
    public String name;
    public String imageBigPath;
    public String imageMediumPath;
    /**
     * Nullable; getColor reads null as 0.
     */
    public Integer color;
    public Tax tax;
    /**
     * Both flags are nullable Booleans; their is-getters read null as false (not hidden).
     */
    public Boolean hiddenOnMenu;
    public Boolean hiddenOnPublicMenu;

    public Ingredient(UUID id) {
        this.id = id;
    }

    public Ingredient() {
    }

    /**
     * Returns 0 when no color is set, so callers never unbox null; an unset color and a stored 0
     * look the same.
     */
    public Integer getColor() {
        return (color == null) ? 0 : color;
    }

    public String getImageBigPath() {
        return imageBigPath;
    }

    public String getImageMediumPath() {
        return imageMediumPath;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface typeDefinition) throws JSONException {
        return IngredientTableWelroRia.getJSONObject(this, typeDefinition);
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface typeDefinition) throws JSONException {
        return IngredientTableWelroRia.getPushableRow(this, typeDefinition);
    }

    public String getSku() {
        return sku;
    }

    public Tax getTax() {
        return tax;
    }

    /**
     * The item must not be null, because equals is called on it first. The result is true unless a
     * linking row exists, and then it is that row's isChangesPrice value. For example, if no row
     * matches this ingredient id and the item id, the result is true.
     */
    public boolean isChangePrice(Context context, IngredientGroupsItem item) {
        // The placeholder group from getUngroupedUnpushableGroup is treated as no group, so the
        // lookup is skipped and the result is true.
        if (item.equals(IngredientGroupsItem.getUngroupedUnpushableGroup(context)))
            item = null;
        if (item != null) {
            // Matches on both ingredient_id and ingredient_groups_item_id by joining the two ids
            // into a WHERE string, and takes the first row found.
            GroupedIngredientsItem groupedIngredientsItem = GroupedIngredientsItemTableWelroRia
                    .getFirst("ingredient_id"
                            + "='" + getId() + "' AND "
                            + "ingredient_groups_item_id"
                            + "='" + item.getId() + "'", null);
            // If no row is found, control falls through to the default of true.
            if (groupedIngredientsItem != null)
                return groupedIngredientsItem.isChangesPrice();
        }
        return true;
    }

    public boolean isHiddenOnMenu() {
        return hiddenOnMenu != null && hiddenOnMenu;
    }

    /**
     * Returns a boxed Boolean, but the expression never yields null; an unset flag gives false.
     */
    public Boolean isHiddenOnPublicMenu() {
        return hiddenOnPublicMenu != null && hiddenOnPublicMenu;
    }

    @Override
    public void persist() {
        // Any SQLException is logged under the class's simple name and not rethrown, so the row
        // may stay unsaved without the caller knowing.
        try {
            IngredientTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(Ingredient.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void refresh() {
        // There is no catch here, unlike persist and update, because this call declares no checked
        // SQLException.
        IngredientTableWelroRia.refresh(this);
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public void setHiddenOnMenu(Boolean hiddenOnMenu) {
        this.hiddenOnMenu = hiddenOnMenu;
    }

    public void setHiddenOnPublicMenu(Boolean hiddenOnPublicMenu) {
        this.hiddenOnPublicMenu = hiddenOnPublicMenu;
    }

    public void setImageBigPath(String imageBigPath) {
        this.imageBigPath = imageBigPath;
    }

    public void setImageMediumPath(String imageMediumPath) {
        this.imageMediumPath = imageMediumPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setTax(Tax tax) {
        this.tax = tax;
    }

    @Override
    public void update(WelroRiaUpdateBuilder updateBuilder) {
        try {
            // Failures are handled as in persist: logged, not rethrown.
            IngredientTableWelroRia.update(updateBuilder, this);
        } catch (SQLException e) {
            Log.e(Ingredient.class.getSimpleName(), e.toString(), e);
        }
    }
}
