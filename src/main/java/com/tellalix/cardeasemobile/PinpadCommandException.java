/*
 * Checked exception carrying the PIN pad command error code for a failed device command; the code
 * is a public field and is also returned by its getter.
 */
package com.tellalix.cardeasemobile;

public class PinpadCommandException extends Exception
{
	private static final long serialVersionUID = 5239608270493275827L;
	
	public CardEaseMobileErrorCode.PinpadCommandErrorCode errorCode;
	
	public PinpadCommandException(CardEaseMobileErrorCode.PinpadCommandErrorCode errorCode)
	{
		this.errorCode = errorCode;
	}
	
	public CardEaseMobileErrorCode.PinpadCommandErrorCode getPinPadCommandErrorCode()
	{
		return errorCode;
	}
}
