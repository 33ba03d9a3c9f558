/*
 * Receives the order item for a click or a long click in order details.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.OrderItem;

public interface OrderDetailsEventClickInterface {
    void setOnItemClickListener(OrderItem orderItem);

    void setOnItemLongClickListener(OrderItem orderItem);
}
