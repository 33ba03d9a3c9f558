package com.tellalix;

/**
 * The header fields of a request that the transport sends beside it.
 */
public class RequestInfo {
    public String terminalId;
    public String transactionGuid;
    public String cardEaseReference;
    public RequestType requestType;
}
