/*
 * Signals whether a pending reservation succeeded or failed, without further details.
 */
package org.velterix.galmelor.interfaces;

public interface OnPendingReservationListener {
    void onReservationSuccess();

    void onReservationFailed();
}
