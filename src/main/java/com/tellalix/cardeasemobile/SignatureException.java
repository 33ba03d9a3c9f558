/*
 * Carries a SignatureErrorCode, as thrown by Signature for blank, too small or unsupported input;
 * no message is set, so the code is the only detail.
 */
package com.tellalix.cardeasemobile;

import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.SignatureErrorCode;

public final class SignatureException extends Exception
{
	private static final long	serialVersionUID	= -5780470086853569690L;
	
	public final SignatureErrorCode errorCode;

	public SignatureException(SignatureErrorCode errorCode)
	{
		this.errorCode = errorCode; 
	}
	
	/**
	 * @return 	Signature specific error code generated from this exception.
	 */
	public SignatureErrorCode getSignatureErrorCode()
	{
		return errorCode;
	}
}
