package com.galmelor.poslib.interfaces;

/**
 * Results of the PeP terminal's settlement.
 */
public interface PaxPePSettlementInterface {
    void onPaxPepSettlement();

    void onPaxPepSettlementFailure();
}
