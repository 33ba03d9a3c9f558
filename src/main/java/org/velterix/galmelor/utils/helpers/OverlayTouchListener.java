/*
 * Lets the user drag a floating overlay view by moving its WindowManager layout params by each
 * finger step. The down and last raw coordinates carry state between events. While the finger
 * stays within 20 px of the touch-down point, onTouch returns false, so the event is left for
 * other handlers.
 */
package org.velterix.galmelor.utils.helpers;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.velterix.galmelor.utils.PBDisplayUtils;

public class OverlayTouchListener implements View.OnTouchListener {

    public View overlayView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public int downRawX, downRawY;
    public int lastRawX, lastRawY;
    public boolean dragging = false;

    public OverlayTouchListener(WindowManager windowManager, View overlayView) {
        this.windowManager = windowManager;
        this.overlayView = overlayView;
        // The same params object is changed on each move and handed back to updateViewLayout.
        layoutParams = PBDisplayUtils.getOverlayButtonLayout();
    }

    @Override
    public boolean onTouch(View v, MotionEvent mEvent) {
        int eventRawX = (int)mEvent.getRawX();
        int eventRawY = (int)mEvent.getRawY();
        // The totals use the position stored by the previous event, so the threshold check lags
        // one event behind. Down at (100,100), move to (125,100): total is 0, no drag. Next move
        // to (130,100): total is 25, so dx = 5 is applied.
        int totalDeltaX = lastRawX - downRawX;
        int totalDeltaY = lastRawY - downRawY;
        switch (mEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = eventRawX;
                lastRawY = eventRawY;
                downRawX = lastRawX;
                downRawY = lastRawY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) mEvent.getRawX() - lastRawX;
                int dy = (int) mEvent.getRawY() - lastRawY;
                lastRawX = (int) mEvent.getRawX();
                lastRawY = (int) mEvent.getRawY();
                // small movements from the touch-down point are not treated as a drag
                if (Math.abs(totalDeltaX) < 20 && Math.abs(totalDeltaY) < 20) {
                    dragging = false;
                }  else if (mEvent.getPointerCount() == 1) {
                        layoutParams.x += dx;
                        layoutParams.y += dy;
                        dragging = true;
                        windowManager.updateViewLayout(overlayView, layoutParams);
                } else {
                    dragging = false;
                }
        }
        // Up and other actions leave dragging unchanged, so a release after a drag is still
        // consumed.
        return dragging;
    }
}
