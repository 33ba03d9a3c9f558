/*
 * Maps the reader's decline-reason code to a named reason, with NONE as the catch-all.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

public enum DeclineReason {

    FAILED(0),
    TIMEOUT(1),
    CANCELED(2),
    CARD_BLOCKED(3),
    DOUBLE_TAP(4),
    INVALID_CARD(0x63),
    NONE(0xFF);

    private final int mirivoValue;

    public int getMirivoValue() {
        return mirivoValue;
    }

    private DeclineReason(int mirivoValue) {
        this.mirivoValue = mirivoValue;
    }

    /**
     * Searches every constant linearly and compares the signed byte with each int code. Codes 0 to
     * 4 and 0x63 match directly. A byte of 0xFF arrives as -1 and matches nothing, but it still
     * ends up as NONE through the fallback.
     */
    public static DeclineReason findByMirivoValue(final byte mirivoValue) {
        return FluentIterable.of(DeclineReason.values()).filter(new Predicate<DeclineReason>() {

            @Override
            public boolean apply(DeclineReason reason) {
                return reason.getMirivoValue() == mirivoValue;
            }
        }).first().or(DeclineReason.NONE);
    }

}
