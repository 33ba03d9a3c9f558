package org.velterix.galmelor.adapters.tables;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView class with the limit at the size of internal View.
 * 
 * @see ScrollView
 */
public class LockableScrollView extends ScrollView {

	/**
	 * Limited view object.
	 */
	public View childView;
	/**
	 * Flag indication that user can scroll this view.
	 */
	public boolean scrollingEnabled = true;

	/**
	 * Creates an instance of LockableScrollView class.
	 * 
	 * @param context application context
	 * @param attrs xml attributes set that will be assigned to this view
	 * @param defStyle style definition
	 * @see ScrollView#ScrollView(Context, AttributeSet, int)
	 */
	public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Creates an instance of LockableScrollView class.
	 * 
	 * @param context application context
	 * @param attrs xml attributes set that will be assigned to this view
	 * @see ScrollView#ScrollView(Context, AttributeSet)
	 */
	public LockableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Creates an instance of LockableScrollView class.
	 * 
	 * @param context application context
	 * @see ScrollView#ScrollView(Context)
	 */
	public LockableScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false while disabled leaves every touch to the children instead of starting a
		// scroll.
		return scrollingEnabled && super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Moves and ups pass through unchanged; only the gesture start is refused when scrolling
		// is off.
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
		    return super.onTouchEvent(event);
		}
		return scrollingEnabled && super.onTouchEvent(event);
	}

    @Override
    public int computeHorizontalScrollRange() {
        // Range equals the child's width times its scale; childView must be assigned first or this
        // throws.
        return (int)(childView.getWidth()*childView.getScaleX());
    }

    @Override
    public int computeVerticalScrollRange() {
        // Range equals the child's height times its scale, so a zoomed-out page scrolls only as
        // far as it is drawn.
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
