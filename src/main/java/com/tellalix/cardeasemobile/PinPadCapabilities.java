package com.tellalix.cardeasemobile;

/** What the connected PIN pad can do, as its configuration check reports it. */
enum PinPadCapabilities {
    INSTANCE;

    private volatile boolean contactlessSupported;

    public boolean isContactlessSupported() {
        return contactlessSupported;
    }

    public void setContactlessSupported(boolean contactlessSupported) {
        this.contactlessSupported = contactlessSupported;
    }
}
