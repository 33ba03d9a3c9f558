/*
 * Holds the host-reported transaction time and the local start time, and picks which one stands as
 * the transaction date.
 */
package pl.dortanex.mpos.payment.utils;

import java.util.Date;

public class TransactionDateDelegate {
    private Date hostTransactionTime;
    private Date startedAt;

    public void setHostTransactionTime(Date hostTransactionTime) {
        this.hostTransactionTime = hostTransactionTime;
    }

    public void setStartedAt(Date startedAt) {
        this.startedAt = startedAt;
    }

    public Date getHostTransactionTime() {
        return hostTransactionTime;
    }

    public Date getStartedAt() {
        return startedAt;
    }

    /**
     * The host time takes priority whenever it is set. Otherwise the start time is used, and the
     * result is null when neither is set.
     */
    public Date getTransactionDate() {
        if (getHostTransactionTime() == null) {
            return getStartedAt();
        } else {
            return getHostTransactionTime();
        }
    }
}
