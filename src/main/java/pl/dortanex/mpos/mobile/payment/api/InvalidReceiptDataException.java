package pl.dortanex.mpos.mobile.payment.api;

/**
 * This exception is thrown on receiving receipt data from payment card reader and receipt data is invalid.
 */
public class InvalidReceiptDataException extends RuntimeException {

	public InvalidReceiptDataException() {
	}

	public InvalidReceiptDataException(String message) {
		super(message);
	}

	public InvalidReceiptDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidReceiptDataException(Throwable cause) {
		super(cause);
	}

	public InvalidReceiptDataException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
