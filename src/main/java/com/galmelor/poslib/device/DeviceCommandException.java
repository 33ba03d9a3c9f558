/*
 * Unchecked exception for failed device commands; errorCode is -1 when the message-only
 * constructor is used.
 */
package com.galmelor.poslib.device;

public class DeviceCommandException extends RuntimeException {

    public int errorCode;

    public DeviceCommandException(String message) {
        this(message, -1);
    }

    public DeviceCommandException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
