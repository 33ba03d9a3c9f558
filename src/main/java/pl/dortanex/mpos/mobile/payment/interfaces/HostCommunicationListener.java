/*
 * Receives the outcome of each HostCommunication send: one callback per response type, plus
 * errorReceived for failures. reversalResponseReceived takes a cancellation response, the reply
 * type that matches sendCancellationRequest. errorReceived also gets the request that failed, so
 * the listener can tell which exchange it concerns.
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

import pl.dortanex.mpos.tms.api.POSAuthorizationResponse;
import pl.dortanex.mpos.tms.api.POSCancellationResponse;
import pl.dortanex.mpos.tms.api.POSConfirmationResponse;
import pl.dortanex.mpos.tms.api.POSDCCOfferResponse;
import pl.dortanex.mpos.tms.api.POSRequest;
import pl.dortanex.mpos.tms.api.POSTransactionResponse;

public interface HostCommunicationListener {

    void transactionResponseReceived(POSTransactionResponse response);

    void reversalResponseReceived(POSCancellationResponse response);

    void authorizationResponseReceived(POSAuthorizationResponse response);

    void confirmationResponseReceived(POSConfirmationResponse response);

    void dccResponseReceived(POSDCCOfferResponse response);

    void errorReceived(POSRequest request, HostCommunicationError error);

}
