/*
 * Unchecked exception pairing a POSResponseCode with the standard message and cause. Every
 * constructor passes its other arguments to RuntimeException and stores the code.
 */
package pl.dortanex.mpos.model;

import pl.dortanex.mpos.tms.api.POSResponseCode;

public class UserLoginError extends RuntimeException {

    private POSResponseCode errorCode;

    public POSResponseCode getErrorCode() {
        return errorCode;
    }

    public UserLoginError(POSResponseCode errorCode) {
        this.errorCode = errorCode;
    }

    public UserLoginError(String message, POSResponseCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public UserLoginError(String message, Throwable cause, POSResponseCode errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * The message is derived from the cause: its toString, or null when the cause is null.
     */
    public UserLoginError(Throwable cause, POSResponseCode errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    /**
     * Suppression and stack-trace writability are passed straight to RuntimeException.
     */
    public UserLoginError(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace, POSResponseCode errorCode) {
        super(message, cause, enableSuppression, writableStackTrace);
        this.errorCode = errorCode;
    }
}
