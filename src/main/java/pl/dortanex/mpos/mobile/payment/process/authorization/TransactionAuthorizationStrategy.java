/*
 * Operations a payment process calls to authorize and confirm a transaction with the host, and to
 * copy each kind of host response back into the payment data.
 */
package pl.dortanex.mpos.mobile.payment.process.authorization;

import pl.dortanex.mpos.tms.api.POSAuthorizationResponse;
import pl.dortanex.mpos.tms.api.POSConfirmationResponse;
import pl.dortanex.mpos.tms.api.POSTransactionResponse;

public interface TransactionAuthorizationStrategy {
    void sendAuthorization();

    void sendConfirmation();

    void mapAuthorizationResponse(POSAuthorizationResponse authorizationResponse);

    void mapConfirmationResponse(POSConfirmationResponse confirmationResponse);

    void mapTransactionResponse(POSTransactionResponse posTransactionResponse);
}
