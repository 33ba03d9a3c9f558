package com.tellalix.cardeasemobile;

import java.util.List;

/** Receives the transaction history the SOAP service returns (null and an error code on failure). */
public interface ISOAPListener {

    void retrievedTransactions(List<SOAPTransaction> transactions, CardEaseMobileErrorCode errorCode);

    void retrievedTransactionStatistics(List<SOAPTransactionStatistic> statistics, CardEaseMobileErrorCode errorCode);

    void retrievedTransaction(SOAPExtendedTransaction transaction, CardEaseMobileErrorCode errorCode);
}
