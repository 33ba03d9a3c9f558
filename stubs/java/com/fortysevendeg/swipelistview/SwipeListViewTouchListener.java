// Stand-in for the SwipeListView widget library (47deg fork, not served by a registry): the list's
// touch handling. Rows are never swiped open here, so scrolling has no open row to close or
// swipe to pause. Only the members the app calls.
package com.fortysevendeg.swipelistview;

import android.widget.AbsListView;

public class SwipeListViewTouchListener {

    /** The scroll listener the list wraps; with no swiping it has nothing to do on scroll. */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }
}
