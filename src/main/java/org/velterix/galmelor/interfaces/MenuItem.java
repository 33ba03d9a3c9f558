/*
 * A read-only menu entry: its category, an in-use flag, position, image path and name.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Category;

public interface MenuItem {
	Category getCategory();
	boolean isUsedInMenu();
	int getPosition();
	String getImagePath();
	String getName();
}
