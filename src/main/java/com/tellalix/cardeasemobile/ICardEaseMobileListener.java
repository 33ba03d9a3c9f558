package com.tellalix.cardeasemobile;

import java.util.List;

/** Receives the progress and the outcome of the transactions CardEaseMobile runs. */
public interface ICardEaseMobileListener {

    void progressUpdated(ProcessUpdate update);

    void refundCompleted(TransactionResult result, List<CardEaseMobileErrorCode> errors);

    void cashTransactionCompleted(TransactionResult result, List<CardEaseMobileErrorCode> errors);

    void chequeTransactionCompleted(TransactionResult result, List<CardEaseMobileErrorCode> errors);

    void standaloneTransactionCompleted(StandaloneTransactionResult result, List<CardEaseMobileErrorCode> errors);

    void confirmPartialApproval(String approvedTransactionAmount, boolean override);

    void voiceReferral(boolean abort, String telephoneNumber, boolean override);

    void verifySignature(boolean chequeValidation, boolean override, boolean abort, ReceiptData receipt);

    void verifyID(boolean override);

    void deferredAuthorization(boolean isOnlineTransaction, boolean acceptAuthorization, DeferredAuthorizationReason reason);

    void forceAcceptance(boolean override);

    void closeTransactionCompleted(boolean success, String response, List<CardEaseMobileErrorCode> errors);

    void cardDetails(String pan, String cardName, String cardExpiry, boolean isInteracCard, List<String> accounts);

    void testCheckComplete(boolean success, List<CardEaseMobileErrorCode> errors);
}
