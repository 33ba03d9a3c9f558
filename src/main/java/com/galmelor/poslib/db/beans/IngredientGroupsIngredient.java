/*
 * Links one Ingredient to one IngredientGroup, with a quantity, unit, price and a separately
 * stored ingredient name, and passes JSON export, pushable rows, persist, refresh and update to
 * the generated IngredientGroupsIngredientTableWelroRia helper. There is no explicit constructor,
 * so instances start with no id, zero quantity and price, and null references. Persist and update
 * log SQL errors instead of throwing them.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaLazyMethod;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.IngredientGroupsIngredientTableWelroRia;

@WelroRiaTable(superClass = "AbstractBean", tableName = "ingredient_groups_ingredients")
public class IngredientGroupsIngredient extends AbstractBean implements WelroRiaInterface {

    /**
     * Empty body; the annotation names only the quantity column.
     */
    @WelroRiaLazyMethod(values = {"quantity"})
    public void getQuantityOnly() {
    }

    /**
     * Primitive doubles, so quantity and price are 0.0 when never set rather than null.
     */
    public double quantity;
    public String quantityUnit;
    public IngredientGroup ingredientGroup;
    public Ingredient ingredient;
    public double price;
    /**
     * Kept apart from ingredient.name; setIngredient and setIngredientName do not update each
     * other, so the two can differ.
     */
    public String ingredientName;

    /**
     * May return null if no ingredient has been assigned.
     */
    public Ingredient getIngredient() {
        return ingredient;
    }

    public IngredientGroup getIngredientGroup() {
        return ingredientGroup;
    }

    public String getIngredientName() {
        return ingredientName;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface typeDefinition) throws JSONException {
        return IngredientGroupsIngredientTableWelroRia.getJSONObject(this, typeDefinition);
    }

    public double getPrice() {
        return price;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface typeDefinition) throws JSONException {
        return IngredientGroupsIngredientTableWelroRia.getPushableRow(this, typeDefinition);
    }

    public double getQuantity() {
        return quantity;
    }

    public String getQuantityUnit() {
        return quantityUnit;
    }

    @Override
    public void persist() {
        try {
            // An SQLException is logged under the class's simple name and not rethrown.
            IngredientGroupsIngredientTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(IngredientGroupsIngredient.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void refresh() {
        // There is no catch, since this call declares no checked SQLException.
        IngredientGroupsIngredientTableWelroRia.refresh(this);
    }

    public void setIngredient(Ingredient ingredient) {
        this.ingredient = ingredient;
    }

    public void setIngredientGroup(IngredientGroup ingredientGroup) {
        this.ingredientGroup = ingredientGroup;
    }

    public void setIngredientName(String ingredientName) {
        this.ingredientName = ingredientName;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setQuantityUnit(String quantityUnit) {
        this.quantityUnit = quantityUnit;
    }

    @Override
    public void update(WelroRiaUpdateBuilder updateBuilder) {
        try {
            // Failures are logged and swallowed, as in persist.
            IngredientGroupsIngredientTableWelroRia.update(updateBuilder, this);
        } catch (SQLException e) {
            Log.e(IngredientGroupsIngredient.class.getSimpleName(), e.toString(), e);
        }
    }
}
