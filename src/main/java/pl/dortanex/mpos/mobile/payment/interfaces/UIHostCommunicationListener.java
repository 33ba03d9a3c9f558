/*
 * Callbacks for host replies: one for each of UIHostCommunication's two request types, plus
 * errorReceived for a failure passed as an Exception.
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

import pl.dortanex.mpos.tms.api.POSParametrizationResponse;
import pl.dortanex.mpos.tms.api.POSTransactionHistoryResponse;

public interface UIHostCommunicationListener {
    void errorReceived(Exception error);
    void transactionHistoryResponseReceived(POSTransactionHistoryResponse response);
    void parametrizationReceived(POSParametrizationResponse parametrizationResponses);
}
