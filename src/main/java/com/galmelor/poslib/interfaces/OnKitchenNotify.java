package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.db.beans.OrderItem;

import java.util.List;

/**
 * The command of a kitchen print job that knows which order items it notifies
 * (Transaction.getKitchenCommand).
 */
public interface OnKitchenNotify {

	List<OrderItem> getOrderItems();
}
