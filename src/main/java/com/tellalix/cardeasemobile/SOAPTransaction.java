package com.tellalix.cardeasemobile;

import java.util.Map;

/** A transaction in the history. */
public class SOAPTransaction extends SoapRecord {

    private static final long serialVersionUID = 1L;

    public SOAPTransaction(Map<String, String> fields) {
        super(fields);
    }
}
