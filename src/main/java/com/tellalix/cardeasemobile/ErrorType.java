/*
 * Maps provider error code strings to constants and says which errors are worth retrying.
 */
package com.tellalix.cardeasemobile;

enum ErrorType
{
    None(""),
    ConfigError("config_error"),
    HostConnectionError("host_connection_error"),
    HostConnectionTimeout("host_connection_timeout"),
    HostRequestRejected("host_request_rejected"),
    HostResponseTimeout("host_response_timeout"),
    HostResponseInvalid("host_response_invalid");

    public String code;

    ErrorType(String code)
    {
        this.code = code;
    }

    /**
     * Only the two connection errors, the response timeout and a rejected request are retryable; a
     * null argument throws NullPointerException at the switch.
     */
    public static boolean isRetryable(ErrorType errorType)
    {
        switch (errorType)
        {
            case HostConnectionError:
            case HostConnectionTimeout:
            case HostResponseTimeout:
            case HostRequestRejected:
                return true;
        }

        return false;
    }

    public String getCode()
    {
        return code;
    }

    public static ErrorType fromCode(String code)
    {
        // A null or unknown code matches no constant and yields None.
        for (ErrorType errorType : ErrorType.values())
        {
            if (errorType.getCode().equals(code))
                return errorType;
        }

        return ErrorType.None;
    }
}
