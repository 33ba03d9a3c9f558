/*
 * Reads the first itemCount rows of a cursor, each holding a meal size UUID string in column 0,
 * and turns every resolvable meal size into an ItemWithSizeObject for its item or item set. All
 * the work happens in the constructor, which closes the cursor when done, so results are read
 * through getItemsWithSizes.
 */
package com.galmelor.poslib.helpers;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.MealSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.welroria.generated.MealSizeTableWelroRia;

public class ItemAndItemSetCursorWrapper extends CursorWrapper implements Constants {

	public List<ItemWithSizeObject> itemsWithSizes = new ArrayList<ItemWithSizeObject>();

	public ItemAndItemSetCursorWrapper(Cursor cursor, int itemCount) {
		super(cursor);

		for (int i = 0; i < itemCount; i ++) {
			super.moveToPosition(i);

			// A malformed UUID string throws here. A meal size that is missing, or linked to
			// neither an item nor a set, is skipped, so the list can be shorter than itemCount.
			MealSize mealSize = MealSizeTableWelroRia.getMealSize(UUID.fromString(cursor.getString(0)));
			if (mealSize != null && mealSize.getItem() != null) {
				Item item = mealSize.getItem();

				item.refresh();
				itemsWithSizes.add(new ItemWithSizeObject(item, mealSize));

			} else if (mealSize != null && mealSize.getItemSet() != null) {
				ItemSet itemSet = mealSize.getItemSet();

				itemSet.refresh();
				// Narrowing the set to this one size means ItemWithSizeObject.getSmallestPrice
				// later reads only this size's price.
				itemSet.setMealSizes(Collections.singletonList(mealSize));
				itemsWithSizes.add(new ItemWithSizeObject(itemSet, mealSize));
			}
		}
		cursor.close();
	}

	public List<ItemWithSizeObject> getItemsWithSizes() {
		return itemsWithSizes;
	}

}
