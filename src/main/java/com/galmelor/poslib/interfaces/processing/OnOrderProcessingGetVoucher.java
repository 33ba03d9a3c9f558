package com.galmelor.poslib.interfaces.processing;

import com.galmelor.poslib.utils.processing.beans.OrderProcessingVoucher;

/**
 * Interface for order processing get voucher event.
 *
 */
public interface OnOrderProcessingGetVoucher {
    
	/**
	 * Order processing get voucher success.
	 * @param voucher voucher bean.
	 */
    void onOrderProcessingGetVoucherSuccess(OrderProcessingVoucher voucher);

    /**
	 * Order processing get voucher failed.
	 * @param message message for failed get voucher.
	 */
    void onOrderProcessingGetVoucherFailed(String message);
}
