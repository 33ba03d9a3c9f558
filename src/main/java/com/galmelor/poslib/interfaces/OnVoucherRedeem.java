package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.helpers.VoucherReedemFailed;

import java.util.List;

/**
 * Interface for voucher redeem event callback.
 *
 */
public interface OnVoucherRedeem {
    
	/**
	 * Voucher redeem error.
	 * @param e exception.
	 */
    void onVoucherRedeemError(Exception e);

    /**
	 * Voucher redeem failed.
	 * @param voucherCode connected voucher code.
	 * @param msgs list of error messages.
	 */
    void onVoucherRedeemFailed(String voucherCode, List<VoucherReedemFailed> msgs);

    /**
	 * On voucher redeemed.
	 */
    void onVoucherRedeem();
}
