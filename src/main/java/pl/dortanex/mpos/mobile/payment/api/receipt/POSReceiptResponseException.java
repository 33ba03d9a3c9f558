/*
 * Signals a failed receipt request. Each constructor passes its arguments unchanged to
 * POSResponseException, which keeps the host response code for callers to read through
 * getErrorCode.
 */
package pl.dortanex.mpos.mobile.payment.api.receipt;

import pl.dortanex.mpos.tms.api.POSResponseCode;

public class POSReceiptResponseException extends POSResponseException {
    public POSReceiptResponseException(POSResponseCode errorCode) {
        super(errorCode);
    }

    public POSReceiptResponseException(String message, POSResponseCode errorCode) {
        super(message, errorCode);
    }

    public POSReceiptResponseException(String message, Throwable cause, POSResponseCode errorCode) {
        super(message, cause, errorCode);
    }

    public POSReceiptResponseException(Throwable cause, POSResponseCode errorCode) {
        super(cause, errorCode);
    }

    /**
     * The suppression and writable-stack-trace flags follow RuntimeException's four-argument
     * constructor.
     */
    public POSReceiptResponseException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace, POSResponseCode errorCode) {
        super(message, cause, enableSuppression, writableStackTrace, errorCode);
    }
}
