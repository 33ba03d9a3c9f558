/*
 * Holds one print job: an ordered list of commands plus the state a printer queue tracks while
 * sending it, namely retries, an unable-response flag, a queue block and the receipt count
 * reported by the printer. The order id is taken once, at construction, from the first command
 * that carries an order. Equality and hash code depend only on the id, so a transaction rebuilt
 * with the same id matches entries already queued. createdAt comes from System.nanoTime(), so it
 * is only useful for ordering within one process run.
 */
package com.galmelor.poslib.printer;

import android.util.Log;

import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnKitchenNotify;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Transaction {
	/**
	 * Stored as passed in, not copied; the list built by the varargs constructor is fixed-size
	 * because it comes from Arrays.asList.
	 */
	public final List<AbstractCommand> commands;
	
	public final UUID id;
	public final UUID orderId;
	public final BistroDevice device;
	public String action;
	public List<OrderItem> orderItems;
	public final long createdAt;
	
	/**
	 * -1 means no count has been recorded yet; see checkReceiptCount.
	 */
	public volatile int receiptCount = -1;
	
	public volatile boolean unableResponse = false;
	public volatile int retries = 0;
	
	public boolean queueBlocked = false;

	public Transaction(AbstractCommand... commands) {
		this(Arrays.asList(commands));
	}

	public Transaction(List<AbstractCommand> commands) {
		this(null, commands);
	}
	
	public Transaction(BistroDevice device, List<AbstractCommand> commands) {
		this (UUID.randomUUID(), device, commands);
	}
	
	public Transaction(UUID id, BistroDevice device, List<AbstractCommand> commands) {
		this.commands = commands;
		this.device = device;
		this.id = id;
		this.createdAt = System.nanoTime();
		
		UUID orderId = null;
		// Stops at the first command with a non-null order, so with commands for orders A then B
		// the order id is A's; with no such command it stays null.
		for(AbstractCommand command : commands) {
			if (command.getOrder() != null) {
				orderId = command.getOrder().getId();
				break;
			}
		}
		
		this.orderId = orderId;
	}

	public Transaction(UUID id, BistroDevice device) {
		this(id, device, Collections.emptyList());
	}

	public Transaction(UUID id) {
		this(id, null, Collections.emptyList());
	}
	
	/**
	 * Only the first call stores a count; later calls compare against it without updating it. With
	 * a stored 3, a new count of 4 blocks the queue and returns false, while 3 or 2 return true.
	 */
	public boolean checkReceiptCount(int newReceiptCount) {
		Log.w("CheckReceiptCount", "OldreceiptCount: " + receiptCount + ", newReceiptCount: " + newReceiptCount);
		if (receiptCount == -1) {
			this.receiptCount = newReceiptCount;
			return true;
		}
		
		if (newReceiptCount > this.receiptCount) {
			this.queueBlocked = true;
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean equals(Object o) {
		return o instanceof Transaction && id.equals(((Transaction) o).id) && getClass().equals(o.getClass());
	}
	
	public String getAction() {
		return action;
	}
	
	public List<AbstractCommand> getCommands() {
		return commands;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public BistroDevice getDevice() {
		return device;
	}

	public UUID getId() {
		return id;
	}

	public OnKitchenNotify getKitchenCommand() {
		for (AbstractCommand command : this.commands) {
			if (command instanceof OnKitchenNotify) {
				return (OnKitchenNotify) command;
			}
		}
		return null;
	}

	public UUID getOrderId() {
		return orderId;
	}
	
	public List<OrderItem> getOrderItems() {
		return orderItems;
	}

	public OrderPrintType getPrintType() {
		return PBLPrinterUtils.translateActionToOrderPrintType(this.action);
	}

	public int getReceiptCount() {
		return this.receiptCount;
	}

	public int getRetriesFailed() {
		return this.retries;
	}

	public void incrementRetries() {
		++this.retries;
	}

	@Override
	public int hashCode() {
		return (id != null) ? id.hashCode() : 0;
	}

	public boolean isAppTransaction() {
		return device != null && !device.isDev();
	}

	public boolean isQueueBlocked() {
		return queueBlocked;
	}
	
	public boolean isUnableResponse() {
		return this.unableResponse;
	}

	/**
	 * Clears all three failure markers together so a requeued transaction starts over.
	 */
	public void resetCounter() {
		this.retries = 0;
		this.queueBlocked = false;
		this.setUnableResponse(false);
	}

	public boolean retryLimitExceeded() {
		return this.retries >= PrinterService.PRINTER_RETRY_COUNT;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setOrderItems(List<OrderItem> orderItems) {
		this.orderItems = orderItems;
	}

	public void setReceiptCount(int receiptCount) {
		this.receiptCount = receiptCount;
	}

	public void setUnableResponse(boolean ur) {
		this.unableResponse = ur;
	}
}
