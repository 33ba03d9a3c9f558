// Stand-in for the PinnedHeaderExpListView widget (not served by a registry): an expandable list
// that draws the header view of the group at the top of the list over the rows, configured by
// the adapter for the first visible row. Only the members the app calls.
package com.kuterna.phelv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class PinnedHeaderExpListView extends ExpandableListView {
    private View headerView;
    private boolean headerVisible;

    public PinnedHeaderExpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        requestLayout();
    }

    /** Shows the header of the group that holds the given flat list position. */
    public void configureHeaderView(int position) {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        int group = getPackedPositionGroup(getExpandableListPosition(position));
        headerVisible = headerView != null && group >= 0 && adapter instanceof PinnedHeaderExpListAdapter;
        if (headerVisible) {
            ((PinnedHeaderExpListAdapter) adapter).configurePinnedHeader(headerView, group, 255);
            headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerView.layout(0, 0, getWidth(), headerView.getMeasuredHeight());
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }
}
