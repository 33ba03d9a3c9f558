/*
 * Holds a named ingredient group with minimum, maximum and maximum-single ingredient counts, and
 * passes JSON export, pushable rows, persist, refresh and update to the generated
 * IngredientGroupTableWelroRia helper. The counts are nullable Integers that the getters return
 * unchanged, unlike IngredientGroupsItem, which replaces missing maximums with a large default.
 * Write failures are logged instead of thrown.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.db.Constants;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.IngredientGroupTableWelroRia;

@WelroRiaTable(superClass = "AbstractBean", tableName = "ingredient_groups")
public class IngredientGroup extends AbstractBean implements Constants, WelroRiaInterface {

    public String name;
    /**
     * All three limits may be null, and callers must handle null themselves, since the getters add
     * no default.
     */
    public Integer minIngredientsCount;
    public Integer maxIngredientsCount;
    /**
     * Not set on the placeholder group built by IngredientGroupsItem.getUngroupedUnpushableGroup,
     * so it stays null there.
     */
    public Integer maxSingleIngredientsCount;

    /**
     * Used when the id is already known; the no-argument constructor leaves the id unset until
     * setId is called.
     */
    public IngredientGroup(UUID id) {
        this.id = id;
    }

    public IngredientGroup() {
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface dateInferface) throws JSONException {
        return IngredientGroupTableWelroRia.getJSONObject(this, dateInferface);
    }

    public Integer getMaxIngredientsCount() {
        return maxIngredientsCount;
    }

    public Integer getMaxSingleIngredientsCount() {
        return maxSingleIngredientsCount;
    }

    public Integer getMinIngredientsCount() {
        return minIngredientsCount;
    }

    public String getName() {
        return name;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface dateInferface) throws JSONException {
        return IngredientGroupTableWelroRia.getPushableRow(this, dateInferface);
    }

    @Override
    public void persist() {
        try {
            // An SQLException is logged with the class's simple name and swallowed; the caller
            // gets no exception.
            IngredientGroupTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(IngredientGroup.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void refresh() {
        // There is no catch, because this helper call declares no checked SQLException.
        IngredientGroupTableWelroRia.refresh(this);
    }

    public void setMaxIngredientsCount(Integer maxIngredientsCount) {
        this.maxIngredientsCount = maxIngredientsCount;
    }

    public void setMaxSingleIngredientsCount(Integer maxSingleIngredientsCount) {
        this.maxSingleIngredientsCount = maxSingleIngredientsCount;
    }

    public void setMinIngredientsCount(Integer minIngredientsCount) {
        this.minIngredientsCount = minIngredientsCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void update(WelroRiaUpdateBuilder updateBuilder) {
        try {
            // Same handling as persist: logged and not rethrown.
            IngredientGroupTableWelroRia.update(updateBuilder, this);
        } catch (SQLException e) {
            Log.e(IngredientGroup.class.getSimpleName(), e.toString(), e);
        }
    }
}
