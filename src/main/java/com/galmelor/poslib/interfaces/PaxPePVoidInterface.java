package com.galmelor.poslib.interfaces;

import java.math.BigDecimal;

/**
 * Results of voids on the PeP terminal.
 */
public interface PaxPePVoidInterface {
    void onPaxPepVoid(BigDecimal amount);

    void onPaxPepVoidFailure(BigDecimal amount);
}
