package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsIngredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;

/**
 * An ingredient as grouped on an item: its ingredient, group entries and price rule.
 */
public interface AbstractGroupedIngredient {
    Ingredient getIngredient();

    IngredientGroupsIngredient getIngredientGroupsIngredient();

    IngredientGroupsItem getIngredientGroupsItem();

    Boolean isChangesPrice();

    Boolean isIncluded();
}
