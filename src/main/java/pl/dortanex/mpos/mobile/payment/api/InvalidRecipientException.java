package pl.dortanex.mpos.mobile.payment.api;

/**
 * This exception is thrown when REMOVE_APP_FROM_KCAP command was ordered on device and device got status of 0101,
 * means its not the device that mobile made transaction
 */
public class InvalidRecipientException extends RuntimeException {

	public InvalidRecipientException() {
	}

	public InvalidRecipientException(String message) {
		super(message);
	}

	public InvalidRecipientException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidRecipientException(Throwable cause) {
		super(cause);
	}

	public InvalidRecipientException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
