package pl.dortanex.mpos.mobile.payment.reader;

/**
 * Specialized card reader error kind.
 */
public enum EMVErrorStatus {
    /**
     * Used when no more specific cause applies.
     */
    UNSPECIFIED,
    /** Communication with the card reader has been lost */
    CARD_READER_COMMUNICATION,
    /** Cancelled normally by user. */
    CANCELLED,
    /** Aborted by EMV kernel, i.e. invalid processing flow state. */
    ABORTED,
    /** PIN entry has been cancelled by user */
    PIN_ENTRY_CANCELLED,
    /** PIN entry timeout elapsed - operation cancelled */
    PIN_ENTRY_TIMEOUT,
    /**
     * Timeout while waiting for the DCC decision.
     */
    DCC_DECISION_TIMEOUT,
    /** Invalid PIN entered */
    PIN_INVALID,
    /** Internal application error, i.e. unexpected EMV API behavior. */
    INTERNAL_APPLICATION_ERROR
}
