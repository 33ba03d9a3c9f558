/*
 * Unchecked exception that carries a POSResponseCode alongside the usual message and cause. Each
 * of the five constructors mirrors a RuntimeException constructor and stores the code, which
 * callers read through getErrorCode.
 */
package pl.dortanex.mpos.model;

import pl.dortanex.mpos.tms.api.POSResponseCode;

public class TransactionHistoryError extends RuntimeException {

    /**
     * Has no setter, so it keeps the value given at construction, which may be null.
     */
    private POSResponseCode errorCode;

    public POSResponseCode getErrorCode() {
        return errorCode;
    }

    /**
     * No message or cause is set, so getMessage returns null.
     */
    public TransactionHistoryError(POSResponseCode errorCode) {
        this.errorCode = errorCode;
    }

    public TransactionHistoryError(String message, POSResponseCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public TransactionHistoryError(String message, Throwable cause, POSResponseCode errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public TransactionHistoryError(Throwable cause, POSResponseCode errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public TransactionHistoryError(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace, POSResponseCode errorCode) {
        super(message, cause, enableSuppression, writableStackTrace);
        this.errorCode = errorCode;
    }
}
