/*
 * Unchecked exception type with no state of its own; each of its five constructors passes its
 * arguments straight to the matching RuntimeException constructor, so callers need not declare it.
 */
package pl.dortanex.mpos.model;

public class UserNotLoggedInError extends RuntimeException
{
    public UserNotLoggedInError() {}

    public UserNotLoggedInError(String message) {
        super(message);
    }

    public UserNotLoggedInError(String message, Throwable cause) {
        super(message, cause);
    }

    public UserNotLoggedInError(Throwable cause) {
        super(cause);
    }

    public UserNotLoggedInError(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
