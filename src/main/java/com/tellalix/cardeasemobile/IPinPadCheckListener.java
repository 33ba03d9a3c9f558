package com.tellalix.cardeasemobile;

/**
 * Result of a PIN pad check.
 */
public interface IPinPadCheckListener {
    void checkCompleted(boolean success, CardEaseMobileErrorCode.PortCommsConnectionErrorCode portCommsConnectionErrorCode);
}
