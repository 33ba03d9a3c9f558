/*
 * Callback with separate success and failure outcomes for a call-waiter request.
 */
package org.velterix.galmelor.interfaces.emenu;

public interface OnCallWaiterListener {

    void onCallWaiterSuccess();
    void onCallWaiterFailure();
}
