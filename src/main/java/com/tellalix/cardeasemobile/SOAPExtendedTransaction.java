package com.tellalix.cardeasemobile;

import java.util.Map;

/** One transaction with all its details. */
public class SOAPExtendedTransaction extends SoapRecord {

    private static final long serialVersionUID = 1L;

    public SOAPExtendedTransaction(Map<String, String> fields) {
        super(fields);
    }
}
