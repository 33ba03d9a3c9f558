package com.galmelor.poslib.interfaces.processing;

import java.util.List;

/**
 * Interface for order to processing done event.
 *
 */
public interface OnOrderProcessingDone {
    
	/**
	 * Order to processing done success.
	 * @param orderIds list of order ids for processed orders.
	 */
    void onOrderProcessingDoneSuccess(List<String> orderIds);

    /**
	 * Order to processing done failed.
	 * @param message message for failed processing.
	 */
    void onOrderProcessingDoneFailed(String message);
}
