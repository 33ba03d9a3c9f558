/*
 * Enumerates verification outcomes, each tied to a string code used by toString and parse.
 */
package com.tellalix;

public enum VerificationResult
{
	Empty("-1"),
	Matched("Matched"),
	NotChecked("NotChecked"),
	NotMatched("NotMatched"),
	NotSupplied("NotSupplied"),
	PartialMatch("PartialMatch");

	/**
	 * Compares against the code, not the constant name, ignoring case, so "-1" gives Empty while
	 * "empty" throws.
	 */
	public static VerificationResult parse(String code) {
		for (VerificationResult value : VerificationResult.values()) {
			if (code.equalsIgnoreCase(value.toString())) {
				return value;
			}
		}
		throw new IllegalArgumentException("Unknown code: " + code);
	}

	private VerificationResult(String code)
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
