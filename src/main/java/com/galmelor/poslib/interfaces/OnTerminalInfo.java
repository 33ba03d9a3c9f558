package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.device.terminal.factories.frob.FrobPrintLine;

import java.util.List;

/**
 * Follows a payment terminal while it works: its messages, whether it is processing, and the
 * lines it asks the till to print.
 */
public interface OnTerminalInfo {
    void onTerminalInfo(String message);

    void onTerminalProcessingPayment(boolean processing);

    void onPrint(List<FrobPrintLine> lines);
}
