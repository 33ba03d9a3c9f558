package com.tellalix.cardeasemobile;

import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.BluetoothPairingErrorCode;

/**
 * Raised when an error occurs attempting to pair with a Bluetooth device.
 */
public class BluetoothPairingException extends Exception
{
	/**
	 * No message or cause is passed to Exception, so getMessage() returns null and the error code
	 * carries the detail.
	 */
	public BluetoothPairingException(BluetoothPairingErrorCode errorCode)
	{
		this.errorCode = errorCode;
	}
	
	/**
	 * @return The error code for the exception
	 */
	public BluetoothPairingErrorCode getBluetoothPairingErrorCode()
	{
		return errorCode;
	}

	public final BluetoothPairingErrorCode errorCode;
	private static final long serialVersionUID = -8169174767879068656L;
}
