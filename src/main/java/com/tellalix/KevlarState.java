package com.tellalix;

/**
 * How far a request has gone in the exchange with the gateway (token, request, response,
 * notification), which decides the recovery after a communication failure.
 */
public enum KevlarState {
    None,
    TokenRequestSent,
    TokenRequestComplete,
    TransactionRequestSent,
    TranasctionResponseReceived,
    ResponseNotificationSent,
    ResponseNotificationComplete
}
