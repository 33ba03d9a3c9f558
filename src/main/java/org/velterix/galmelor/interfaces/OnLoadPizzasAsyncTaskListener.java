/*
 * Receives the loaded pizzas as a list of Item.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Item;

import java.util.List;

public interface OnLoadPizzasAsyncTaskListener {
	void onPizzasLoaded(List<Item> pizzas);
}
