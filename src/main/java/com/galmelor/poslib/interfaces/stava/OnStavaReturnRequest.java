package com.galmelor.poslib.interfaces.stava;

import com.galmelor.poslib.enums.StavaResponseCode;

/**
 * Interface for Stava response callbacks.
 *
 */
public interface OnStavaReturnRequest {
    
	/**
	 * Stava error response callback.
	 * @param message stava response message.
	 */
    void onStavaReturnError(String message);

    /**
	 * Stava return response code callback.
	 * @param responseCode stava response code.
	 */
    void onStavaReturnResponseCode(StavaResponseCode responseCode);
    
    /**
	 * Stava return callback.
	 */
    void onStavaReturned();
}
