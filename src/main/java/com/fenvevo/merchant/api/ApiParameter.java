package com.fenvevo.merchant.api;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;

/**
 * Parameters that can be set on the {@link android.content.Intent}, each with
 * its expected type and the names it is accepted under.
 */
enum ApiParameter {

    AFFILIATE_KEY(String.class, "affiliate-key", "affiliateKey"),
    ACCESS_TOKEN(String.class, "access-token", "accessToken"),
    APP_ID(String.class, "app-id", "appId"),
    AMOUNT(BigDecimal.class, "total", "amount", "productAmount", "productTotal"),
    CURRENCY(String.class, "currency"),
    TITLE(String.class, "title", "productTitle"),
    RECEIPT_EMAIL(String.class, "receipt-email", "receiptEmail", "receiptEmailAddress"),
    RECEIPT_PHONE(String.class, "receipt-mobilephone", "receiptSms", "receiptPhoneNumber"),
    ADDITIONAL_INFO(Serializable.class, "addition-info", "additionalInfo", "additionInfo"),
    CALLBACK_ACTIVITY(String.class, "callback-activity", "responseActivity"),
    CALLBACK_URI_SUCCESS(String.class, "callbacksuccess", "callbackSuccess"),
    CALLBACK_URI_FAILURE(String.class, "callbackfail", "callbackFail"),
    CALLBACK_URI(String.class, "callback"),
    FOREIGN_TRANSACTION_ID(String.class, "foreign-tx-id", "ForeignTransactionId"),
    SKIP_SUCCESS_SCREEN(Boolean.class, "skip-screen-success"),
    TIP_AMOUNT(BigDecimal.class, "tip-amount");

    private final Class<?> mType;
    private final String[] mNames;

    ApiParameter(Class<?> type, String... names) {
        this.mType = type;
        this.mNames = names;
    }

    /**
     * Returns the type  matched by this {@link ApiParameter}
     *
     * @return the type matched
     */
    public final Class<?> getType() {
        return mType;
    }

    /**
     * Returns the canonical name, the first listed in the enumeration of
     * available names.
     * <p/>
     * To check a given name it is safer to use the {@link #nameMatches(String)}
     * method rather than direct string comparison.
     *
     * @return the expected name to be on the intent
     */
    public final String canonicalName() {
        // Every constant lists at least one name, so index 0 always exists.
        return mNames[0];
    }

    /**
     * Checks for the name matching the strings enumerated in this instance
     * ignoring case, dashes, underscores and surrounding whitespace
     *
     * @param name the name to be matched
     * @return true if the name matches
     */
    public final boolean nameMatches(String name) {
        // A null name throws NullPointerException here rather than returning false.
        name = normalise(name);
        for (final String name1 : mNames) {
            // Aliases such as "receipt-email" and "receiptEmail" normalise alike, so the repeat
            // costs only one extra comparison.
            if (normalise(name1).equals(name)) {
                return true;
            }
        }

        return false;
    }

    private static String normalise(String s) {
        // Locale.ENGLISH keeps lowercasing independent of the device locale, so "TITLE" still
        // becomes "title" under a Turkish locale. Dashes and underscores go first, then trim
        // removes only outer whitespace: " Foreign_Tx-Id " becomes "foreigntxid", while inner
        // spaces stay.
        return s.toLowerCase(Locale.ENGLISH)
                .replaceAll("[-_]", "")
                .trim();
    }

}
