package com.tellalix.cardeasemobile;

import java.util.Map;

/** A line of the transaction statistics. */
public class SOAPTransactionStatistic extends SoapRecord {

    private static final long serialVersionUID = 1L;

    public SOAPTransactionStatistic(Map<String, String> fields) {
        super(fields);
    }
}
