// Stand-in for the swipe-to-dismiss list helper (Android sample code, in the app's fork that asks
// the app before removing; not served by a registry): a row dragged sideways past a third of the
// list's width is removed when the app agrees, otherwise it slides back.
package com.example.android.swipedismiss;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.velterix.galmelor.interfaces.OnOrderItemRemoveListener;

public class SwipeDismissListViewTouchListener implements View.OnTouchListener {
    /** Told which rows were swiped away, positions in descending order. */
    public interface DismissCallbacks {
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    private final OnOrderItemRemoveListener removeListener;
    private View downView;
    private int downPosition = ListView.INVALID_POSITION;
    private float downX;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks,
                                             OnOrderItemRemoveListener removeListener) {
        this.listView = listView;
        this.callbacks = callbacks;
        this.removeListener = removeListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downView = childAt((int) event.getX(), (int) event.getY());
                downPosition = downView == null ? ListView.INVALID_POSITION : listView.getPositionForView(downView);
                downX = event.getRawX();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView != null) {
                    downView.setTranslationX(event.getRawX() - downX);
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downView == null) {
                    return false;
                }
                float deltaX = event.getRawX() - downX;
                boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
                    && Math.abs(deltaX) > listView.getWidth() / 3f
                    && downPosition != ListView.INVALID_POSITION
                    && removeListener.onAttemptingRemoveOrderItem(downPosition);
                downView.setTranslationX(0);
                if (dismiss) {
                    callbacks.onDismiss(listView, new int[]{downPosition});
                }
                downView = null;
                downPosition = ListView.INVALID_POSITION;
                return dismiss;
            default:
                return false;
        }
    }

    private View childAt(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }
}
