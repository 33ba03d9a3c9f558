/*
 * Wraps an existing list scroll listener and adds a lazy-load hook. Each scroll event goes to both
 * the wrapped listener and the lazy-load listener, while scroll-state changes reach only the
 * wrapped one. Both must be non-null, since neither is checked before use.
 */
package org.velterix.galmelor.views;

import android.widget.AbsListView;

import org.velterix.galmelor.interfaces.OnAsyncLazyLoadScrollListener;

public class AsyncLoadOnScrollListener implements AbsListView.OnScrollListener {

	public AbsListView.OnScrollListener scrollListener;

	public OnAsyncLazyLoadScrollListener lazyLoadListener;

	public AsyncLoadOnScrollListener(AbsListView.OnScrollListener onScrollListener, OnAsyncLazyLoadScrollListener lazyLoadListener) {
		this.scrollListener = onScrollListener;
		this.lazyLoadListener = lazyLoadListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		lazyLoadListener.onScrollJobToDo(view, firstVisibleItem, visibleItemCount, totalItemCount);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		scrollListener.onScrollStateChanged(view, scrollState);
	}

}
