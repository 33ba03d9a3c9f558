/*
 * Receives the parametrization response obtained while a device connection is being set up.
 */
package pl.dortanex.mpos.mobile.payment.api;

import pl.dortanex.mpos.tms.api.POSParametrizationResponse;

public interface ConnectingProcessListener {

	void onParametrizationReceived(POSParametrizationResponse posParametrizationResponse);
}
