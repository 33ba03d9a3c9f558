/*
 * A serializable holder pairing an ingredient group item with its ingredients. Both references are
 * final, but the list is stored as given and its contents can still change.
 */
package org.velterix.galmelor.utils.helpers;

import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;

import java.io.Serializable;
import java.util.List;

public class GroupContainer implements Serializable {

  public final IngredientGroupsItem groupsItem;
  public final List<Ingredient> ingredientList;

  public GroupContainer(IngredientGroupsItem groupsItem, List<Ingredient> ingredientList) {
    this.groupsItem = groupsItem;
    this.ingredientList = ingredientList;
  }

  public IngredientGroupsItem getGroupsItem() {
    return groupsItem;
  }

  public List<Ingredient> getIngredients() {
    return ingredientList;
  }
}
