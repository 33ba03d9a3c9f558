/*
 * Selection callbacks for an Item and a MealSize: one for a chosen size, and one for a chosen
 * price that also carries its RecommendationSource.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.MealSize;

import org.velterix.galmelor.enums.RecommendationSource;

public interface OnItemSizeSelectedListener {
	void onItemSizeSelected(Item item, MealSize itemSize);
	void onItemPriceSelected(Item item, MealSize itemSize, RecommendationSource source);
}
