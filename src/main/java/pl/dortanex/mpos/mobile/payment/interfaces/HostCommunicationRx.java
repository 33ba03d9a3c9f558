/*
 * RxJava versions of the parametrization, transaction history and receipt exchanges. They return
 * an Observable, so responses and errors reach the subscriber instead of a listener as with
 * HostCommunication.
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

import pl.dortanex.mpos.tms.api.POSParametrizationRequest;
import pl.dortanex.mpos.tms.api.POSParametrizationResponse;
import pl.dortanex.mpos.tms.api.POSReceiptRequest;
import pl.dortanex.mpos.tms.api.POSReceiptResponse;
import pl.dortanex.mpos.tms.api.POSTransactionHistoryRequest;
import pl.dortanex.mpos.tms.api.POSTransactionHistoryResponse;

import rx.Observable;

public interface HostCommunicationRx {

    public abstract Observable<POSParametrizationResponse> getParametrizationRx(
            POSParametrizationRequest request);

    public abstract Observable<POSTransactionHistoryResponse> getTransactionHistoryRx(
            POSTransactionHistoryRequest request);

    public abstract Observable<POSReceiptResponse> sendReceiptRequestRx(POSReceiptRequest request);

}
