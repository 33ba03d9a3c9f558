package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.db.beans.Order;

/**
 * Told when an open order is picked from a list, with why (a position or reason code).
 */
public interface OnBaseOpenOrderViewListener {
    void onOrderClicked(Order order, int reason);
}
