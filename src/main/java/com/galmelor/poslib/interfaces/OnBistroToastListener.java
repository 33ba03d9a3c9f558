package com.galmelor.poslib.interfaces;

/**
 * A screen part that shows toasts, from a text or from a string resource with its format arguments.
 */
public interface OnBistroToastListener {
    void showToast(String text, int duration);

    void showToast(int resId, int duration, Object... formatArgs);
}
