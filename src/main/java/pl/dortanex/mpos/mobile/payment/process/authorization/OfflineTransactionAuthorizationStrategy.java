/*
 * Authorization strategy for transactions approved offline, where nothing is authorized at the
 * host beforehand. The only host exchange is one full transaction request, sent in the
 * confirmation step, and its single response. Both the authorization response code and the
 * confirmation response code are taken from that response. sendAuthorization,
 * mapAuthorizationResponse and mapConfirmationResponse all throw IllegalStateException.
 */
package pl.dortanex.mpos.mobile.payment.process.authorization;

import com.google.common.base.Preconditions;

import pl.dortanex.mpos.mobile.payment.interfaces.HostCommunication;
import pl.dortanex.mpos.payment.model.MutablePaymentData;
import pl.dortanex.mpos.payment.model.PaymentParameters;
import pl.dortanex.mpos.tms.api.AuthorizationMode;
import pl.dortanex.mpos.tms.api.POSAuthorizationResponse;
import pl.dortanex.mpos.tms.api.POSConfirmationResponse;
import pl.dortanex.mpos.tms.api.POSTransactionRequest;
import pl.dortanex.mpos.tms.api.POSTransactionResponse;

public class OfflineTransactionAuthorizationStrategy extends TransactionAuthorizationStrategyBase {

    public OfflineTransactionAuthorizationStrategy(HostCommunication hostCommunication,
            PaymentParameters paymentParameters, MutablePaymentData paymentData) {
        super(hostCommunication, paymentParameters, paymentData);
    }

    /**
     * Preconditions throws IllegalArgumentException unless the EMV authorization data says
     * OFFLINE; after that, the request gets the full transaction data from the base class.
     */
    private POSTransactionRequest createTransactionRequest() {
        Preconditions.checkArgument(getAuthorizationData().getAuthorizationMode() == AuthorizationMode.OFFLINE,
                "The authorization must be offline");

        POSTransactionRequest transactionRequest = new POSTransactionRequest();
        mapTransactionData(transactionRequest);
        return transactionRequest;
    }

    @Override
    public void sendAuthorization() {
        throw new IllegalStateException("sendAuthorization cannot be performed for offline authorizations");
    }

    @Override
    public void sendConfirmation() {
        // The complete transaction goes out here, tagged with the payment's transaction type.
        POSTransactionRequest transactionRequest = createTransactionRequest();
        hostCommunication.sendTransactionRequest(paymentData.getTransactionType(), transactionRequest);
    }

    @Override
    public void mapTransactionResponse(POSTransactionResponse transactionResponse) {
        // The base mapping stores the response code as the authorization code; the next line also
        // records it as the confirmation code, because this one response answers both steps.
        mapResponseTransactionData(transactionResponse);
        paymentData.setHostResponseCodeConfirmation(transactionResponse.getResponseCode());

    }

    @Override
    public void mapAuthorizationResponse(POSAuthorizationResponse authorizationResponse) {
        throw new IllegalStateException("mapAuthorizationResponse cannot be performed for offline authorizations");
    }

    @Override
    public void mapConfirmationResponse(POSConfirmationResponse posConfirmationResponse) {
        throw new IllegalStateException("mapConfirmationResponse cannot be performed for offline authorizations");
    }
}
