package com.tellalix.cardeasemobile;

/**
 * Receipt template that ReceiptData picks for one acquirer and provider pair. The first commit
 * holds neither the pair's ids nor any layout of its own: the ids stay null, so no merchant
 * account selects it, and it prints the base layout.
 */
class SchemeReceiptZ extends AbstractReceiptData {
    private static final long serialVersionUID = 1L;

    public static String primaryAcquirerId;
    public static String alternateAcquirerId;
    public static String primaryProviderId;
    public static String alternateProviderId;

    public SchemeReceiptZ(Transaction2 transaction) {
        super(transaction);
    }

    /** No card tags are printed. */
    @Override
    public java.util.ArrayList getAllowedTags() {
        return new java.util.ArrayList();
    }
}
