package com.tellalix;

/**
 * The result of a <see cref="DataEntryRequest"/>
 */
public enum ResultCode {

    /**
     * An empty value, such as when a ResultCode has not yet been set
     */
    Empty("-1"),

    /**
     * The <see cref="DataEntryRequest"/> was approved
     */
    Approved("0"),

    /**
     * The <see cref="DataEntryRequest"/> was declined
     */
    Declined("1"),

    /**
     * The merchant must call the <see cref="Response.VoiceReferralTelephoneNumber"/> to obtain authorisation
     * or the related <see cref="AuthorisationEntity"/> details
     */
    VoiceReferralRequired("2"),

    PartialApproval("10"),

    /**
     * Used for the TestRequest only to indicate the response was OK
     */
    TestOK("99");

    public final String code;

    ResultCode(String code) {
        this.code = code;
    }

    /**
     * Matching ignores case. code must not be null, since that throws NullPointerException, and an
     * unmatched value throws IllegalArgumentException.
     */
    public static ResultCode parse(String code) {
		for (ResultCode codeCurrent : ResultCode.values()) {
			if (code.equalsIgnoreCase(codeCurrent.code)) {
				return codeCurrent;
			}
		}
        throw new IllegalArgumentException("Unknown code: " + code);
    }

    /**
     * Returns the wire code, not the constant name, so Approved prints as "0".
     */
    @Override
    public String toString() {
        return this.code;
    }
}
