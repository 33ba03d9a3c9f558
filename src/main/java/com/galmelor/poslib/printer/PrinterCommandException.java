/*
 * Unchecked printer command error carrying an integer code; the message-only constructor sets the
 * code to -1.
 */
package com.galmelor.poslib.printer;

public class PrinterCommandException extends RuntimeException {
	
	public int errorCode;

	public PrinterCommandException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public PrinterCommandException(String message) {
		this(message, -1);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
