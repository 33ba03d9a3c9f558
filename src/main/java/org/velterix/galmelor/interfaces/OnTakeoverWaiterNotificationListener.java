/*
 * Success and error callbacks for a waiter takeover notification.
 */
package org.velterix.galmelor.interfaces;

public interface OnTakeoverWaiterNotificationListener {
    void takeoverWaiterNotificationSuccess();

    void takeoverWaiterNotificationError();
}
