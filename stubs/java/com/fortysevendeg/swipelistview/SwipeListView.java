// Stand-in for the SwipeListView widget library (47deg fork, not served by a registry): a real
// list that hands row taps to its listener as front-view clicks; swiping rows open is not
// rebuilt, so no row is ever open. Only the members the app calls.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeListView extends ListView {
    private SwipeListViewListener swipeListViewListener;
    private float offsetLeft;
    private float offsetRight;
    private final SwipeListViewTouchListener touchListener = new SwipeListViewTouchListener();

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener((parent, view, position, id) -> {
            if (swipeListViewListener != null) {
                swipeListViewListener.onClickFrontView(position);
            }
        });
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        this.swipeListViewListener = listener;
    }

    /** No row is ever open here, so there is nothing to close. */
    public void closeOpenedItems() {
    }

    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setOffsetRight(float offsetRight) {
        this.offsetRight = offsetRight;
    }

    public SwipeListViewTouchListener getTouchListener() {
        return touchListener;
    }
}
