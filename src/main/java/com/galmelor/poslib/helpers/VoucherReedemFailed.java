/*
 * Records why a voucher redemption failed, keeping the reason as a raw string and turning the
 * known reasons into localized text.
 */
package com.galmelor.poslib.helpers;

import android.content.Context;

import com.galmelor.poslib.R;

import java.util.UUID;

public class VoucherReedemFailed {
	
	/**
	 * Kept as a string rather than the enum, so unrecognised reasons are stored as passed in.
	 */
	public final String reason;
	public final UUID voucherCodeId;
	
	public enum VoucherReedemFailedReasons {
		voucher_not_found,
		voucher_disabled,
		voucher_expired,
		voucher_used_up,
		card_expired,
		invalid_reward;
		
		/**
		 * Returns a new array on each call, in declaration order, so callers may modify it freely.
		 */
		public static VoucherReedemFailedReasons[] all() {
			return new VoucherReedemFailedReasons[] {
				voucher_not_found,
				voucher_disabled,
				voucher_expired,
				voucher_used_up,
				card_expired,
				invalid_reward
			};
		}
		
	}
	
	public VoucherReedemFailed(UUID voucherCodeId, String reason) {
		this.voucherCodeId = voucherCodeId;
		this.reason = reason;
	}

	public String getReason() {
		return reason;
	}

	/**
	 * Compares the reason against each constant's name; a known reason such as voucher_expired
	 * gives its localized message wrapped in parentheses, while any other value, null included,
	 * gives an empty string.
	 */
	public String getReasonText(Context context) {
		if (VoucherReedemFailedReasons.voucher_not_found.name().equals(reason)) {
			return "(" + context.getString(R.string.voucher_not_found_error) + ")";
		} else if (VoucherReedemFailedReasons.voucher_disabled.name().equals(reason)) {
			return "(" + context.getString(R.string.voucher_disabled_error) + ")";
		} else if (VoucherReedemFailedReasons.voucher_expired.name().equals(reason)) {
			return "(" + context.getString(R.string.voucher_expired_error) + ")";
		} else if (VoucherReedemFailedReasons.voucher_used_up.name().equals(reason)) {
			return "(" + context.getString(R.string.voucher_used_error) + ")";
		} else if (VoucherReedemFailedReasons.card_expired.name().equals(reason)) {
			return "(" + context.getString(R.string.voucher_card_error) + ")";
		} else if (VoucherReedemFailedReasons.invalid_reward.name().equals(reason)) {
			return "(" + context.getString(R.string.voucher_reward_error) + ")";
		}
		return "";
	}

	public UUID getVoucherCodeId() {
		return voucherCodeId;
	}
	
}
