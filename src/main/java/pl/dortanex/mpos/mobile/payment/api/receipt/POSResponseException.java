/*
 * Unchecked exception that pairs the usual message and cause with the response code returned by
 * the host, so handlers can branch on the code without parsing text.
 */
package pl.dortanex.mpos.mobile.payment.api.receipt;

import pl.dortanex.mpos.tms.api.POSResponseCode;

public class POSResponseException extends RuntimeException {
    private POSResponseCode errorCode;

    public POSResponseCode getErrorCode() {
        return errorCode;
    }

    /**
     * Leaves the message and cause null; only the code is recorded.
     */
    public POSResponseException(POSResponseCode errorCode) {
        this.errorCode = errorCode;
    }

    public POSResponseException(String message, POSResponseCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public POSResponseException(String message, Throwable cause, POSResponseCode errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public POSResponseException(Throwable cause, POSResponseCode errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public POSResponseException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace, POSResponseCode errorCode) {
        super(message, cause, enableSuppression, writableStackTrace);
        this.errorCode = errorCode;
    }
}
