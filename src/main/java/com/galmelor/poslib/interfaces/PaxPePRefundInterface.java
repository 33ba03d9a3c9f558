package com.galmelor.poslib.interfaces;

import java.math.BigDecimal;

/**
 * Results of refunds on the PeP terminal.
 */
public interface PaxPePRefundInterface {
    void onPaxPepRefund(BigDecimal amount);

    void onPaxPepRefundFailure(BigDecimal amount);
}
