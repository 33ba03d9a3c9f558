package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

/**
 * Result of a refund on a payment terminal.
 */
public interface OnTerminalRefund extends OnTerminalInfo {
    void onTerminalRefundSuccess(double amount, PaymentTerminalInfo terminalInfo, boolean canceled);

    void onTerminalRefundFailure(double amount, PaymentTerminalInfo terminalInfo, Exception e);

    void onTerminalNotSupported();

    /** The terminal wants the refund authorized (by a user's login) before it goes on. */
    void onTerminalRequestAuthorization(Device.TerminalProtocol terminalProtocol);

    void onAuthorizationSuccess();
}
