/*
 * Turns horizontal flings into navigation between the order-composing screen and the settings
 * screen. onTouch passes each event to the view, takes the view's width, then feeds the event to a
 * gesture detector that calls back into this object's gesture methods. A right-to-left fling
 * starting in the right half of a ComposeOrderActivity opens settings. A left-to-right fling in a
 * SettingsActivity steps back a fragment, or hides the settings bar, unless a sync is running.
 */
package org.velterix.galmelor.gestures;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.galmelor.poslib.db.Constants;

import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.fragments.settings.other.SettingsBlankFragment;

public class SettingsGestureListener implements android.view.GestureDetector.OnGestureListener,
		View.OnTouchListener, Constants {

	public GestureDetector gestureDetector;
	public Activity activity;
	public int screenWidth;
	
	public SettingsGestureListener(Activity activity) {
		this.activity = activity;
		
		gestureDetector = new GestureDetector(activity,
				this);
		
		Point size = new Point();
		
		// screenWidth starts as the display width, but onTouch replaces it with the touched view's
		// width before the detector runs, so onFling's half-width check uses the view width.
		WindowManager windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getSize(size);
		
		screenWidth = size.x;
	}

	/**
	 * Returning true on down keeps the detector tracking the gesture so that it can later report a
	 * fling.
	 */
	public boolean onDown(MotionEvent e) {
		return true;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// Example on an 800-wide view: a fling from x=600 to x=500 at 300 px/s opens settings,
		// since it moves 100 > 50, is faster than 250, and starts at 600 > 400; starting at x=350
		// fails the last check.
		if (activity instanceof ComposeOrderActivity
				&& e1.getX() > e2.getX()
				&& Math.abs(e2.getX() - e1.getX()) > 50.0F
				&& Math.abs(velocityX) > 250.0F
				&& e1.getX() > screenWidth * 0.5) {
			
			Intent intent = new Intent(activity, SettingsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			((ComposeOrderActivity) activity).prepareCurrentOrderToPass(intent);
			
			activity.startActivity(intent);
			
			return true;
		}
		
		if (activity instanceof SettingsActivity
				&& e1.getX() < e2.getX()
				&& Math.abs(e2.getX() - e1.getX()) > 50.0F
				&& Math.abs(velocityX) > 250.0F
				&& !getSettingsActivity().isSyncing()) {
			
			// The blank fragment being the previous one means there is nothing to go back to, so
			// the bar is hidden instead.
			if (getSettingsActivity().getPreviousFragmentTag().equals(SettingsBlankFragment.class.getSimpleName())) {
				getSettingsActivity().hideSettingsBar();
			} else {
				getSettingsActivity().returnToPreviousFragment();
			}
			
			return true;
		}

		return false;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		view.onTouchEvent(motionEvent);

		screenWidth = view.getWidth();
		
		gestureDetector.onTouchEvent(motionEvent);

		// On the blank settings fragment any touch hides the settings bar and reports the event as
		// not handled.
		if (activity instanceof SettingsActivity
				&& getSettingsActivity().getCurrentSettingsFragment() instanceof SettingsBlankFragment) {

			getSettingsActivity().hideSettingsBar();

			return false;
		}

		return true;
	}

	public final SettingsActivity getSettingsActivity() {
		return (SettingsActivity) activity;
	}
}
