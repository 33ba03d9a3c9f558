/*
 * Reads the first count rows of a cursor of meal size ids (column 0, parsed as UUIDs), builds a
 * list of ItemWithSizeObject in the constructor and then closes the source cursor. For a size
 * linked to an item, it refreshes the item, its tax and its category and loads the item's active
 * visible sizes. A pizza is added only if the list does not already contain an equal entry, and
 * other items get one entry per size. A size linked to an item set gives one entry with that size
 * as the set's only size.
 */
package org.velterix.galmelor.adapters.itemmenu;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.helpers.ItemWithSizeObject;
import com.galmelor.poslib.utils.PBLDbGetOrder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.welroria.generated.MealSizeTableWelroRia;

public class ItemsWithSizesCursorWrapper extends CursorWrapper implements Constants {

    public List<ItemWithSizeObject> items = new ArrayList<>();

    public ItemsWithSizesCursorWrapper(Cursor cursor, int count) throws SQLException {
        super(cursor);
        // The count argument, not the cursor's own size, decides how many rows are read.
        for (int i = 0; i < count; i++) {
            super.moveToPosition(i);
            MealSize mealSize = MealSizeTableWelroRia.getMealSize(UUID.fromString(cursor.getString(0)));
            if (mealSize != null && mealSize.getItem() != null) {
                Item item = mealSize.getItem();
                item.refresh();
                item.getTax().refresh();
                item.getCategory().refresh();
                // Only sizes with active=1 and hide_on_menu=0 for this item are attached, and that
                // list later decides whether the adapter shows the size name.
                item.setSizes(PBLDbGetOrder.getMealSizes("active=1 AND hide_on_menu=0 AND item_id = '" + item.getId() + "'"));

                if (item.isPizza()) {
                    // A null size means one entry stands for the whole pizza, and contains()
                    // relies on ItemWithSizeObject equality to stop a pizza being listed once for
                    // each of its sizes.
                    ItemWithSizeObject itemWithSize = new ItemWithSizeObject(item, null);
                    if (!items.contains(itemWithSize)) {
                        items.add(itemWithSize);
                    }
                } else {
                    items.add(new ItemWithSizeObject(item, mealSize));
                }
            } else if (mealSize != null && mealSize.getItemSet() != null) {
                ItemSet itemSet = mealSize.getItemSet();
                itemSet.refresh();
                // The set's tax is refreshed only when the set is not printed item by item.
                if (!itemSet.isPrintItemSetIndividually()) {
                    itemSet.getTax().refresh();
                }
                itemSet.getCategory().refresh();
                Objects.toString(itemSet.getId());
                itemSet.setMealSizes(Collections.singletonList(mealSize));
                items.add(new ItemWithSizeObject(itemSet, mealSize));
            }
        }
        // The source cursor is closed once the list is built, so callers should read results
        // through getItemsWithSizes and not through the wrapped cursor.
        cursor.close();
    }

    public List<ItemWithSizeObject> getItemsWithSizes() {
        return items;
    }
}
