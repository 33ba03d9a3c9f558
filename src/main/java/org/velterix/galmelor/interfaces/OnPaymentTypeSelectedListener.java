/*
 * Delivers the PaymentSettings for a selected payment type.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.utils.PaymentSettings;

public interface OnPaymentTypeSelectedListener {
    void onPaymentTypeSelected(PaymentSettings paymentSettings);
}
