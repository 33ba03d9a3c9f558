/*
 * Delivers the order whose progress status the task sent.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Order;

public interface OnSendProgressStatusTaskListener {
    void onSendProgressStatusTask(Order sendStatusOrder);
}
