// Stand-in for the Luseen bottom navigation widget (not served by a registry): a row of tabs, one
// per page of a ViewPager2 (its icon), kept in step with the pager; the selected tab gets its
// colour and the active text size. Only the members the app calls.
package com.luseen.luseenbottomnavigation.BottomNavigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

public class BottomNavigationView extends LinearLayout {
    private ViewPager2 viewPager;
    private int[] colors;
    private float textActiveSize;
    private int currentItem;

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTextActiveSize(float size) {
        this.textActiveSize = size;
    }

    public void setUpWithViewPager(ViewPager2 pager, int[] colors, int[] icons) {
        this.viewPager = pager;
        this.colors = colors;
        removeAllViews();
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            if (icons != null && i < icons.length) {
                tab.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
            }
            final int position = i;
            tab.setOnClickListener(v -> selectTab(position));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                markSelected(position);
            }
        });
        markSelected(pager.getCurrentItem());
    }

    public void selectTab(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
        markSelected(position);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private void markSelected(int position) {
        currentItem = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setBackgroundColor(selected && colors != null && i < colors.length ? colors[i] : Color.TRANSPARENT);
            if (selected && textActiveSize > 0) {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textActiveSize);
            }
        }
    }
}
