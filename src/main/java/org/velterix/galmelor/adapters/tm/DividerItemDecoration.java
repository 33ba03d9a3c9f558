/*
 * Draws a horizontal divider under each visible RecyclerView child, reaching from the parent's
 * left padding to its right padding. The drawable comes from the theme's listDivider attribute or
 * from a given resource.
 */
package org.velterix.galmelor.adapters.tm;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider shown between items on the recycler view list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    public Drawable divider;

    public DividerItemDecoration(Context context) {
        final TypedArray styleAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styleAttributes.getDrawable(0);
        // The TypedArray is recycled once the drawable has been read, since it is not needed after
        // that.
        styleAttributes.recycle();
    }

    public DividerItemDecoration(Context context, int resId) {
        divider = ContextCompat.getDrawable(context, resId);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        // The right edge is the parent width minus right padding, so dividers stay inside the
        // padded content area.
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each divider starts below the child's bottom margin. For example, a bottom of 120,
            // margin 4 and intrinsic height 2 give bounds from 124 to 126.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
