/*
 * Two-way answer to an order removal prompt: approve or disapprove.
 */
package org.velterix.galmelor.interfaces;

public interface OnRemoveOrderConfirmation {
    void approve();
    void disapprove();
}
