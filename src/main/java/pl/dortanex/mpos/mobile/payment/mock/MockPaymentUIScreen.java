/*
 * Lists the screens MockPaymentUI can record. Every value except AMOUNT_ENTRY and COMMUNICATION is
 * set by one of its show callbacks; those two can be reached only through setScreen.
 */
package pl.dortanex.mpos.mobile.payment.mock;

public enum MockPaymentUIScreen {
	AMOUNT_ENTRY,

	INUT_SIGNATURE,

	ASK_SIGNATURE_CONFIRMATION,

	ASK_CONFIRMATION,

	/**
	 * Set by showTransactionEnded; the constant for a successful end of a transaction.
	 */
	ASK_RECEIPT,

	CANCELLED,

	COMMUNICATION,

	EMV_ENTER_PIN,

	EMV_ERROR,

	EMV_INIT,

	EMV_INSERT_CARD,

	EMV_PROCESSING,

	CONFIRMATION_ERROR,

	/**
	 * Host Communication started
	 */
	HOST_COMMUNICATION,

	IN_DOUBT,

    DRAG_MAGSTRIPE,

    USE_EMV,

    REMOVE_CARD,

    EMV_CARD_ERROR,

	/**
     * Declined
     */
    DECLINED,

    CARD_VALIDATION_ERROR,

	/**
     * Confirmed
     */
    CONFIRMED,

	/**
	 * Reversed/void
	 */
	REVERSED,

    CONTACTLESS_CANNOT_BE_USED,

    PIN_INCORECT_ENTERED,

    IN_DOUBT_QUESTION,

    START_MANUAL_ENTRY,

    REQUEST_MANUAL_INFO,

    DCC_QUESTION,

    CONSUMER_DEVICE_PRESENTED,
}
