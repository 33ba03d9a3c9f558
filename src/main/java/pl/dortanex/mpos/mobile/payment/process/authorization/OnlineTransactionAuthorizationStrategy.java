/*
 * Two-step strategy for online authorization. sendAuthorization sends the full transaction data,
 * and mapAuthorizationResponse stores the host's answer in the payment data. sendConfirmation then
 * confirms the transaction by its host and device identifiers. The confirmation's host transaction
 * id is read from the payment data, where mapAuthorizationResponse puts it, so the authorization
 * response must be mapped before sendConfirmation is called. mapTransactionResponse belongs to the
 * offline flow and throws IllegalStateException.
 */
package pl.dortanex.mpos.mobile.payment.process.authorization;

import com.google.common.base.Preconditions;

import pl.dortanex.mpos.mobile.payment.interfaces.HostCommunication;
import pl.dortanex.mpos.payment.model.MutablePaymentData;
import pl.dortanex.mpos.payment.model.PaymentParameters;
import pl.dortanex.mpos.tms.api.AuthorizationMode;
import pl.dortanex.mpos.tms.api.POSAuthorizationRequest;
import pl.dortanex.mpos.tms.api.POSAuthorizationResponse;
import pl.dortanex.mpos.tms.api.POSConfirmationRequest;
import pl.dortanex.mpos.tms.api.POSConfirmationResponse;
import pl.dortanex.mpos.tms.api.POSTransactionResponse;

public class OnlineTransactionAuthorizationStrategy extends TransactionAuthorizationStrategyBase {

    public OnlineTransactionAuthorizationStrategy(HostCommunication hostCommunication,
            PaymentParameters paymentParameters, MutablePaymentData paymentData) {
        super(hostCommunication, paymentParameters, paymentData);
    }

    /**
     * Preconditions throws IllegalArgumentException unless the EMV authorization data is in ONLINE
     * mode.
     */
    private POSAuthorizationRequest createAuthorizationRequest() {
        Preconditions.checkArgument(getAuthorizationData().getAuthorizationMode() == AuthorizationMode.ONLINE,
                "The authorization must be online");

        POSAuthorizationRequest authorizationRequest = new POSAuthorizationRequest();
        mapTransactionData(authorizationRequest);
        return authorizationRequest;
    }

    /**
     * The confirmation carries only the host and device transaction identifiers, with no amount or
     * card data; it also requires ONLINE mode.
     */
    private POSConfirmationRequest constructConfirmationRequest() {
        Preconditions.checkArgument(getAuthorizationData().getAuthorizationMode() == AuthorizationMode.ONLINE,
                "The authorization must be online");

        POSConfirmationRequest confirmationRequest = new POSConfirmationRequest();
        confirmationRequest.setHostTransactionId(paymentData.getHostTransactionId());
        confirmationRequest.setDeviceTransactionId(paymentData.getLocalId());
        return confirmationRequest;
    }

    @Override
    public void sendAuthorization() {
        POSAuthorizationRequest authorizationRequest = createAuthorizationRequest();
        hostCommunication.sendAuthorizationRequest(paymentData.getTransactionType(), authorizationRequest);
    }

    @Override
    public void sendConfirmation() {
        POSConfirmationRequest confirmationRequest = constructConfirmationRequest();
        hostCommunication.sendConfirmationRequest(confirmationRequest);
    }

    @Override
    public void mapAuthorizationResponse(POSAuthorizationResponse authorizationResponse) {
        mapResponseTransactionData(authorizationResponse);
    }

    @Override
    public void mapConfirmationResponse(POSConfirmationResponse confirmationResponse) {
        // Only the confirmation response code is stored; every other payment field keeps the value
        // mapped from the authorization response.
        paymentData.setHostResponseCodeConfirmation(confirmationResponse.getResponseCode());
    }

    @Override
    public void mapTransactionResponse(POSTransactionResponse posTransactionResponse) {
        throw new IllegalStateException("mapTransactionResponse cannot be performed for online authorizations");
    }
}
