/*
 * Checks whether a transaction sent to another device has been handled. If its id is still in
 * AppConnectionUtils' transaction map and its container has gone stale, it shows the connection
 * error dialog and marks that dialog as open.
 */
package com.galmelor.poslib.printer.app;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.printer.Transaction;

public class CheckTransactionRunnable implements Runnable {

    public final POSlibApp app;
    public final Transaction transaction;

    public CheckTransactionRunnable(POSlibApp app, Transaction transaction) {
        this.app = app;
        this.transaction = transaction;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    @Override
    public void run() {
        if (AppConnectionUtils.getTransactionMap().containsKey(transaction.getId())) {
            Log.e(AppConnectionUtils.class.getName(), "Transaction still in queue");
            TransactionContainer transactionContainer = (TransactionContainer) AppConnectionUtils.getTransactionMap().get(transaction.getId());
            // The get result is null-checked in case the entry leaves the map after containsKey.
            // The printer must also still be known to the app.
            if (transactionContainer != null && transactionContainer.isStale() && app.getPrinter(transactionContainer.getPrinter().getId()) != null) {
                AppConnectionUtils.showAppConnectionError(app, transaction, transactionContainer.getPrinter(), transactionContainer.getOrder());
                // Marking the dialog open makes isStale return false, so later runs open no second
                // dialog until setDialogOpen(false) restarts the clock.
                transactionContainer.setDialogOpen(true);
                Log.e(AppConnectionUtils.class.getName(), "Open dialog");
            }
        } else {
            Log.e(AppConnectionUtils.class.getName(), "Transaction handled");
        }
    }
}
