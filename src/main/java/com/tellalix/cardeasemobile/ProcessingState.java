/*
 * Provides a fixed set of outcome markers. Each static instance is a distinct object with no
 * state, so a status is told apart only by reference comparison, such as getStatus() == approved.
 */
package com.tellalix.cardeasemobile;

import java.io.Serializable;

class ProcessingState implements Serializable {
	private static final long						serialVersionUID	= 5075277208261324531L;

	public static final ProcessingState		serverUnavailable	= new ProcessingState();
	public static final ProcessingState		voided				= new ProcessingState();
	public static final ProcessingState		approved			= new ProcessingState();
	public static final ProcessingState		declined			= new ProcessingState();
	public static final ProcessingState		rejected			= new ProcessingState();
	public static final ProcessingState		partiallyApproved	= new ProcessingState();

	public ProcessingState() {
	}
}
