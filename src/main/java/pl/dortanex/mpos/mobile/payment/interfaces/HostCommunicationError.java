/*
 * Checked exception for a failed host exchange, wrapping the underlying cause with or without an
 * extra message. HostCommunicationListener.errorReceived receives it.
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

public class HostCommunicationError extends Exception {

    public HostCommunicationError(String message, Exception cause) {
        super(message, cause);
    }

    public HostCommunicationError(Exception cause) {
        super(cause);
    }

}
