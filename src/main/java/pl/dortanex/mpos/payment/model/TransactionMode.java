/*
 * Whether the card was present or its data was keyed in by hand.
 */
package pl.dortanex.mpos.payment.model;

public enum TransactionMode {
    CARD_PRESENT, MANUAL_ENTRY
}
