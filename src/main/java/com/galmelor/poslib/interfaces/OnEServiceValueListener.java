package com.galmelor.poslib.interfaces;

/**
 * A value entered for the terminal.
 */
public interface OnEServiceValueListener {
    void onValueSelected(String choice, String action);
}
