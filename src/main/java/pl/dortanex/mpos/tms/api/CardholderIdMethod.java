/*
 * Enumerates how the cardholder is identified, including UNKNOWN and NONE options.
 */
package pl.dortanex.mpos.tms.api;

public enum CardholderIdMethod {
	UNKNOWN, PIN, SIGNATURE, NONE;
}
