/*
 * Enumerates conversion states: reasons it cannot apply, eligibility, offer, acceptance, rejection
 * and error.
 */
package pl.dortanex.mpos.tms.api;

public enum DCCStatus {
	DCC_MERCHANT_NOT_ELIGIBLE, DCC_CARD_NOT_ELIGIBLE, DCC_TRANSACTION_NOT_ELIGIBLE, DCC_CURRENCY_THE_SAME,
	DCC_EXCHANGE_RATE_EXPIRED, DCC_CURRENCY_NOT_SUPPORTED, DCC_ELIGIBLE, DCC_NOT_OFFERED,
	DCC_REJECTED, DCC_ACCEPTED, DCC_ERROR;
}
