/*
 * Checked exception for a failed parametrization. Only the POSResponseCode constructor sets the
 * code, and it leaves the message null. With the other constructors, getPosResponseCode returns
 * null.
 */
package pl.dortanex.mpos.mobile.payment.api;

import pl.dortanex.mpos.tms.api.POSResponseCode;

public class ParametrizationError extends Exception {

	private POSResponseCode posResponseCode;

	public POSResponseCode getPosResponseCode() {
		return posResponseCode;
	}

	public ParametrizationError(POSResponseCode posResponseCode) {
		this.posResponseCode = posResponseCode;
	}

	public ParametrizationError(String message) {
		super(message);
	}

	public ParametrizationError(String message, Throwable cause) {
		super(message, cause);
	}

	public ParametrizationError(Throwable cause) {
		super(cause);
	}
}
