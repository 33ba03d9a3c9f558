/*
 * Wraps a FullHostCommunication so the callback-style send and get calls run on an executor and
 * return at once, while the Rx and remote key injection calls pass straight through on the
 * caller's thread. The delegates it calls, hostCommunication, uiHostCommunication,
 * hostCommunicationRx and rkiHostCommunication, come from HostCommunicationDecorator. Because
 * queued tasks share a pool, sendAuthorizationRequest followed by sendConfirmationRequest can
 * reach the wrapped object in either order unless a single-threaded executor is set.
 */
package pl.dortanex.mpos.tms.api.rest;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import pl.dortanex.mpos.mobile.payment.interfaces.FullHostCommunication;
import pl.dortanex.mpos.tms.api.POSAuthorizationRequest;
import pl.dortanex.mpos.tms.api.POSCancellationRequest;
import pl.dortanex.mpos.tms.api.POSConfirmationRequest;
import pl.dortanex.mpos.tms.api.POSDCCOfferRequest;
import pl.dortanex.mpos.tms.api.POSParametrizationRequest;
import pl.dortanex.mpos.tms.api.POSParametrizationResponse;
import pl.dortanex.mpos.tms.api.POSReceiptRequest;
import pl.dortanex.mpos.tms.api.POSReceiptResponse;
import pl.dortanex.mpos.tms.api.POSRemoteKeyInjectionRequest;
import pl.dortanex.mpos.tms.api.POSRemoteKeyInjectionResponse;
import pl.dortanex.mpos.tms.api.POSTransactionHistoryRequest;
import pl.dortanex.mpos.tms.api.POSTransactionHistoryResponse;
import pl.dortanex.mpos.tms.api.POSTransactionRequest;
import pl.dortanex.mpos.tms.api.TransactionType;

import rx.Observable;

public class AsyncHttpsHostCommunication extends HostCommunicationDecorator {
    /**
     * The default pool has four daemon threads shared by all instances, so requests may run
     * concurrently and finish in any order.
     */
    private static final Executor DEFAULT_EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Daemon threads keep the pool from holding the JVM open once other threads end; the
            // pool itself is never shut down.
            Thread thread = Executors.defaultThreadFactory().newThread(r);
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Held per instance and starts as the shared pool.
     */
    private Executor executor = DEFAULT_EXECUTOR;

    /**
     * Only calls made afterwards use the new executor, and tasks already queued stay on the old
     * one; a null executor makes the next asynchronous call throw NullPointerException.
     */
    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public AsyncHttpsHostCommunication(FullHostCommunication hostCommunication) {
        super(hostCommunication);
    }

    @Override
    public void sendAuthorizationRequest(final TransactionType transactionType, final POSAuthorizationRequest request) {
        // The parameters are final so the anonymous Runnable can capture them; the caller gets
        // control back before the request runs, and an exception thrown inside run surfaces on the
        // pool thread, never in the caller.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                hostCommunication.sendAuthorizationRequest(transactionType, request);
            }

        });
    }

    @Override
    public void sendConfirmationRequest(final POSConfirmationRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                hostCommunication.sendConfirmationRequest(request);
            }
        });
    }

    @Override
    public void sendTransactionRequest(final TransactionType transactionType, final POSTransactionRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                hostCommunication.sendTransactionRequest(transactionType, request);
            }
        });
    }

    @Override
    public void sendCancellationRequest(final POSCancellationRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                hostCommunication.sendCancellationRequest(request);
            }
        });
    }

    @Override
    public void sendDccOfferRequest(final POSDCCOfferRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                hostCommunication.sendDccOfferRequest(request);
            }
        });
    }

    @Override
    public void getParametrization(final POSParametrizationRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Unlike the send methods, this and getTransactionHistory go to
                // uiHostCommunication.
                uiHostCommunication.getParametrization(request);
            }
        });
    }

    @Override
    public Observable<POSParametrizationResponse> getParametrizationRx(POSParametrizationRequest posParametrizationRequest) {
        // Not handed to the executor: the Observable is returned as is, so any threading is
        // decided by the wrapped object and its subscribers.
        return hostCommunicationRx.getParametrizationRx(posParametrizationRequest);
    }

    @Override
    public void getTransactionHistory(final POSTransactionHistoryRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                uiHostCommunication.getTransactionHistory(request);
            }
        });
    }

    @Override
    public Observable<POSTransactionHistoryResponse> getTransactionHistoryRx(POSTransactionHistoryRequest posTransactionHistoryRequest) {
        return hostCommunicationRx.getTransactionHistoryRx(posTransactionHistoryRequest);
    }

    @Override
    public Observable<POSReceiptResponse> sendReceiptRequestRx(POSReceiptRequest posReceiptRequest) {
        return hostCommunicationRx.sendReceiptRequestRx(posReceiptRequest);
    }

    @Override
    public POSRemoteKeyInjectionResponse sendRemoteKeyInjectionRequest(POSRemoteKeyInjectionRequest posRemoteKeyInjectionRequest) {
        // Runs synchronously and blocks the caller until the wrapped call returns its response.
        return rkiHostCommunication.sendRemoteKeyInjectionRequest(posRemoteKeyInjectionRequest);
    }

}
