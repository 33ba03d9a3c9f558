package pl.dortanex.mpos.payment.model;

/**
 * Represent the selected cardholder VerificationMethod resulted from EMV procedure
 */

public enum CardholderVerificationMethod
{
    /**
     * The declaration order gives the ordinal values, so reordering changes ordinal() and any
     * stored ordinals.
     */
    VERIFIED,
    PIN,

    NONE,
    INVALID,
    CVM_FAIL,
    OFFLINE_PLAINTEXT_TEXT,
    ONLINE_PIN,
    OFFLINE_PLAINTEXT_PIN_AND_SIGNATURE,
    OFFLINE_ENCIPHERED_PIN,
    OFFLINE_ENCIPHERED_PIN_AND_SIGNATURE,
    SIGNATURE_ONLY,
    APPROVE_CVM;
}
