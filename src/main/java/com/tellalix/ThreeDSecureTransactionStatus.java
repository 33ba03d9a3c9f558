package com.tellalix;

/**
 * The status of a 3D Secure transaction.
 */
public enum ThreeDSecureTransactionStatus {

    /**
     * An empty value, such as when a ThreeDSecureTransactionStatus has not yet been set
     */
    Empty("-1"),

    /**
     * Attempted transaction status
     */
    Attempted("Attempted"),

    /**
     * Failed transaction status
     */
    Failed("Failed"),

    /**
     * None transaction status
     */
    None("None"),

    /**
     * Successful transaction status
     */
    Successful("Successful"),

    /**
     * Unknown transaction status
     */
    Unknown("Unknown");

    public final String code;

    ThreeDSecureTransactionStatus(String code) {
        this.code = code;
    }

    /**
     * Matching ignores case, so "failed" gives Failed. A null code throws NullPointerException,
     * and an unknown one throws IllegalArgumentException.
     */
    public static ThreeDSecureTransactionStatus parse(String code) {
        for (ThreeDSecureTransactionStatus codeCurrent : ThreeDSecureTransactionStatus.values()) {
            if (code.equalsIgnoreCase(codeCurrent.code)) {
                return codeCurrent;
            }
        }
        throw new IllegalArgumentException("Unknown code: " + code);
    }

    /**
     * Returns the wire code. Only Empty differs from its constant name, printing "-1".
     */
    @Override
    public String toString() {
        return this.code;
    }
}
