package org.velterix.galmelor.adapters.tables;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * ScrollView class with the limit at the size of internal View.
 * 
 * @see HorizontalScrollView
 */
public class HorizontalLockableScrollView extends HorizontalScrollView {

	/**
	 * Limited view object.
	 */
	public View childView;
	/**
	 * Flag indication that user can scroll this view.
	 */
	public boolean scrollingEnabled = true;

	/**
	 * Creates an instance of HorizontalLockableScrollView class.
	 * 
	 * @param context application context
	 * @param attrs xml attributes set that will be assigned to this view
	 * @param defStyle style definition
	 * @see HorizontalScrollView#HorizontalScrollView(Context, AttributeSet, int)
	 */
	public HorizontalLockableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Creates an instance of HorizontalLockableScrollView class.
	 * 
	 * @param context application context
	 * @param attrs xml attributes set that will be assigned to this view
	 * @see HorizontalScrollView#HorizontalScrollView(Context, AttributeSet)
	 */
	public HorizontalLockableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Creates an instance of HorizontalLockableScrollView class.
	 * 
	 * @param context application context
	 * @see HorizontalScrollView#HorizontalScrollView(Context)
	 */
	public HorizontalLockableScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When scrolling is disabled the gesture is never stolen from children, so taps and drags
		// reach the table views inside.
		return scrollingEnabled && super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is gated; later events of a gesture already begun still reach the
		// scroller so it can finish cleanly.
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
		    return super.onTouchEvent(event);
		}
		return scrollingEnabled && super.onTouchEvent(event);
	}

    @Override
    public int computeHorizontalScrollRange() {
        // Scroll range follows the scaled child width, e.g. a 1000 px child at scale 0.5 gives a
        // range of 500. Throws if setChildView was never called.
        return (int)(childView.getWidth()*childView.getScaleX());
    }

    @Override
    public int computeVerticalScrollRange() {
        // Same rule vertically: scaled child height, and childView must be set before layout asks
        // for it.
        return (int)(childView.getHeight()*childView.getScaleY());
    }
    
    /**
     * Assigns internal view object.
     * 
     * @param childView view that should be scrolled
     */
    public void setChildView(View childView) {
        this.childView = childView;
    }
	
    /**
     * Checks if this View can be scrolled.
     * 
     * @return true if View can be scrolled, false otherwise
     */
    public boolean isScrollable() {
    	return scrollingEnabled;
    }

    /**
     * Assigns flag indication that this View can intercept or retain user's touch events.
     * 
     * @param scrollingEnabled true if can this view retain, false otherwise
     */
    public void setScrollingEnabled(boolean scrollingEnabled) {
    	this.scrollingEnabled = scrollingEnabled;
    }
    
}
