/*
 * Collects one or more print transactions for a printer behind one dialog. Ok records each
 * order-bearing transaction as a fiscal success, and cancel records it as failed; both remove
 * every transaction from the queue. Retry clears each container's dialog flag, queues it again and
 * prints it. Each button works through the list in the order given by TransactionContainer's
 * natural ordering, and app must be set through setContext before any click.
 */
package org.velterix.galmelor.utils.helpers;

import android.view.View;

import com.galmelor.poslib.PrinterCommands;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppConnectionUtils;
import com.galmelor.poslib.printer.app.TransactionContainer;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.interfaces.BistroDialogListener;

public class RetryPrinterTransaction implements BistroDialogListener, Constants, PrinterCommands {
    public final Printer printer;
    public GalmelorApplication app;
    /**
     * Duplicates are not filtered; the same container can be added twice.
     */
    public final List<TransactionContainer> transactions = new ArrayList<>();

    public RetryPrinterTransaction(Printer printer, Transaction transaction) {
        this.printer = printer;
        TransactionContainer anyInstance = AppConnectionUtils.getTransactionMap().get(transaction.getId());
        if(anyInstance != null) {
            transactions.add(anyInstance);
        } else {
            // A container built here has no order, so fiscal updates skip it and hasOrder does not
            // count it.
            transactions.add(new TransactionContainer(printer, null, transaction, transaction.getAction()));
        }
    }

    /**
     * Sorts the shared list in place, then returns a copy.
     */
    private List<TransactionContainer> sortedTransactions() {
        Collections.sort(transactions);
        return new ArrayList<>(transactions);
    }

    /**
     * Adds the transaction to the list, reusing its container from the transaction map if present
     * @return true if a container was found in the transaction map, false otherwise
     **/
    public boolean addToTransactionList(Transaction transaction) {
        TransactionContainer anyInstance = AppConnectionUtils.getTransactionMap().get(transaction.getId());
        if(anyInstance != null) {
            transactions.add(anyInstance);
            return true;
        }
        transactions.add(new TransactionContainer(printer, null, transaction, transaction.getAction()));
        return false;
    }

    /**
     * True as soon as one container has a non-null order; false for an empty list.
     */
    public boolean hasOrder() {
        for(TransactionContainer container : transactions) {
            if (container.getOrder() != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                for(TransactionContainer container : sortedTransactions()) {
                    if(container.getOrder() != null)
                        PBLPrinterUtils.updateFiscalInfo("", container.getOrder(), ResponseStatus.SUCCESS, app, printer, container.getTransaction().getPrintType(), container.getTransaction(), false);
                    AppConnectionUtils.removeTransactionFromQueue(container.getTransaction());
                }
                break;
            case R.id.cancel_button:
                for(TransactionContainer container : sortedTransactions()) {
                    if(container.getOrder() != null)
                        PBLPrinterUtils.updateFiscalInfo("", container.getOrder(), ResponseStatus.FAILED, app, printer, container.getTransaction().getPrintType(), container.getTransaction(), false);
                    AppConnectionUtils.removeTransactionFromQueue(container.getTransaction());
                }
                break;
            case R.id.retry_button:
                for(TransactionContainer anyInstance : sortedTransactions()) {
                    anyInstance.setDialogOpen(false);
                    // The container's order may be null, for transactions wrapped in this class.
                    AppConnectionUtils.addTransactionToQueue(printer, anyInstance.getOrder(), anyInstance.getTransaction(), app, anyInstance.getAction());
                    PBLPrinterUtils.printAppTransaction(anyInstance.getTransaction(), printer, app, anyInstance.getAction());
                }
                break;
        }

    }

    @Override
    public void setContext(BistroDialogFragment bistroDialogFragment) {
        this.app = bistroDialogFragment.getApp();
    }
}
