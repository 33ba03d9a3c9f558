package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;

/**
 * A screen of the app as the beans see it.
 */
public interface BistroActivityInterface extends OnGetAppListener {
    void showToast(int resId, int duration);

    void showToast(String text, int duration);

    Order getCurrentOrder();

    /**
     * What tells the kitchen about the order (its withdrawn lines too, when asked).
     */
    Runnable getNotifyKitchenRunnable(Order order, boolean withdrawn);
}
