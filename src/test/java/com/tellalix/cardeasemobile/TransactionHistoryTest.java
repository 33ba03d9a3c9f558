package com.tellalix.cardeasemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.sdks.SoapHistoryService;

/** The transaction history read through TransactionService from a stand-in SOAP service on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class TransactionHistoryTest {
    private SoapHistoryService service;

    @After
    public void tearDown() throws Exception {
        service.close();
    }

    /** Collects the one answer the service hands to the listener. */
    private static class Answer implements ISOAPListener {
        final CountDownLatch done = new CountDownLatch(1);
        List<SOAPTransaction> transactions;
        CardEaseMobileErrorCode errorCode;

        @Override
        public void retrievedTransactions(List<SOAPTransaction> transactions, CardEaseMobileErrorCode errorCode) {
            this.transactions = transactions;
            this.errorCode = errorCode;
            done.countDown();
        }

        @Override
        public void retrievedTransactionStatistics(List<SOAPTransactionStatistic> statistics, CardEaseMobileErrorCode errorCode) {
        }

        @Override
        public void retrievedTransaction(SOAPExtendedTransaction transaction, CardEaseMobileErrorCode errorCode) {
        }
    }

    private Answer getTransactions(String password) throws Exception {
        service = new SoapHistoryService(4).merchant("shop@example.com", "s3cret")
            .transaction("Guid", "A1", "DateTimeUtc", "2024-03-01-09-00-00", "Amount", "1250")
            .transaction("Guid", "A2", "DateTimeUtc", "2024-03-02-18-30-00", "Amount", "800")
            .transaction("Guid", "A3", "DateTimeUtc", "2024-04-01-10-00-00", "Amount", "99");
        TransactionService history = new TransactionService(service.getUrl(), "POS", "1.0", "shop@example.com", password);
        Answer answer = new Answer();
        history.getTransactions(answer, "2024-03-01-00-00-00", "2024-03-31-23-59-59");
        assertTrue(answer.done.await(20, TimeUnit.SECONDS));
        return answer;
    }

    @Test
    public void logsOnAndDeliversTheTransactionsOfTheRange() throws Exception {
        Answer answer = getTransactions("s3cret");

        assertNull(answer.errorCode);
        assertEquals(2, answer.transactions.size());
        assertEquals("A1", answer.transactions.get(0).get("Guid"));
        assertEquals("800", answer.transactions.get(1).get("Amount"));
    }

    @Test
    public void aRefusedLogOnReachesTheListenerAsLogOnDenied() throws Exception {
        Answer answer = getTransactions("wrong");

        assertNull(answer.transactions);
        assertEquals(CardEaseMobileErrorCode.SOAPErrorCode.LogOnDenied, answer.errorCode);
    }
}
