/*
 * Sends a receipt by email through the host connection. It builds a receipt request that carries
 * the recipient address and both transaction ids, then sends it. A response code other than
 * success becomes an error in the returned Observable. Subclasses only supply how to read the two
 * ids from their transaction type. Data counts as sendable only when a host transaction id exists,
 * and recipients must match the email pattern.
 */
package pl.dortanex.mpos.mobile.payment.api.receipt;

import java.util.regex.Pattern;

import pl.dortanex.mpos.mobile.payment.interfaces.FullHostCommunication;
import pl.dortanex.mpos.tms.api.POSReceiptRequest;
import pl.dortanex.mpos.tms.api.POSReceiptResponse;
import pl.dortanex.mpos.tms.api.POSResponseCode;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Func1;

public abstract class EmailReceiptStrategyBase<TransactionResultData> extends ReceiptStrategyBase<TransactionResultData> {
    private static final Pattern EMAIL_ADDRESS = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    private FullHostCommunication fullHostCommunication;

    public EmailReceiptStrategyBase(FullHostCommunication fullHostCommunication) {
        this.fullHostCommunication = fullHostCommunication;
    }

    @Override
    public Observable<Void> doSendReceipt(TransactionResultData transactionData, String recipient) {
        POSReceiptRequest requestMessage = new POSReceiptRequest();
        requestMessage.setEmail(recipient);
        requestMessage.setDeviceTransactionId(getLocalTransactionId(transactionData));
        requestMessage.setHostTransactionId(getHostTransactionId(transactionData));
        Observable<POSReceiptResponse> receiptRequest = fullHostCommunication.sendReceiptRequestRx(requestMessage);
        return receiptRequest.map(new Func1<POSReceiptResponse, Void>() {
            @Override
            public Void call(POSReceiptResponse response) {
                if (response.getResponseCode() != POSResponseCode.SUCCESS) {
                    // Exceptions.propagate rethrows this runtime exception unchanged, and RxJava
                    // passes it to subscribers as an error carrying the host's message and
                    // response code.
                    throw Exceptions.propagate(new POSReceiptResponseException(response.getErrorMessage(), response.getResponseCode()));
                }

                return null;
            }
        });
    }

    @Override
    public boolean canSendReceipt(TransactionResultData transactionData) {
        return getHostTransactionId(transactionData) != null;
    }

    @Override
    public boolean validateRecipient(String recipient) {
        return isValidEmailAddress(recipient);
    }

    private static boolean isValidEmailAddress(String email) {
        return !(email == null || email.isEmpty()) && EMAIL_ADDRESS.matcher(email).matches();
    }

    public abstract String getLocalTransactionId(TransactionResultData transactionResultData);

    public abstract String getHostTransactionId(TransactionResultData transactionResultData);
}
