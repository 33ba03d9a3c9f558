/*
 * Reports a chosen payment terminal with its payment method, in one overload together with a
 * value.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.PaymentMethod;

import java.math.BigDecimal;

public interface OnPaymentTerminalSelected {
    void onPaymentTerminalSelected(Device paymentTerminal, PaymentMethod paymentMethod);

    /**
     * The value is a BigDecimal, so its decimal scale stays exact.
     */
    void onPaymentTerminalSelected(Device paymentTerminal, BigDecimal value, PaymentMethod paymentMethod);
}
