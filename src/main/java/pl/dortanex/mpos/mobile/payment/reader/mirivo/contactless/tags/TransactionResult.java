/*
 * Names the outcome of a transaction from the reader's one-byte result code.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags;

public enum TransactionResult {

    APPROVED, DECLINED, TRY_ANOTHER_INTERFACE, END_APPLICATION, CONTACTLESS_ERROR, DCC_REQUEST, UNKNOWN;

    /**
     * Codes must match exactly. Anything unlisted, including 2, 3 or negative bytes, returns
     * UNKNOWN instead of throwing.
     */
    public static TransactionResult getByCode(byte code) {
        switch (code) {
            case 0:
                return END_APPLICATION;
            case 1:
                return TRY_ANOTHER_INTERFACE;
            case 8:
                return APPROVED;
            case 4:
                return DECLINED;
            case 5:
                return DCC_REQUEST;
            case 0x10:
                return CONTACTLESS_ERROR;
            default:
                return UNKNOWN;
        }
    }
}
