package com.tellalix;

/**
 * A phone number and its kind.
 */
public class PhoneNumber {
    private String number;
    private PhoneNumberType type;

    public String getNumber() {
        return number;
    }

    public PhoneNumberType getType() {
        return type;
    }

}
