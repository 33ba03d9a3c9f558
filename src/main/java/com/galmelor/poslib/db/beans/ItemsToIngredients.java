/*
 * Holds one ingredients_items row tying an Ingredient to an Item and a MealSize at a position, and
 * exposes it through AbstractGroupedIngredient with fixed answers: no group ingredient, always
 * changes price, never included. Persistence, reloading, partial updates and JSON output go to
 * ItemsToIngredientsTableWelroRia, with any SQLException logged and swallowed.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.interfaces.AbstractGroupedIngredient;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.ItemsToIngredientsTableWelroRia;

@WelroRiaTable(superClass = "AbstractBean", tableName = "ingredients_items")
public class ItemsToIngredients extends AbstractBean implements WelroRiaInterface, AbstractGroupedIngredient
{
    public Ingredient ingredient;

    /**
     * Returned by getIngredientGroupsItem; null until setUnpushableGroupItem stores one.
     */
    public IngredientGroupsItem ingredientGroupsItem;

    public Item item;

    public MealSize mealSize;

    public int position;

    @Override
    public Ingredient getIngredient()
    {
        return ingredient;
    }

    /**
     * Always null for this bean, so callers of the interface must handle a missing group
     * ingredient.
     */
    @Override
    public IngredientGroupsIngredient getIngredientGroupsIngredient()
    {
        return null;
    }

    @Override
    public IngredientGroupsItem getIngredientGroupsItem()
    {
        return ingredientGroupsItem;
    }

    public Item getItem()
    {
        return item;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface smartorminferface) throws JSONException
    {
        return ItemsToIngredientsTableWelroRia.getJSONObject(this, smartorminferface);
    }

    public MealSize getMealSize()
    {
        return mealSize;
    }

    public int getPosition()
    {
        return position;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface smartorminferface) throws JSONException
    {
        return ItemsToIngredientsTableWelroRia.getPushableRow(this, smartorminferface);
    }

    /**
     * Fixed to true for every row, whatever its ingredient.
     */
    @Override
    public Boolean isChangesPrice()
    {
        return true;
    }

    /**
     * Fixed to false for every row, whatever its ingredient.
     */
    @Override
    public Boolean isIncluded()
    {
        return false;
    }

    @Override
    public void persist()
    {
        try
        {
            // A failed write is logged under the class name and not reported to the caller.
            ItemsToIngredientsTableWelroRia.persist(this);
        } catch (SQLException sqlexception)
        {
            Log.e(ItemsToIngredients.class.getSimpleName(), sqlexception.toString(), sqlexception);
        }
    }

    @Override
    public void refresh()
    {
        // Reloads through the helper's plain refresh.
        ItemsToIngredientsTableWelroRia.refresh(this);
    }

    public void setIngredient(Ingredient ingredient)
    {
        this.ingredient = ingredient;
    }

    public void setItem(Item item)
    {
        this.item = item;
    }

    public void setMealSize(MealSize mealSize1)
    {
        mealSize = mealSize1;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setUnpushableGroupItem(IngredientGroupsItem ingredientGroupsItem1)
    {
        ingredientGroupsItem = ingredientGroupsItem1;
    }

    @Override
    public void update(WelroRiaUpdateBuilder smartormupdatebuilder)
    {
        try
        {
            ItemsToIngredientsTableWelroRia.update(smartormupdatebuilder, this);
        } catch (SQLException sqlexception)
        {
            Log.e(ItemsToIngredients.class.getSimpleName(), sqlexception.toString(), sqlexception);
        }
    }
}
