package com.galmelor.poslib.interfaces.processing;

import com.galmelor.poslib.db.beans.Client;

/**
 * Interface for order processing get client event.
 *
 */
public interface OnOrderProcessingGetClient {
	
	/**
	 * Order processing get client success.
	 * @param client client bean.
	 */
    void onOrderProcessingGetClientSuccess(Client client);

    /**
	 * Order processing get client failed.
	 * @param message message for failed get client.
	 */
    void onOrderProcessingGetClientFailed(String message);
    
}
