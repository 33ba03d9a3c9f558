package org.velterix.galmelor.gestures;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base for swipe handling: subclasses supply onTouch and override only the swipe directions they
 * care about; each swipe hook does nothing by default.
 */
public abstract class OnSwipeGestureListener implements View.OnTouchListener {
	protected final GestureDetector gestureDetector;

	public OnSwipeGestureListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	/**
	 * Decides the direction of a fling by its dominant axis and fires at most one swipe hook per
	 * fling.
	 */
	public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Thresholds are in pixels and pixels per second; a fling must pass both on its dominant
		 * axis.
		 */
		private static final int SWIPE_THRESHOLD = 50;
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown is required, or GestureDetector drops the rest of the
			// gesture and onFling never fires.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent eOne, MotionEvent eTwo, float velocityX, float velocityY) {
			try {
				float distanceY = eTwo.getY() - eOne.getY();
				float distanceX = eTwo.getX() - eOne.getX();
				// The larger displacement picks the axis, so a diagonal fling counts as one
				// direction only. A tie falls to the vertical branch.
				if (Math.abs(distanceX) > Math.abs(distanceY)) {
					// detect direction
					if (Math.abs(distanceX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
						// detected swipe right or left
						if (distanceX > 0) {
							// Screen Y grows downward, so a positive distance is right or bottom.
							onSwipeRight();
						} else {
							onSwipeLeft();
						}
					}
				} else if (Math.abs(distanceY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
					// detected swipe top or bottom
					if (distanceY > 0) {
						onSwipeBottom();
					} else {
						onSwipeTop();
					}
				}

				// the fling is never reported as consumed
				return false;
			} catch (Exception ex) {
				// Any exception thrown by a swipe hook is logged and swallowed here rather than
				// crashing touch dispatch.
				Log.e(OnSwipeGestureListener.class.getSimpleName(), ex.toString(), ex);
				return false;
			}
		}
	}

	public void onSwipeRight() {
		//nothing to do - do in subclasses
	}

	public void onSwipeLeft() {
		//nothing to do - do in subclasses
	}

	public void onSwipeTop() {
		//nothing to do - do in subclasses
	}

	public void onSwipeBottom() {
		//nothing to do - do in subclasses
	}
}
