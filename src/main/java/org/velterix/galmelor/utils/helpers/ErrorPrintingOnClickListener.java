/*
 * Handles the buttons of a print-error dialog for one transaction. Ok and retry resend the
 * transaction, and cancel records the order's fiscal status as failed and removes the transaction
 * from the queue. For app-connected printers, the shared transaction map is checked for a
 * container with the same id; if one is found, its dialog flag is cleared and it is queued again
 * before printing. Every branch passes app, which is assigned only in setContext, so that call
 * must come before onClick.
 */
package org.velterix.galmelor.utils.helpers;

import android.view.View;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnResponseUnknown;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppConnectionUtils;
import com.galmelor.poslib.printer.app.TransactionContainer;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.interfaces.BistroDialogListener;

public class ErrorPrintingOnClickListener implements BistroDialogListener {

    public final Order order;
    public final Printer printer;
    public final Transaction transaction;
    public GalmelorApplication app;
    /**
     * Type of the first command that implements OnResponseUnknown. It stays null if there is no
     * such command or the transaction has no commands.
     */
    public OrderPrintType printType;

    public ErrorPrintingOnClickListener(Order order, Printer printer, Transaction transaction) {
        this.printer = printer;
        this.order = order;
        // The scan stops at the first match, so later unknown-response commands do not change
        // printType.
        if(transaction != null && transaction.getCommands() != null) {
            for(AbstractCommand command : transaction.getCommands()) {
                if(command instanceof OnResponseUnknown) {
                    this.printType = command.getType();
                    break;
                }
            }
        }
        this.transaction = transaction;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                // App-connected printers take the queue path; every other connection type falls
                // through to retryTransaction.
                if (printer.getConnectionType() == DeviceConnectionType.app) {
                    TransactionContainer anyInstance = AppConnectionUtils.getTransactionMap().get(transaction.getId());
                    if (anyInstance != null) {
                        anyInstance.setDialogOpen(false);
                        // Here both the queue and the print use the container's own transaction
                        // and action, not the one passed to the constructor.
                        AppConnectionUtils.addTransactionToQueue(printer, order, anyInstance.getTransaction(), app, anyInstance.getAction());
                        PBLPrinterUtils.printAppTransaction(anyInstance.getTransaction(), printer, app, anyInstance.getAction());
                    } else {
                        PBLPrinterUtils.printAppTransaction(transaction, printer, app, transaction.getAction());
                    }
                } else {
                    PBLPrinterUtils.retryTransaction(transaction, printer, app, transaction.getAction());
                }
                break;
            case R.id.cancel_button:
                // Recorded with empty response text and the printType found in the constructor.
                // Removal from the queue comes after the fiscal update.
                PBLPrinterUtils.updateFiscalInfo("", order, ResponseStatus.FAILED, app, printer, printType, transaction, false);
                AppConnectionUtils.removeTransactionFromQueue(transaction);
                break;
            case R.id.retry_button:
                if (printer.getConnectionType() == DeviceConnectionType.app) {
                    TransactionContainer instance = AppConnectionUtils.getTransactionMap().get(transaction.getId());
                    if (instance != null) {
                        instance.setDialogOpen(false);
                        // Unlike the ok branch, retry queues and prints this listener's own
                        // transaction object and takes only the action from the container.
                        AppConnectionUtils.addTransactionToQueue(printer, order, transaction, app, instance.getAction());
                        PBLPrinterUtils.printAppTransaction(transaction, printer, app, instance.getAction());
                    } else
                        PBLPrinterUtils.printAppTransaction(transaction, printer, app, transaction.getAction());
                } else
                    PBLPrinterUtils.retryTransaction(transaction, printer, app, transaction.getAction());
                break;
        }
    }

    @Override
    public void setContext(BistroDialogFragment bistroDialogFragment) {
        this.app = bistroDialogFragment.getApp();
    }
}
