/*
 * Immutable event object carrying only the voucher code it was created with.
 */
package com.galmelor.poslib.helpers;

import com.galmelor.poslib.db.beans.VoucherCode;

public class VoucherUsedEvent {
	
	public final VoucherCode voucherCode;
	
	public VoucherUsedEvent(VoucherCode voucherCode) {
		this.voucherCode = voucherCode;
	}
	
}
