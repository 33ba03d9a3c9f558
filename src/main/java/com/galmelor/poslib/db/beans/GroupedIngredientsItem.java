/*
 * Links an ingredient to an item-level ingredient group entry in the grouped_ingredients_items
 * table, with flags for inclusion, price effect and terminal visibility, plus a sort position. It
 * serves callers through the AbstractGroupedIngredient accessors, boxing its primitive fields into
 * the wrapper types that interface returns. Storage and JSON work go through the generated
 * GroupedIngredientsItemTableWelroRia helper, and SQL errors from persist and update are logged
 * only.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.interfaces.AbstractGroupedIngredient;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.GroupedIngredientsItemTableWelroRia;

@WelroRiaTable(superClass = "AbstractBean", tableName = "grouped_ingredients_items")
public class GroupedIngredientsItem extends AbstractBean implements WelroRiaInterface, AbstractGroupedIngredient {

	public IngredientGroupsItem ingredientGroupsItem;

	public IngredientGroupsIngredient ingredientGroupsIngredient;

	/**
	 * The flags are primitives, so a new instance starts with all three false and can never hold
	 * null.
	 */
	public boolean included;

	public boolean changesPrice;

	public boolean showOnTerminal;

	/**
	 * Primitive int, so it defaults to 0 until setPosition is called.
	 */
	public int position;

	public Ingredient ingredient;

	@Override
	public Ingredient getIngredient() {
		return this.ingredient;
	}

	@Override
	public IngredientGroupsIngredient getIngredientGroupsIngredient() {
		return this.ingredientGroupsIngredient;
	}

	@Override
	public IngredientGroupsItem getIngredientGroupsItem() {
		return this.ingredientGroupsItem;
	}

	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface dateInferface) throws JSONException {
		return GroupedIngredientsItemTableWelroRia.getJSONObject(this, dateInferface);
	}

	/**
	 * Autoboxes the int, so the result is never null; an unset position reads as 0.
	 */
	public Integer getPosition() {
		return this.position;
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface dateInferface) throws JSONException {
		return GroupedIngredientsItemTableWelroRia.getPushableRow(this, dateInferface);
	}

	/**
	 * Returns the boxed primitive flag, so callers always get TRUE or FALSE, never null.
	 */
	@Override
	public Boolean isChangesPrice() {
		return this.changesPrice;
	}

	@Override
	public Boolean isIncluded() {
		return this.included;
	}

	public Boolean isShowOnTerminal() {
		return this.showOnTerminal;
	}

	/**
	 * A failed write is logged under the class's simple name and not reported to the caller.
	 */
	@Override
	public void persist() {
		try {
			GroupedIngredientsItemTableWelroRia.persist(this);
		} catch (SQLException e) {
			Log.e(GroupedIngredientsItem.class.getSimpleName(), e.toString(), e);
		}
	}

	/**
	 * Not wrapped in a catch, unlike persist and update.
	 */
	@Override
	public void refresh() {
		GroupedIngredientsItemTableWelroRia.refresh(this);
	}

	public void setChangesPrice(boolean changesPrice) {
		this.changesPrice = changesPrice;
	}

	public void setIncluded(boolean included) {
		this.included = included;
	}

	public void setIngredient(Ingredient ingredient) {
		this.ingredient = ingredient;
	}

	public void setIngredientGroupsIngredient(IngredientGroupsIngredient ingredientGroupsIngredient) {
		this.ingredientGroupsIngredient = ingredientGroupsIngredient;
	}

	public void setIngredientGroupsItem(IngredientGroupsItem ingredientGroupsItem) {
		this.ingredientGroupsItem = ingredientGroupsItem;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setShowOnTerminal(boolean showOnTerminal) {
		this.showOnTerminal = showOnTerminal;
	}

	@Override
	public void update(WelroRiaUpdateBuilder updateBuilder) {
		try {
			GroupedIngredientsItemTableWelroRia.update(updateBuilder, this);
		} catch (SQLException e) {
			Log.e(GroupedIngredientsItem.class.getSimpleName(), e.toString(), e);
		}
	}

	/**
	 * Keeps the given id, for an entry that already exists.
	 */
	public GroupedIngredientsItem(UUID id) {
		super();
		this.id = id;
	}

	/**
	 * Assigns no id here, unlike FiscalReport's no-argument constructor, so id keeps whatever the
	 * superclass constructor leaves.
	 */
	public GroupedIngredientsItem() {
		super();
	}
}
