/*
 * Reports the refund Note added, together with its Order.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;

public interface OnRefundOrderItemNoteListener {
    void onRefundNoteAdded(Order order, Note note);
}
