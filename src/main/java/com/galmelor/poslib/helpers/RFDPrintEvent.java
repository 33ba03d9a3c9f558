/*
 * Immutable event object carrying a single response status, set once at construction.
 */
package com.galmelor.poslib.helpers;

import com.galmelor.poslib.enums.ResponseStatus;

public class RFDPrintEvent {
	public final ResponseStatus status;

    public RFDPrintEvent(ResponseStatus status) {
		this.status = status;
    }
	
}
