package com.galmelor.poslib.interfaces;

/**
 * A screen told that the logged-in user changed.
 */
public interface OnUserChangeListener {
    void onUserChange();
}
