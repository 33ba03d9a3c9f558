/*
 * Callbacks for picking and long-pressing menu entries, identified either by a menu bean or by an
 * existing order item's UUID, plus a hook for setting filter text.
 */
package org.velterix.galmelor.interfaces;

import android.view.View;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.MealSize;

import java.util.UUID;

public interface OnMenuItemSelectedListener {
    /**
     * This overload carries a double instead of the tapped View.
     */
    void onMenuItemSelected(AbstractBean menuItem, MealSize selectedMealSize, double number);

    void onMenuItemSelected(AbstractBean menuItem, MealSize selectedMealSize, View view);

    void onMenuItemSelected(UUID orderItemUuid, View view);

    void onMenuItemLongClick(AbstractBean menuItem, View view);

    void onMenuItemLongClick(UUID orderItemUuid, View view);

    void onSetFilterText(String text);
}
