package com.galmelor.poslib.printer;

/**
 * Thrown by a command factory (or a payment terminal) for an operation its protocol has no
 * command for. Unchecked, like PrinterCommandException.
 */
public class CommandNotSupportedException extends RuntimeException {

	public CommandNotSupportedException() {
		super();
	}

	public CommandNotSupportedException(String message) {
		super(message);
	}
}
