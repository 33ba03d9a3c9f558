/*
 * Handles the retry, cancel and OK buttons of a dialog about print transactions, collecting one
 * TransactionContainer per transaction. Retry resends every collected transaction; Cancel and OK
 * first pass a permission step, either a lock-pattern screen whose result carries the user or the
 * known user directly, then remove the transactions from the app queue and mark the orders'
 * receipts unknown or printed before closing the dialog. setContext must run before any button
 * handling, because dialogFragment, activity and app are only set there. All three buttons process
 * containers in sorted order.
 */
package org.velterix.galmelor.utils.helpers;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.PrinterCommands;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.interfaces.OnKitchenNotify;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppConnectionUtils;
import com.galmelor.poslib.printer.app.TransactionContainer;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.interfaces.BistroDialogListener;

public class ConfirmOrderFiscalizationClickListener implements BistroDialogListener, Constants, PrinterCommands {

    /**
     * Shared by every handler; getSortedContainers sorts it in place, so its order changes after
     * the first button handling.
     */
    public final List<TransactionContainer> transactionContainers = new ArrayList<>();
    public final User user;
    public final Printer printer;
    public BistroDialogFragment dialogFragment;
    public BistroActivity activity;
    public GalmelorApplication app;

    /**
     * The first transaction is always added, even with a null order, unlike addToTransactionList;
     * printer must be non-null here. For app-connected printers an existing container for the
     * transaction id in the AppConnectionUtils map is reused and flagged as having an open dialog;
     * otherwise a new container is made.
     */
    public ConfirmOrderFiscalizationClickListener(@Nullable final Order order, @NonNull final Transaction transaction, final Printer printer, final User user) {
        this.printer = printer;
        this.user = user;
        if (printer.getConnectionType() == DeviceConnectionType.app) {
            TransactionContainer container = AppConnectionUtils.getTransactionMap().get(transaction.getId());
            if (container != null) {
                container.setDialogOpen(true);
                transactionContainers.add(container);
            } else {
                transactionContainers.add(new TransactionContainer(printer, order, transaction, transaction.getAction()));
            }
        } else {
            transactionContainers.add(new TransactionContainer(printer, order, transaction, transaction.getAction()));
        }
    }

