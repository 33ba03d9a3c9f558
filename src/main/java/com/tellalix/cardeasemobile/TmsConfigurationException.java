/*
 * Checked exception carrying a TMS configuration error code, set once in the constructor and read
 * through getErrorCode; it has no message or cause.
 */
package com.tellalix.cardeasemobile;

class TmsConfigurationException extends Exception 
{
	private static final long serialVersionUID = -5922248736618111741L;
	public final CardEaseMobileErrorCode.TmsConfigurationErrorCode errorCode; 
	
	public TmsConfigurationException(CardEaseMobileErrorCode.TmsConfigurationErrorCode errorCode)
	{
		super();
		this.errorCode = errorCode;
	}

	public CardEaseMobileErrorCode.TmsConfigurationErrorCode getErrorCode() {
		return errorCode;
	}
}
