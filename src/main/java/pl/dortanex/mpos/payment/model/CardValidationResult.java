package pl.dortanex.mpos.payment.model;

/**
 * Represent the card validation result
 */

public enum CardValidationResult
{

    /** Card data is invalid */
    INVALID,

    /** Card validation OK. Transaction can be started / continued */
    VALID,
    /** Card has been blocked */
    BLOCKED,
    /** Card cannot process transaction */
    ICC_UNUSABLE,

    /** Contactless interface cannot be used with this card */
    CONTACTLESS_CANNOT_BE_USED,
    /** Card not supported */
    CARD_NOT_SUPPORTED,
    /** Magnetic stripe cannot be used with this card */
    MAGSTRIPE_CANNOT_BE_USED;
}
