package com.galmelor.poslib.interfaces.reports;

/**
 * Told whether open orders are left before a report is closed.
 */
public interface OnCheckOpenOrdersFinished {
    void onCheckOpenOrdersFinished(Boolean openOrdersFlag);
}
