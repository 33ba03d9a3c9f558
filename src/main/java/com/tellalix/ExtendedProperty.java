package com.tellalix;

/**
 * A named value a request or response carries beyond its fixed fields.
 */
public class ExtendedProperty {
    private final String name;
    private final String value;

    public ExtendedProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
