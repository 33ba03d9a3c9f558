/*
 * Implements the SwipeListViewListener callbacks with empty bodies, so a subclass can override
 * just the events it cares about and inherit no-ops for the others. Every shown event method does
 * nothing, and onChangeSwipeMode returns a fixed value.
 */
package org.velterix.galmelor.utils;

import com.fortysevendeg.swipelistview.SwipeListViewListener;

public class BistroSwipeListViewListener implements SwipeListViewListener {
    @Override
    public void onOpened(int position, boolean toRight) {

    }

    @Override
    public void onClosed(int position, boolean fromRight) {

    }

    @Override
    public void onListChanged() {

    }

    @Override
    public void onMove(int position, float x) {

    }

    @Override
    public void onStartOpen(int position, int action, boolean right) {

    }

    @Override
    public void onStartClose(int position, boolean right) {

    }

    @Override
    public void onClickFrontView(int position) {

    }

    @Override
    public void onClickBackView(int position) {

    }

    @Override
    public void onDismiss(int[] reverseSortedPositions) {

    }

    @Override
    public int onChangeSwipeMode(int position) {
        // Returns -1 for every position, whatever the row. A subclass that needs a per-row swipe
        // mode must override this.
        return -1;
    }

    @Override
    public void onChoiceChanged(int position, boolean selected) {

    }

    @Override
    public void onChoiceStarted() {

    }

    @Override
    public void onChoiceEnded() {

    }

    @Override
    public void onFirstListItem() {

    }

    @Override
    public void onLastListItem() {

    }

}
