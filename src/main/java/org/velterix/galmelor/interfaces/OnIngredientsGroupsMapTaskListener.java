/*
 * Receives loaded ingredients in a HashMap keyed by IngredientGroupsItem, where each key maps to
 * its list of Ingredient.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;

import java.util.HashMap;
import java.util.List;

public interface OnIngredientsGroupsMapTaskListener {
	void onIngredientsGroupLoaded(HashMap<IngredientGroupsItem, List<Ingredient>> map);
}
