/*
 * Adds an ingredient to an order item, and applies or removes a per-item discount.
 * addIngredientToOrderItem picks the ingredient group, then takes price flags and a single price
 * from the group's database rows. onChangeSetPrice checks a proposed discount against the item's
 * prices and its min and max prices. It changes the item's discounts only when every check passes,
 * then recalculates the order and broadcasts action_update_order.
 */
package com.galmelor.poslib.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.GroupedIngredientsItem;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsIngredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.db.beans.User;

import org.welroria.generated.GroupedIngredientsItemTableWelroRia;

public class PBLOrderUtils {
	public static OrderItemIngredient addIngredientToOrderItem(Context context, Order order, OrderItem orderItem, Ingredient ingredient,
			IngredientGroupsItem ingredientGroup) {
		// The ungrouped unpushable group counts as no group, so such ingredients get a null group
		// and skip both lookups below.
		if (ingredientGroup != null) {
			if (ingredientGroup.equals(IngredientGroupsItem.getUngroupedUnpushableGroup(context)))
				ingredientGroup = null;
		}
		// is this ingredient in group?
		OrderItemIngredient orderItemIngredient;
		if (ingredientGroup != null) {
			// Finds the row linking this ingredient to this group. When it exists, its
			// changesPrice and showOnTerminal flags are used; otherwise both default to true.
			GroupedIngredientsItem groupIngredient = GroupedIngredientsItemTableWelroRia.getFirst("ingredient_id='" + ingredient.getId() + "'"
					+ " AND " + "ingredient_groups_item_id='" + ingredientGroup.getId() + "'", null);
			if (groupIngredient != null) {
				orderItemIngredient = OrderItemIngredient.newInstance(ingredient, order, orderItem, false, groupIngredient.isChangesPrice(),
						groupIngredient.isShowOnTerminal(), ingredientGroup);
			} else {
				orderItemIngredient = OrderItemIngredient.newInstance(ingredient, order, orderItem, false, true, true,
						ingredientGroup.equals(IngredientGroupsItem.getUngroupedUnpushableGroup(context)) ? null : ingredientGroup);
			}
		} else {
			orderItemIngredient = OrderItemIngredient.newInstance(ingredient, order, orderItem, false, true, true, null);
		}
		if (ingredientGroup != null) {
			// get ingredient group inclusion bean (changes the price/does price
			// change)
			IngredientGroupsIngredient ingredientGroupIngredient = PBLDbUtils.getIngredientGroupIngredient(ingredientGroup, ingredient);
			// A group-specific price overrides the single gross price set by newInstance. When
			// that row is missing, the error is only logged and the earlier price stays.
			if (ingredientGroupIngredient != null) {
				orderItemIngredient.setGrossPriceSingle(ingredientGroupIngredient.getPrice());
			} else {
				Log.e(PBLOrderUtils.class.getSimpleName(), "problem with retrieving ingredient group ingredient");
			}
		}
		return orderItemIngredient;
	}

	public static void onChangeSetPrice(POSlibApp app, Discount selectedDiscount, Order currentOrder, OrderItem itemToSetPrice,
			AppliedDiscount appliedDiscount, boolean fromOpenPrice, User currentCashier) {
		// Choosing the discount that appliedDiscount already holds removes it; any other choice,
		// or none selected, tries to apply appliedDiscount.
		if (selectedDiscount == null || !selectedDiscount.equals(appliedDiscount.getDiscount())) {
			// Every rejection below returns before the order is recalculated, and toasts are shown
			// only when fromOpenPrice is false.
			if (itemToSetPrice.isClosedPrice(false, false)) {
				if (!fromOpenPrice)
					app.showToast(app.getString(R.string.bistro_toast_closed_price), 2);
				return;
			}

			// Runs before the price checks, which then read appliedDiscount.getValue(). Example
			// for the first check: a total with global discount of 8.00 plus an existing item
			// discount of 2.00 gives 10.00, so a discount of 12.00 is rejected.
			CalcHelper.calcLocalDiscount(appliedDiscount, itemToSetPrice);
			double grossPrice = itemToSetPrice.getGrossPricePure() + itemToSetPrice.getGrossPriceIngredients();

			// check first if normally the price wouldn't be less than zero
			if (itemToSetPrice.getGrossPriceTotalWithGlobalDiscount() + itemToSetPrice.getDiscountItem() < appliedDiscount.getValue()) {
				if (!fromOpenPrice)
					app.showToast(app.getString(R.string.error_orderitem_discount_to_big), 2);
				return;
			}

			// Compares against the pure price plus ingredients and ignores other discounts, so
			// 20.00 allows at most 20.00 off.
			if (grossPrice < appliedDiscount.getValue()) {
				if (!fromOpenPrice)
					app.showToast(app.getString(R.string.error_orderitem_discount_to_big), 2);
				return;
			}

			// Example: 20.00 minus a 5.00 discount gives 15.00. With a min price of 4.00 and
			// quantity 3, the floor is 12.00, so it passes. The ceiling is the larger of max price
			// times quantity and the current total, e.g. max(6.00 × 3, 20.00) = 20.00.
			double grossPriceWithDiscount = PBLUtils.round(grossPrice - appliedDiscount.getValue());

			// is new price smaller than pure minimum price?
			if (grossPriceWithDiscount < PBLUtils.round(itemToSetPrice.getMinPrice() * itemToSetPrice.getQuantity())) {
				if (!fromOpenPrice)
					app.showToast(app.getString(R.string.bistro_toast_open_price_exceeded), 2);
				return;
			}

			// is new price more than MAX price?
			if (grossPriceWithDiscount > PBLUtils.round(Math.max(itemToSetPrice.getMaxPrice() * itemToSetPrice.getQuantity(),
					itemToSetPrice.getGrossPriceTotal()))) {
				if (!fromOpenPrice)
					app.showToast(app.getString(R.string.bistro_toast_open_price_exceeded), 2);
				return;
			}

			// Drops the previously selected discount, where it can be removed, before adding the
			// new one.
			itemToSetPrice.removeAppliedDiscountIfPossible(selectedDiscount);
			itemToSetPrice.addAppliedDiscount(appliedDiscount);

		} else {
			itemToSetPrice.removeAppliedDiscountIfPossible(selectedDiscount);
		}

		// Reached on both apply and remove, so totals and listeners refresh only after a real
		// change.
		Calc.calculateOrder(currentOrder);
		app.sendBroadcast(new Intent("action_update_order"));
	}
}
