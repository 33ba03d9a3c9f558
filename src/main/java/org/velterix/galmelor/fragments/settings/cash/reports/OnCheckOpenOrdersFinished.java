/*
 * Callback that receives whether a cash report still has outstanding orders.
 */
package org.velterix.galmelor.fragments.settings.cash.reports;

public interface OnCheckOpenOrdersFinished {
    void onCheckOpenOrdersFinished(Boolean result);
    
}
