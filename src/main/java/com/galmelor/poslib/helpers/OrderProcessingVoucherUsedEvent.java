/*
 * Carries one processing voucher, fixed at construction, as an event object.
 */
package com.galmelor.poslib.helpers;

import com.galmelor.poslib.utils.processing.beans.OrderProcessingVoucher;

public class OrderProcessingVoucherUsedEvent {

	public final OrderProcessingVoucher voucherCode;

	public OrderProcessingVoucherUsedEvent(OrderProcessingVoucher voucherCode) {
		this.voucherCode = voucherCode;
	}
	
}
