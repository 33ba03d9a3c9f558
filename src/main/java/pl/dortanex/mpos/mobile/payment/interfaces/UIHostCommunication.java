/*
 * Sends parametrization and transaction-history requests to the host. Both return void, so replies
 * go back through the UIHostCommunicationListener kept via setUiListener and getUiListener.
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

import pl.dortanex.mpos.tms.api.POSParametrizationRequest;
import pl.dortanex.mpos.tms.api.POSTransactionHistoryRequest;

public interface UIHostCommunication {
    UIHostCommunicationListener getUiListener();
    void setUiListener(UIHostCommunicationListener uiListener);
    void getParametrization(POSParametrizationRequest request);
    void getTransactionHistory(POSTransactionHistoryRequest request);
}
