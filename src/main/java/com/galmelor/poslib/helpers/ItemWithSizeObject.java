/*
 * Pairs a bean, either an Item or an ItemSet, with one chosen meal size, and forwards name,
 * description, image and size queries to whichever of the two the bean is. Two wrappers of the
 * same product with different sizes compare equal.
 */
package com.galmelor.poslib.helpers;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.MealSize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ItemWithSizeObject implements Serializable {

	public AbstractBean item;
	public MealSize mealSize;
	public boolean priceForSetFrom;

	public ItemWithSizeObject(AbstractBean item, MealSize mealSize) {
		this.item = item;
		this.mealSize = mealSize;
	}
	
	/**
	 * Equality compares only the wrapped bean, ignoring meal size and priceForSetFrom. A null bean
	 * is never equal, even to itself. hashCode is derived from the wrapped bean to match.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ItemWithSizeObject) || item == null || !item.equals(((ItemWithSizeObject) o).getItem())) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return item == null ? 0 : item.hashCode();
	}

	public String getDescription() {
		// Any bean that is not an Item is cast to ItemSet; the other forwarding getters split the
		// same way.
		return item instanceof Item ? ((Item) item).getDescription() : ((ItemSet) item).getDescription();
	}

	public String getImagePath() {
		return item instanceof Item ? ((Item) item).getImageBigPath() : ((ItemSet) item).getImageBigPath();
	}
	
	public AbstractBean getItem() {
		return item;
	}

	public MealSize getMealSize() {
		return mealSize;
	}

	public String getName() {
		return item instanceof Item ? ((Item) item).getName() : ((ItemSet) item).getName();
	}

	public List<MealSize> getSizes() {
		// Builds a new list on each call, so changing the result does not alter the bean's own
		// size collection.
		return item instanceof Item ? new ArrayList<MealSize>(((Item) item).getSizes(true)) : new ArrayList<MealSize>(((ItemSet) item).getSizes(true));
	}

	/**
	 * Takes the minimum price over the Item's sizes or the ItemSet's meal sizes, and returns 0
	 * when there are none. For prices 12.5, 9.0 and 15.0, the first seeds lowestPrice at 12.5,
	 * then 9.0 replaces it, giving 9.0.
	 */
	public double getSmallestPrice() {
		Iterator<MealSize> it;
		if (item instanceof Item) {
			it = ((Item) item).getSizes().iterator();
		} else {
			it = ((ItemSet) item).getMealSizes().iterator();
		}

		double tempPrice;
		double lowestPrice;
		if (it.hasNext()) {
			lowestPrice = it.next().getPrice();
		} else {
			return 0;
		}
		while (it.hasNext()) {
			tempPrice = it.next().getPrice();
			if (tempPrice < lowestPrice) {
				lowestPrice = tempPrice;
			}
		}
		return lowestPrice;
	}

	public double getSmallestPriceForSet() {
		// For an Item this is its cheapest size. For an ItemSet it is the price of the set's own
		// size rather than a minimum. Any other bean gives 0.
		return item instanceof Item ? getSmallestPrice() : item instanceof ItemSet ? ((ItemSet) item).getSize().getPrice() : 0;
	}

	public boolean hasDescription() {
		return item instanceof Item ? ((Item) item).hasDescription() : ((ItemSet) item).hasDescription();
	}

	public boolean isItem() {
		return item instanceof Item;
	}

	public boolean isPizza() {
		return item instanceof Item && ((Item) item).isPizza();
	}

	public boolean isPriceForSetFrom() {
		return priceForSetFrom;
	}

	public void setItem(AbstractBean item) {
		this.item = item;
	}

	public void setMealSize(MealSize mealSize) {
		this.mealSize = mealSize;
	}

}
