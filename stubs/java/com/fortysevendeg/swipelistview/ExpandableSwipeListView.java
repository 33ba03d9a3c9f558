// Stand-in for the SwipeListView widget library (47deg fork, not served by a registry): a real
// list that hands row taps to its listener as front-view clicks; swiping rows open is not
// rebuilt, so no row is ever open. Only the members the app calls.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class ExpandableSwipeListView extends ExpandableListView {
    private SwipeListViewListener swipeListViewListener;
    private int swipeMode;
    private boolean swipeOpenOnLongPress;
    private float offsetLeft;

    public ExpandableSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnChildClickListener((parent, view, groupPosition, childPosition, id) -> {
            if (swipeListViewListener == null) {
                return false;
            }
            swipeListViewListener.onClickFrontView(
                getFlatListPosition(getPackedPositionForChild(groupPosition, childPosition)));
            return true;
        });
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        this.swipeListViewListener = listener;
    }

    /** No row is ever open here, so there is nothing to close. */
    public void closeOpenedItems() {
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
        this.swipeOpenOnLongPress = swipeOpenOnLongPress;
    }

    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }
}
