/*
 * Unchecked exception offering the standard RuntimeException constructors, so callers need not
 * declare it. The five-argument form lets the thrower turn off suppression or a writable stack
 * trace.
 */
package pl.dortanex.mpos.mobile.payment.api;

public class EmergencyException extends RuntimeException {

	public EmergencyException() {
	}

	public EmergencyException(String message) {
		super(message);
	}

	public EmergencyException(String message, Throwable cause) {
		super(message, cause);
	}

	public EmergencyException(Throwable cause) {
		super(cause);
	}

	public EmergencyException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
