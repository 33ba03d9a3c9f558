package com.galmelor.poslib.interfaces.processing;

import org.json.JSONObject;

/**
 * Interface for order processing payment event.
 *
 */
public interface OnOrderProcessingPayment {
	
	/**
	 * Order processing payment success.
	 * @param json json with response data.
	 */
    void onOrderProcessingPaymentSuccess(JSONObject json);

    /**
	 * Order processing payment failed.
	 * @param message message for failed payment.
	 */
    void onOrderProcessingPaymentFailed(String message);
}
