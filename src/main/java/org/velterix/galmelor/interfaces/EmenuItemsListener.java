/*
 * Gives callers the ItemsAdapter held by the implementer.
 */
package org.velterix.galmelor.interfaces;

import org.velterix.galmelor.adapters.emenu.ItemsAdapter;

public interface EmenuItemsListener {
	ItemsAdapter getItemsAdapter();
}
