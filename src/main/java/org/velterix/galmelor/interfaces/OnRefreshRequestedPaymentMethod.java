/*
 * Parameterless callback requesting that payment methods be refreshed.
 */
package org.velterix.galmelor.interfaces;

public interface OnRefreshRequestedPaymentMethod {
    void onRefreshRequestPaymentMethod();
}
