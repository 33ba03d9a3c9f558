/*
 * Enumerates voice referral outcomes, each tied to a numeric string code that toString returns and
 * parse reads back.
 */
package com.tellalix;

public enum VoiceReferralResult
{
	Empty("-1"),
	Approved("0"),
	Declined("1"),
	ApprovedOffline("2"),
	DeclinedOffline("3"),
	Cancelled("4");

	/**
	 * Matches codes, not names: "2" yields ApprovedOffline, while "Approved" throws.
	 */
	public static VoiceReferralResult parse(String code) {
		for (VoiceReferralResult value : VoiceReferralResult.values()) {
			if (code.equalsIgnoreCase(value.toString())) {
				return value;
			}
		}
		throw new IllegalArgumentException("Unknown code: " + code);
	}

	private VoiceReferralResult(String code)
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return code;
	}

	public final String code;
};
