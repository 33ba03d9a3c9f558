/*
 * Enumerates XML character encodings, each code being the standard charset name, which toString
 * returns.
 */
package com.tellalix;

public enum XMLEncoding
{
	US_ASCII("US-ASCII"),
	UTF_16("UTF-16"),
	UTF_8("UTF-8");

	/**
	 * Takes the hyphenated form: "utf-8" gives UTF_8, while "UTF_8" throws.
	 */
	public static XMLEncoding parse(String code) {
		for (XMLEncoding value : XMLEncoding.values()) {
			if (code.equalsIgnoreCase(value.toString())) {
				return value;
			}
		}
		throw new IllegalArgumentException("Unknown code: " + code);
	}

	private XMLEncoding(String code)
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
