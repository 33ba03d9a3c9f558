/*
 * Carries a StorageErrorCode as its only detail, readable from the public field or
 * getStorageErrorCode; no message is passed to Exception.
 */
package com.tellalix.cardeasemobile;

import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.StorageErrorCode;

public class StorageException extends Exception
{
	private static final long	serialVersionUID	= -5623711534098947563L;
	
	public final StorageErrorCode errorCode;
	
	public StorageException(StorageErrorCode errorCode)
	{
		this.errorCode = errorCode;
	}
	
	public StorageErrorCode getStorageErrorCode()
	{
		return errorCode;
	}
}
