/*
 * Reports either the order pulled by its number or that pulling failed.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Order;

public interface OnOrderGetByNumberListener {
    void orderPulled(Order order);

    void orderPulledFailed();
}
