/*
 * Outcome of cardholder verification: correct, incorrect or not known.
 */
package pl.dortanex.mpos.tms.api;

public enum CardholderVerificationResult {
	CORRECT, INCORRECT, UNKNOWN;
}