    /**
     * Returns false and adds nothing when the order is null, is a no-order, or a container with
     * the same transaction id is already held; otherwise adds the container the same way as the
     * constructor and returns true.
     */
    public boolean addToTransactionList(@Nullable final Order order, @NonNull final Transaction transaction) {
        if (order != null && !order.isNoOrder()) {
            if (!containsTransaction(transaction)) {
                if (printer.getConnectionType() == DeviceConnectionType.app) {
                    TransactionContainer container = AppConnectionUtils.getTransactionMap().get(transaction.getId());
                    if (container != null) {
                        container.setDialogOpen(true);
                        transactionContainers.add(container);
                    } else {
                        transactionContainers.add(new TransactionContainer(printer, order, transaction, transaction.getAction()));
                    }
                } else {
                    transactionContainers.add(new TransactionContainer(printer, order, transaction, transaction.getAction()));
                }
            } else {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * True as soon as any command of the transaction has the invoice print type; this decides
     * whether a receipt status change is recorded as invoice or receipt.
     */
    public final boolean hasInvoiceCommand(Transaction transaction) {
        for (AbstractCommand command : transaction.getCommands()) {
            if (command.getType() == OrderPrintType.invoice) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    public final List<TransactionContainer> getSortedContainers() {
        // Sorts the field in place by TransactionContainer's natural order and returns a copy, so
        // a loop over the result is not broken by later additions to the field.
        Collections.sort(transactionContainers);
        return new ArrayList<>(transactionContainers);
    }

    /**
     * Matches by transaction id, not by identity; containers without a transaction never match.
     */
    public final boolean containsTransaction(@NonNull Transaction transaction) {
        for (TransactionContainer container : transactionContainers) {
            if (container.getTransaction() != null && container.getTransaction().getId().equals(transaction.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the user returned by the lock-pattern screen under the "user" extra. The Auth and Lock
     * variants of OK and Cancel do the same work and exist as separate callbacks for the two
     * branches in onClick.
     */
    public final void onOkAuthResult(@Nullable Intent intent) {
        onOkClick(
                (User) intent.getSerializableExtra("user")
        );
    }

    public final void onOkLockResult(@Nullable Intent intent) {
        onOkClick(
                (User) intent.getSerializableExtra("user")
        );
    }

    public final void onCancelAuthResult(@Nullable Intent intent) {
        onCancelClick(
                (User) intent.getSerializableExtra("user")
        );
    }

    public final void onCancelLockResult(@Nullable Intent intent) {
        onCancelClick(
                (User) intent.getSerializableExtra("user")
        );
    }

    /**
     * For each container in sorted order, drops the transaction from the app queue; for containers
     * with an order, kitchen items are reported as not printed when the transaction has a kitchen
     * command, and print-order actions get receipt status unknown. The dialog closes afterwards
     * even if the list is empty.
     */
    public void onCancelClick(@Nullable User user) {
        for (TransactionContainer container : getSortedContainers()) {
            AppConnectionUtils.removeTransactionFromQueue(container.getTransaction());
            if (container.getOrder() != null) {
                OnKitchenNotify notify = container.getTransaction().getKitchenCommand();
                if (notify != null) {
                    PBLPrinterUtils.onSendToPrinter(ReceiptStatus.not_printed, app, container.getTransaction(), notify.getOrderItems(), printer);
                }
                // The second test is true when the action is a suffix of the order-print action,
                // for example that action itself; a null action makes endsWith throw.
                if ("org.velterix.galmelor.printer.PRINT_ORDER_INVOICE".equals(container.getAction())
                        || "org.velterix.galmelor.printer.PRINT_ORDER".endsWith(container.getAction())) {
                    container.getOrder().setReceiptStatus(ReceiptStatus.unknown, null, user, app,
                            hasInvoiceCommand(container.getTransaction()) ? OrderPrintType.invoice : OrderPrintType.receipt);
                }
            }
        }
        // dismissAllowingStateLoss closes the dialog even if the activity state was already saved.
        dialogFragment.dismissAllowingStateLoss();
    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // With no printer nothing is resent. App-connected printers get each transaction put
            // back on the app queue and printed again after clearing the open-dialog flag; other
            // printers retry the transaction directly.
            case R.id.retry_button:
                if (printer != null) {
                    for (TransactionContainer container : getSortedContainers()) {
                        if (printer.getConnectionType() == DeviceConnectionType.app) {
                            container.setDialogOpen(false);
                            AppConnectionUtils.addTransactionToQueue(printer, container.getOrder(), container.getTransaction(), app, container.getAction());
                            PBLPrinterUtils.printAppTransaction(container.getTransaction(), printer, app, container.getAction());
                        } else {
                            PBLPrinterUtils.retryTransaction(container.getTransaction(), printer, app, container.getAction());
                        }
                    }
                }
                break;
            case R.id.cancel_button:
                // When the app requires permission for updating OrderPrintEvent, the lock-pattern
                // screen decides and its result goes to onCancelAuthResult. Otherwise a known user
                // records an authorization notification for itself and cancels at once; with no
                // user the lock-pattern screen is still shown.
                if (app.shouldAskForPermission("update", "OrderPrintEvent")) {
                    Intent intent = LockPatternActivity.getOpeningIntent(
                            activity,
                            app.getString(R.string.pattern_operation_fiscalization),
                            null,
                            "update",
                            "OrderPrintEvent"
                    );
                    dialogFragment.openActivityForResult(intent, LockPatternActivity.class, this::onCancelAuthResult);
                } else {
                    if (this.user != null) {
                        PBLUtils.generateAuthorizationUserNotification(app, user, user, "update", "OrderPrintEvent", app.getString(R.string.pattern_operation_fiscalization));
                        onCancelClick(this.user);
                    } else {
                        Intent intent = LockPatternActivity.getOpeningIntent(
                                activity,
                                app.getString(R.string.pattern_operation_fiscalization),
                                null,
                                "update",
                                "OrderPrintEvent"
                        );
                        dialogFragment.openActivityForResult(intent, LockPatternActivity.class, this::onCancelLockResult);
                    }
                }
                break;
            case R.id.ok_button:
                // Same permission flow as Cancel, ending in onOkClick instead.
                if (app.shouldAskForPermission("update", "OrderPrintEvent")) {
                    Intent intent = LockPatternActivity.getOpeningIntent(
                            activity,
                            app.getString(R.string.pattern_operation_fiscalization),
                            null,
                            "update",
                            "OrderPrintEvent"
                    );
                    dialogFragment.openActivityForResult(intent, LockPatternActivity.class, this::onOkAuthResult);
                } else {
                    if (this.user != null) {
                        PBLUtils.generateAuthorizationUserNotification(app, user, user, "update", "OrderPrintEvent", app.getString(R.string.pattern_operation_fiscalization));
                        onOkClick(this.user);
                    } else {
                        Intent intent = LockPatternActivity.getOpeningIntent(
                                activity,
                                app.getString(R.string.pattern_operation_fiscalization),
                                null,
                                "update",
                                "OrderPrintEvent"
                        );
                        dialogFragment.openActivityForResult(intent, LockPatternActivity.class, this::onOkLockResult);
                    }
                }
                break;
			default:
				break;
        }
    }

    /**
     * Like onCancelClick, but sets receipt status printed and reports no kitchen items; only
     * containers with an order and a print-order action change status.
     */
    public void onOkClick(@Nullable User user) {
        for (TransactionContainer container : getSortedContainers()) {
            AppConnectionUtils.removeTransactionFromQueue(container.getTransaction());
            if (container.getOrder() != null && ("org.velterix.galmelor.printer.PRINT_ORDER_INVOICE".equals(container.getAction())
                    || "org.velterix.galmelor.printer.PRINT_ORDER".endsWith(container.getAction()))) {
                container.getOrder().setReceiptStatus(ReceiptStatus.printed, null, user, app, hasInvoiceCommand(container.getTransaction()) ? OrderPrintType.invoice : OrderPrintType.receipt);
            }
        }
        dialogFragment.dismissAllowingStateLoss();
    }

    @Override
    public void setContext(final BistroDialogFragment dialogBistroFragment) {
        this.dialogFragment = dialogBistroFragment;
        activity = dialogBistroFragment.getBistroActivity();
        app = activity.getApp();
    }
}
