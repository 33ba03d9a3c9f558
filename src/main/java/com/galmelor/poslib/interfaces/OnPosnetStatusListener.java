package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.enums.PrinterStatusCheck;

/**
 * A Posnet status command; which check it is (first, second, third) travels with an app
 * transaction (AppConnectionUtils).
 */
public interface OnPosnetStatusListener {

	PrinterStatusCheck getCheck();

	void setCheck(PrinterStatusCheck check);
}
