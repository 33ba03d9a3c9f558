/*
 * Wraps another CardReaderAsync so that every emv method returns at once, and the matching call on
 * the inner reader runs later as a task on an executor. setParams, getListener and setListener are
 * not queued; they pass straight through on the caller's thread. With the default single-thread
 * executor, queued steps run one at a time in submission order: emvInit followed by emvInsertCard
 * reaches the inner reader in that order even though both calls return immediately. Outcomes come
 * back only through the inner reader's listener, never as return values. The only state is the
 * inner reader and the current executor.
 */
package pl.dortanex.mpos.mobile.payment.reader;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import pl.dortanex.mpos.payment.model.OnlineAuthorizationResult;
import pl.dortanex.mpos.payment.model.PaymentParameters;
import pl.dortanex.mpos.tms.api.DCCInfo;
import pl.dortanex.mpos.tms.api.POSCurrency;

/**
 * Asynchronous layer over {@link pl.dortanex.mpos.mobile.payment.reader.CardReaderAsync}
 * which delegates processing of EMV calls to its own executor.
 */
public class BlockingCardReaderWrapper implements CardReaderAsync {

    /**
     * Receives every forwarded call; queued tasks invoke it on the executor's thread, not on the
     * caller's.
     */
    private CardReaderAsync inner;
    /**
     * One worker thread per wrapper instance, which is what keeps queued EMV steps strictly
     * ordered.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Affects only calls made afterwards; tasks already submitted keep running on the previous
     * executor. A replacement that uses several threads loses the ordering between steps, and one
     * that runs tasks on the calling thread makes every call blocking.
     */
    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public BlockingCardReaderWrapper(CardReaderAsync inner) {
        this.inner = inner;
    }

    @Override
    public void setParams(final PaymentParameters params) {
        // Not queued: it runs immediately, so it can take effect before EMV steps that were
        // submitted earlier but have not run yet.
        inner.setParams(params);
    }

    @Override
    public void emvInit(final long amount, final POSCurrency transactionCurrency, final boolean forceOnline, final boolean hintDcc) {
        // Arguments are captured as final locals by the Runnable and passed unchanged; hintDcc
        // lands in the inner reader's dccPossible parameter.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BlockingCardReaderWrapper.this.inner.emvInit(amount, transactionCurrency, forceOnline, hintDcc);
            }
        });
    }

    @Override
    public void emvInsertCard() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BlockingCardReaderWrapper.this.inner.emvInsertCard();
            }
        });
    }

    @Override
    public void emvDragMagstripe() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BlockingCardReaderWrapper.this.inner.emvDragMagstripe();
            }
        });
    }

    @Override
    public void emvValidateCard() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BlockingCardReaderWrapper.this.inner.emvValidateCard();
            }
        });
    }

    @Override
    public void emvRemoveCard() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BlockingCardReaderWrapper.this.inner.emvRemoveCard();
            }
        });
    }

    @Override
    public void emvGetNextCVM() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BlockingCardReaderWrapper.this.inner.emvGetNextCVM();
            }
        });
    }

    @Override
    public void emvLeaveProcessCVM() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BlockingCardReaderWrapper.this.inner.emvLeaveProcessCVM();
            }
        });
    }

    @Override
    public void emvStartEnterPIN() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BlockingCardReaderWrapper.this.inner.emvStartEnterPIN();
            }
        });
    }

    @Override
    public void emvEndEnterPIN() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BlockingCardReaderWrapper.this.inner.emvEndEnterPIN();
            }
        });
    }

    @Override
    public void emvCancel() {
        // Queued behind pending steps like every other call, so under the single-thread default it
        // runs only after they finish and does not interrupt one already running.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BlockingCardReaderWrapper.this.inner.emvCancel();
            }
        });
    }

    @Override
    public void emvMakeTransactionDecision() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BlockingCardReaderWrapper.this.inner.emvMakeTransactionDecision();
            }
        });
    }

    @Override
    public void emvGetAuthorizationData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BlockingCardReaderWrapper.this.inner.emvGetAuthorizationData();
            }
        });
    }

    @Override
    public void emvApproveTransaction(final OnlineAuthorizationResult authResult) {
        // Only the reference is handed to the worker thread, so the inner reader sees any changes
        // the caller makes to authResult before the task runs.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BlockingCardReaderWrapper.this.inner.emvApproveTransaction(authResult);
            }
        });
    }

    @Override
    public void emvDeclineTransaction(final OnlineAuthorizationResult authResult) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BlockingCardReaderWrapper.this.inner.emvDeclineTransaction(authResult);
            }
        });
    }

    @Override
    public void emvDeinitialize() {
        // Also queued, so it runs after all earlier steps; the executor is left running and still
        // accepts later calls.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BlockingCardReaderWrapper.this.inner.emvDeinitialize();
            }
        });
    }

    @Override
    public void emvManualEntry() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BlockingCardReaderWrapper.this.inner.emvManualEntry();
            }
        });
    }

    @Override
    public void emvRequestManualCardData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BlockingCardReaderWrapper.this.inner.emvRequestManualCardData();
            }
        });
    }

    @Override
    public void emvDccQuestion(final DCCInfo dccInfo) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BlockingCardReaderWrapper.this.inner.emvDccQuestion(dccInfo);
            }
        });
    }

    @Override
    public void emvChangeAmount(final long amount, final POSCurrency currency) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BlockingCardReaderWrapper.this.inner.emvChangeAmount(amount, currency);
            }
        });
    }

    @Override
    public CardReaderListener getListener() {
        // Listener handling is delegated, so callbacks are raised by the inner reader on whichever
        // thread ran the queued call.
        return inner.getListener();
    }

    @Override
    public void setListener(CardReaderListener listener) {
        inner.setListener(listener);
    }
}
