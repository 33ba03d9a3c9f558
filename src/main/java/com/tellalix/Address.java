package com.tellalix;

import java.util.List;

/**
 * A postal address of the card holder, delivery or invoice.
 */
public class Address {
    private List<String> recipient;
    private List<String> lines;
    private String city;
    private String state;
    private String zipCode;
    private String country;

    public List<String> getRecipient() {
        return recipient;
    }

    public List<String> getLines() {
        return lines;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCountry() {
        return country;
    }

    public boolean isEmpty() {
        return recipient == null && (lines == null || lines.isEmpty()) && city == null && state == null
            && zipCode == null && country == null;
    }
}
