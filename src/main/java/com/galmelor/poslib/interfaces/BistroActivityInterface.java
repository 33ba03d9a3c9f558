package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.POSlibApp;

/**
 * A screen of the app as the beans see it.
 */
public interface BistroActivityInterface extends OnGetAppListener {
    void showToast(int resId, int duration);

    void showToast(String text, int duration);
}
