/*
 * Receives the LoadItemsWithSizesTask response with the loaded items and their sizes.
 */
package org.velterix.galmelor.interfaces;

import org.velterix.galmelor.tasks.LoadItemsWithSizesTask;

public interface OnLoadItemsWithSizesListener {
	void onLoadItemsWithSizes(LoadItemsWithSizesTask.LoadItemWithSizesTaskResponse taskResponse);
}
