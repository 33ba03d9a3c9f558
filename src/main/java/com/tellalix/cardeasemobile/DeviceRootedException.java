package com.tellalix.cardeasemobile;

/**
 * The device is rooted, so card data may not be handled on it.
 */
public class DeviceRootedException extends Exception {
    public DeviceRootedException() {
        super();
    }
}
