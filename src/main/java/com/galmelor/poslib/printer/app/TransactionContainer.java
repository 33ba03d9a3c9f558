/*
 * Holds a queued print transaction together with its printer, order and action, a priority derived
 * from the action and a timestamp that drives staleness. compareTo puts higher-priority containers
 * first. isTheSameFiscalPrint detects two order-print jobs for the same printer and order.
 */
package com.galmelor.poslib.printer.app;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.TransactionPriorityContainer;

public class TransactionContainer implements Comparable<TransactionContainer> {

    public final Printer printer;
    public final Order order;
    public final Transaction transaction;
    public final String action;
    public final int priority;
    /**
     * Not final, because closing a dialog resets it.
     */
    public long timestamp;
    /**
     * Volatile, because another thread such as CheckTransactionRunnable reads it through isStale.
     */
    public volatile boolean dialogOpen = false;

    public TransactionContainer(final Printer printer, final Order order,
                                final Transaction transaction, final String action) {
        this.printer = printer;
        this.order = order;
        this.transaction = transaction;
        this.timestamp = System.currentTimeMillis();
        this.action = action;
        this.priority = TransactionPriorityContainer.getPrintPriority(action);
    }

    /**
     * True only when this action is one of the two order-print actions and the other container has
     * the identical action. Two equal actions of any other kind never match.
     */
    public final boolean matchesFiscalAction(TransactionContainer transactionContainer) {
        return (("org.velterix.galmelor.printer.PRINT_ORDER_INVOICE".equals(action)
                || "org.velterix.galmelor.printer.PRINT_ORDER".equals(action))
                && action.equals(transactionContainer.getAction()));
    }

    /**
     * Stale means no dialog is open and more than 120000 ms have passed since creation or the last
     * dialog close. For example, a timestamp of 1,000,000 becomes stale once the clock passes
     * 1,120,000.
     */
    public boolean isStale() {
        return !dialogOpen && timestamp + 120000L < System.currentTimeMillis();
    }

    public String getAction() {
        return action;
    }

    public Order getOrder() {
        return order;
    }

    public Printer getPrinter() {
        return printer;
    }

    public int getPriority() {
        return priority;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public boolean isDialogOpen() {
        return dialogOpen;
    }

    /**
     * Requires a non-null order id on this transaction. If the other order id is null, equals
     * simply returns false.
     */
    public boolean isTheSameFiscalPrint(TransactionContainer transactionContainer) {
        return transactionContainer != null
                && printer != null
                && transaction != null
                && transaction.getOrderId() != null
                && transactionContainer.getTransaction() != null
                && matchesFiscalAction(transactionContainer)
                && printer.equals(transactionContainer.getPrinter())
                && transaction.getOrderId().equals(transactionContainer.getTransaction().getOrderId());
    }

    public void setDialogOpen(boolean dialogOpen) {
        this.dialogOpen = dialogOpen;
        // Closing the dialog restarts the 2-minute window; opening it leaves the timestamp
        // unchanged.
        if (!dialogOpen) {
            this.timestamp = System.currentTimeMillis();
        }
    }

    @Override
    public int compareTo(TransactionContainer transactionContainer) {
        if (printer != null && printer.equals(transactionContainer.getPrinter())
                && transaction != null && transactionContainer.getTransaction() != null) {
            if (getTransaction().getOrderId() != null
                    && transactionContainer.getTransaction().getOrderId() != null
                    && getTransaction().getOrderId().equals(transactionContainer.getTransaction().getOrderId())) {
                // Higher priority sorts first: priority 5 against 2 returns -1. For the same
                // order, equal priorities compare as 0 without looking at creation time.
                if (getPriority() < transactionContainer.getPriority()) {
                    return 1;
                } else if (getPriority() > transactionContainer.getPriority()) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                if (getPriority() < transactionContainer.getPriority()) {
                    return 1;
                } else if (getPriority() > transactionContainer.getPriority()) {
                    return -1;
                } else {
                    // For different orders with equal priority, the earlier createdAt comes first.
                    return Long.compare(transaction.getCreatedAt(), transactionContainer.getTransaction().getCreatedAt());
                }
            }
        } else if (printer != null && transactionContainer.getPrinter() != null) {
            // Containers for different printers, or with a missing transaction, are ordered by
            // printer id.
            return printer.getId().compareTo(transactionContainer.getPrinter().getId());
        }
        // If either printer is null, the two containers compare as equal.
        return 0;
    }
}
