/*
 * Checked exception carrying a property-format error code, held in a final field and returned
 * unchanged by its getter.
 */
package com.tellalix.cardeasemobile;

public class PropertyFormatException extends Exception
{
	private static final long serialVersionUID = 3716494355872274886L;

	public final CardEaseMobileErrorCode.PropertyFormatErrorCode errorCode;
	
	public PropertyFormatException(CardEaseMobileErrorCode.PropertyFormatErrorCode errorCode)
	{
		this.errorCode = errorCode;
	}
	
	public CardEaseMobileErrorCode.PropertyFormatErrorCode getPropertyFormatErrorCode()
	{
		return errorCode;
	}
}
