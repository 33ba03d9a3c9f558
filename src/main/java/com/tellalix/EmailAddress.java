package com.tellalix;

/**
 * An e-mail address and its kind.
 */
public class EmailAddress {
    private String address;
    private EmailAddressType type;

    public String getAddress() {
        return address;
    }

    public EmailAddressType getType() {
        return type;
    }

}
