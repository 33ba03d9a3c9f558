/*
 * Send side of the host link for payment requests. Every send method returns void, so no response
 * comes back from the call itself. HostCommunicationListener has a callback for each response
 * type, plus errorReceived, and a listener of that type is registered here.
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

import pl.dortanex.mpos.tms.api.POSAuthorizationRequest;
import pl.dortanex.mpos.tms.api.POSCancellationRequest;
import pl.dortanex.mpos.tms.api.POSConfirmationRequest;
import pl.dortanex.mpos.tms.api.POSDCCOfferRequest;
import pl.dortanex.mpos.tms.api.POSTransactionRequest;
import pl.dortanex.mpos.tms.api.TransactionType;

public interface HostCommunication {

    void sendTransactionRequest(TransactionType transactionType, POSTransactionRequest request);

    void sendAuthorizationRequest(TransactionType transactionType, POSAuthorizationRequest request);

    void sendConfirmationRequest(POSConfirmationRequest request);

    void sendCancellationRequest(POSCancellationRequest request);

    void sendDccOfferRequest(POSDCCOfferRequest request);

    /**
     * Replaces the listener for later responses; getListener returns the one now set.
     */
    void setListener(HostCommunicationListener listener);

    HostCommunicationListener getListener();

}
