/*
 * Reports an item's new price together with the ItemChangePriceType of the change.
 */
package org.velterix.galmelor.interfaces;

import org.velterix.galmelor.enums.ItemChangePriceType;

public interface OnItemPriceChangeListener {
	void onItemPriceChanged(ItemChangePriceType changePriceType, double newPrice);
}
