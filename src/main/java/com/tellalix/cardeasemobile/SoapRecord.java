package com.tellalix.cardeasemobile;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** One record of the transaction history service: its fields by element name. */
public class SoapRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, String> fields;

    public SoapRecord(Map<String, String> fields) {
        this.fields = new LinkedHashMap<String, String>(fields);
    }

    /** The field's text, or null. */
    public String get(String name) {
        return fields.get(name);
    }

    public Map<String, String> getFields() {
        return fields;
    }
}
