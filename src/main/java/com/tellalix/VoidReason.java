/*
 * Enumerates void reasons, each paired with a string code returned by toString and read by parse.
 */
package com.tellalix;

public enum VoidReason
{
	Empty("-1"),
	CommunicationFailure("05"),
	PrintFailure("02"),
	ResetOrPowerFailure("04"),
	TransactionFailure("01"),
	VendFailure("03");

	/**
	 * The code must match exactly apart from case: "05" gives CommunicationFailure, but "5"
	 * throws.
	 */
	public static VoidReason parse(String code) {
		for (VoidReason value : VoidReason.values()) {
			if (code.equalsIgnoreCase(value.toString())) {
				return value;
			}
		}
		throw new IllegalArgumentException("Unknown code: " + code);
	}

	private VoidReason(String code)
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
