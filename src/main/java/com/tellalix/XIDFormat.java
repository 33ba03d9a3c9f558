/*
 * Enumerates the XID formats, whose codes equal their constant names, so parse accepts the names
 * in any case.
 */
package com.tellalix;

public enum XIDFormat
{
	Ascii("Ascii"),
	AsciiHex("AsciiHex"),
	Base64("Base64");

	/**
	 * A null code throws NullPointerException rather than IllegalArgumentException.
	 */
	public static XIDFormat parse(String code) {
		for (XIDFormat value : XIDFormat.values()) {
			if (code.equalsIgnoreCase(value.toString())) {
				return value;
			}
		}
		throw new IllegalArgumentException("Unknown code: " + code);
	}

	private XIDFormat(String code)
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
