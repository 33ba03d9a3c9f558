/*
 * Wraps a transaction for one printer and one action so print jobs can be ordered in a priority
 * queue and matched against each other. The constructor fixes the action's priority, reads an
 * optional external id from the bundle and writes the action back into the transaction, so the
 * transaction reports the action of the container built for it last. compareTo groups containers
 * by connection type, then orders jobs on the same printer by action priority and age, and jobs on
 * different printers by printer priority and id. Equality uses a random id per container, so two
 * containers for one transaction never compare equal.
 */
package com.galmelor.poslib.printer;

import android.os.Bundle;

import com.galmelor.poslib.PrinterCommands;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.util.UUID;

public class TransactionPriorityContainer implements Comparable<TransactionPriorityContainer>, PrinterCommands{
	public final long createdTime;
	
	public final UUID id;
	
	public final Printer printer;
	public final Transaction transaction;
	public final DeviceConnectionType connectionType;
	public final String action;
	public final String externalId;
	public final int priority;
	
	public TransactionPriorityContainer(Printer printer, Transaction transaction, String action, Bundle bundle) {
		// Wall-clock milliseconds, since isOld compares it with System.currentTimeMillis();
		// compareTo orders by the transaction's createdAt instead.
		this.createdTime = PBLDateUtils.getDate().getTime();
		this.id = UUID.randomUUID();
		
		this.printer = printer;
		this.transaction = transaction;
		this.connectionType = printer.getConnectionType();
		this.action = action;
		this.externalId = bundle != null && bundle.containsKey("bundle_external_identifier") ? bundle.getString("bundle_external_identifier") : null;
		transaction.setAction(action);
		
		this.priority = getPrintPriority(action);
	}

	/**
	 * A higher value prints earlier among containers for the same printer, whatever their order.
	 * Unknown or null actions get 0. For example, OPEN_DRAWER (110) comes before
	 * PRINT_ORDER (100), which comes before NOTIFY_KITCHEN (40).
	 */
	public static int getPrintPriority(String action) {
		// Several actions share a value, such as PRINT_ORDER and PRINT_ORDER_INVOICE at 100; such
		// ties on one printer fall back to transaction age in compareTo.
		int prevPriority = 0;
		
		if ("org.velterix.galmelor.printer.OPEN_DRAWER".equals(action)) {
			prevPriority = 110;
		} else if ("org.velterix.galmelor.printer.PRINT_ORDER".equals(action)) {			
			prevPriority = 100;
		} else if ("org.velterix.galmelor.printer.PRINT_ORDER_INVOICE".equals(action)) {
			prevPriority = 100;
		} else if ("org.velterix.galmelor.printer.PRINT_CHARGE_POINTS".equals(action)) {
			prevPriority = 98;
		} else if ("org.velterix.galmelor.printer.PRINT_ORDER_TRIAL".equals(action)) {
			prevPriority = 98;
		} else if ("org.velterix.galmelor.printer.PRINT_SHORT_NO".equals(action)) {
			prevPriority = 95;
		} else if ("org.velterix.galmelor.printer.PRINT_BARCODE".equals(action)) {
			prevPriority = 99;
		} else if ("org.velterix.galmelor.printer.REFUNDABLE_DEPOSIT".equals(action)) {
			prevPriority = 98;
		} else if ("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CONFIRMATION".equals(action)) {
			prevPriority = 101;
		} else if ("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CONFIRMATION_COPY".equals(action)) {
			prevPriority = 99;
		} else if ("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CANCELLATION".equals(action)) {
			prevPriority = 90;
		} else if ("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_CANCELLATION_COPY".equals(action)) {
			prevPriority = 89;
		} else if ("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_VOID".equals(action)) {
			prevPriority = 88;
		} else if ("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_VOID_COPY".equals(action)) {
			prevPriority = 87;
		} else if ("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_REFUND".equals(action)) {
			prevPriority = 86;
		} else if ("org.velterix.galmelor.printer.PRINT_CARD_TRANSACTION_REFUND_COPY".equals(action)) {
			prevPriority = 85;
		} else if ("org.velterix.galmelor.printer.PRINT_KEKEMEKE".equals(action)) {
			prevPriority = 80;
		} else if ("org.velterix.galmelor.printer.PRINT_DIRECTBISTRO".equals(action)) {
			prevPriority = 81;
		} else if ("org.velterix.galmelor.printer.PRINT_QR_PROMO".equals(action)) {
			prevPriority = 82;
		} else if ("org.velterix.galmelor.printer.NOTIFY_DELIVERY".equals(action)) {
			prevPriority = 50;
		} else if ("org.velterix.galmelor.printer.NOTIFY_KITCHEN".equals(action)) {
			prevPriority = 40;
		}
		return prevPriority;
	}
	
	/**
	 * True only when this container's action is PRINT_ORDER or PRINT_ORDER_INVOICE and the other
	 * container has exactly the same action; a PRINT_ORDER paired with a PRINT_ORDER_INVOICE gives
	 * false.
	 */
	public final boolean isFiscalPrintAction(TransactionPriorityContainer container) {
		return ("org.velterix.galmelor.printer.PRINT_ORDER_INVOICE".equals(action)
				|| "org.velterix.galmelor.printer.PRINT_ORDER".equals(action))
				&& action.equals(container.getAction()); 
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof TransactionPriorityContainer) {
			TransactionPriorityContainer another = (TransactionPriorityContainer) o;
			return this.id.equals(another.getId());
		}
		
		return false;
	}

	public String getAction() {
		return this.action;
	}

	public String getExternalId() {
		return this.externalId;
	}

	public UUID getId() {
		return this.id;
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
	
	public DeviceConnectionType getType() {
		return connectionType;
	}

	/**
	 * 30 * 60 * 1000 is 1,800,000 ms, so a container counts as old once it is more than thirty
	 * minutes past its createdTime.
	 */
	public boolean isOld() {
		return (createdTime + 30 * 60 * 1000) < System.currentTimeMillis();
	}

	/**
	 * Matches two fiscal prints of the same action for the same order on an equal printer; a null
	 * container, printer, transaction or order id makes the result false instead of throwing.
	 */
	public boolean isTheSameFiscalPrint(TransactionPriorityContainer container) {
		return container != null && printer != null && transaction != null && transaction.getOrderId() != null
				&& container.getTransaction() != null && isFiscalPrintAction(container)
				&& printer.equals(container.getPrinter())
				&& transaction.getOrderId().equals(container.getTransaction().getOrderId());
	}

	@Override
	public int compareTo(TransactionPriorityContainer another) {
		// A lower connection-type index sorts first, whatever the printer or action.
		if (getType().getIndex() < another.getType().getIndex()) {
			return -1;
		}
		
		if (getType().getIndex() > another.getType().getIndex()) {
			return 1;
		} 
		
		// Same printer: higher priority first, so with priorities 110 and 100 the 110 container
		// returns -1 and comes out first; equal priorities fall back to the earlier transaction
		// createdAt.
		if (printer.getId().equals(another.getPrinter().getId())) {			
			if (getPriority() < another.getPriority()) {
				return 1;
			}
			
			if (getPriority() > another.getPriority()) {
				return -1;
			}
			
			return Long.compare(transaction.getCreatedAt(), another.getTransaction().getCreatedAt());
		} else {
			// Different printers: lower printer priority sorts first, and the printer id breaks a
			// tie.
			if (printer.getPriority() != another.getPrinter().getPriority()) {
				return Integer.compare(printer.getPriority(), another.getPrinter().getPriority());
			} else {
				return printer.getId().compareTo(another.getPrinter().getId());
			}
		}
	}	
}
