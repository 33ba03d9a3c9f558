package pl.dortanex.mpos.tms.api;

/**
 * Reason given for a missing CVV2, carried in ManualInfo for manually entered cards.
 */
public enum Cvv2AbsenceReason {
	CARDHOLDER_REFUSAL, // Cardholder reported that no Card Verification Value 2 (CVV2) was provided.
	NOT_ELIGIBLE, // Card Verification Value 2 is not available because the merchant is not qualified to receive one.
	NOT_PRESENT // No Card Verification Value 2 was found for the Transaction.
}
