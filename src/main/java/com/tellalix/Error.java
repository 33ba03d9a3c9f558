package com.tellalix;

/**
 * An error the gateway reports in a response: its code and description.
 */
public class Error {
    private final ErrorCode code;
    private final String description;

    public Error(ErrorCode code, String description) {
        this.code = code;
        this.description = description;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
