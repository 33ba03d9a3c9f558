/*
 * Receives AbsListView scroll positions (first visible item, visible count and total count) so
 * that lazy-loading work can run.
 */
package org.velterix.galmelor.interfaces;

import android.widget.AbsListView;

public interface OnAsyncLazyLoadScrollListener {
	void onScrollJobToDo(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
