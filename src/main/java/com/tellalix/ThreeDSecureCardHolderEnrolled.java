package com.tellalix;

/**
 * The result of a card holder being enrolled for 3D Secure.
 */
public enum ThreeDSecureCardHolderEnrolled {

    /**
     * An empty value, such as when a ThreeDSecureCardHolderEnrolled has not yet been set
     */
    Empty("-1"),

    /**
     * The card holder was not enrolled
     */
    No("No"),

    /**
     * None enrollment status
     */
    None("None"),

    /**
     * Unknown enrollment status
     */
    Unknown("Unknown"),

    /**
     * The card holder is enrolled
     */
    Yes("Yes");

    public final String code;

    ThreeDSecureCardHolderEnrolled(String code) {
        this.code = code;
    }

    /**
     * Matching ignores case, so "yes" gives Yes. A null code throws NullPointerException, and an
     * unknown one throws IllegalArgumentException.
     */
    public static ThreeDSecureCardHolderEnrolled parse(String code) {
        for (ThreeDSecureCardHolderEnrolled codeCurrent : ThreeDSecureCardHolderEnrolled.values()) {
            if (code.equalsIgnoreCase(codeCurrent.code))
            {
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
