/*
 * Lists the outcomes of a payment that are shown to the user.
 */
package pl.dortanex.mpos.payment.model;

public enum PaymentUserStatus {
	ACCEPTED,
	DECLINED,
	IN_DOUBT,
	ABORTED,
	CANCELLED,
	VOIDED,
	PREAUTHORIZED,
	PREAUTHORIZATION_COMPLETED
}
