/*
 * Carries a TransactionErrorCode as its only detail; no message or cause is given to Exception, so
 * callers read the code from the field or the getter.
 */
package com.tellalix.cardeasemobile;

import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.TransactionErrorCode;

public class TransactionException extends Exception
{
	private static final long	serialVersionUID	= -6029113795640755434L;

	public final TransactionErrorCode errorCode;

	public TransactionException(TransactionErrorCode errorCode)
	{
		this.errorCode = errorCode;
	}

	/**
	 * @return 	Transaction specific error code generated from this exception.
	 */
	public TransactionErrorCode getTransactionErrorCode()
	{
		return errorCode;
	}
}
