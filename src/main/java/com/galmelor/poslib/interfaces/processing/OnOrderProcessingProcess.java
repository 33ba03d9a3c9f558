package com.galmelor.poslib.interfaces.processing;

import com.galmelor.poslib.utils.processing.beans.OrderProcessingOrder;

import java.util.List;

/**
 * Interface for order processing event.
 *
 */
public interface OnOrderProcessingProcess {
    
	/**
	 * Order processing success.
	 * @param order order bean.
	 * @param printerIds list of printer ids.
	 */
	void onOrderProcessingProcessSuccess(OrderProcessingOrder order, List<String> printerIds);

    /**
	 * Order processing failed.
	 * @param message message for failed processing.
	 */
    void onOrderProcessingProcessFailed(String message);
}
