package pl.dortanex.mpos.payment.model;

/**
 * Represent the reason of cancelling transaction EMV flow
 */

public enum CancelReason
{
    /** Transaction has been cancelled, by user */
    USER,
    /** Transaction has been aborted during PIN entry */
    PIN_ENTRY;
}
