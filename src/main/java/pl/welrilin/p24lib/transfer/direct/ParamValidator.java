package pl.welrilin.p24lib.transfer.direct;

import android.text.TextUtils;

/**
 * Performs constructor-like validation of {@code TransactionParams}.
 */
abstract class ParamValidator {

    /* Merchant ID must be > 0 */
    private static final int P24_MERCHANT_ID_MAX_LEN = 0;

    /* Maximal email length */
    private static final int P24_MAIL_MAX_LEN = 50;

    /* Expected currency length */
    private static final int P24_CURRENCY_LEN = 3;

    /* Expected country length */
    private static final int P24_COUNTRY_LEN = 2;

    /* Maximal expected description length */
    private static final int P24_DESCRIPTION_MAX_LEN = 1024;

    /* Maximal expected P24 URL status length */
    private static final int P24_URL_STATUS_MAX_LEN = 250;

    /* Maximal expected session ID length */
    private static final int P24_SESSION_ID_MAX_LEN = 100;

    /**
     * Validates CRC
     *
     * @param crc CRC to validate
     * @throws IllegalArgumentException if CRC empty
     */
    public static void validateCrc(String crc) {
        if (TextUtils.isEmpty(crc)) {
            throw new IllegalArgumentException("CRC is empty");
        }
    }

    /**
     * Validates transaction amount.
     *
     * @param amount Amount to validate
     * @throws IllegalArgumentException if amount is smaller than 1
     */
    public static void validateAmount(int amount) {
        // Zero and negative amounts are rejected. 1 is the smallest accepted value.
        if (amount <= 0) {
            throw new IllegalArgumentException(String.format("Incorrect amount: \"%d\"", amount));
        }
    }

    /**
     * Validates currency for this transaction.
     *
     * @param currency Currency to validate
     * @throws IllegalArgumentException if currency is null or does not contain {@value P24_CURRENCY_LEN} characters
     */
    public static void validateCurrency(String currency) {
        // TextUtils.isEmpty treats null and "" alike. Checking it first keeps length() from being
        // called on null.
        if (TextUtils.isEmpty(currency)) {
            throw new IllegalArgumentException("Currency is null");
        }
        // Only the length is checked, not the content. "PLN" and "123" both pass, and "PL" fails.
        if (currency.length() != P24_CURRENCY_LEN) {
            throw new IllegalArgumentException(String.format("Currency does not contains %d characters",
                    P24_CURRENCY_LEN));
        }
    }

    /**
     * Validates given country.
     *
     * @param country Country to validate
     * @throws IllegalArgumentException if country is null or does not contain {@value P24_COUNTRY_LEN} characters
     */
    public static void validateCountry(String country) {
        if (TextUtils.isEmpty(country)) {
            throw new IllegalArgumentException("Country is null");
        }
        if (country.length() != P24_COUNTRY_LEN) {
            throw new IllegalArgumentException(String.format("Country does not contains %d characters",
                    P24_COUNTRY_LEN));
        }
    }

    /**
     * Validates given e-mail address.
     *
     * @param email E-mail address to validate
     * @throws IllegalArgumentException if e-mail address is null or too long
     */
    public static void validateEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            throw new IllegalArgumentException("Email is null");
        }
        // The limit is inclusive: 50 characters pass and 51 fail. The address format is not
        // checked.
        if (email.length() > P24_MAIL_MAX_LEN) {
            throw new IllegalArgumentException(String.format("Email too long, max %d characters",
                    P24_MAIL_MAX_LEN));
        }
    }

    /**
     * Validates transaction description.
     *
     * @param description Description to validate
     * @throws IllegalArgumentException if description is longer than {@value P24_DESCRIPTION_MAX_LEN}
     */
    public static void validateDescription(String description) {
        // The description is optional, and null or empty passes. 1024 characters pass and 1025
        // fail.
        if (!TextUtils.isEmpty(description) && description.length() > P24_DESCRIPTION_MAX_LEN) {
            throw new IllegalArgumentException(String.format("Description too long, max %d characters",
                    P24_DESCRIPTION_MAX_LEN));
        }
    }

    /**
     * Validates session ID.
     *
     * @param sessionId Session ID to validate
     * @throws IllegalArgumentException if ID is empty or longer than {@value P24_SESSION_ID_MAX_LEN}
     */
    public static void validateSessionId(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            throw new IllegalArgumentException("Session ID is null");
        }
        // Session ID is required. 100 characters pass and 101 fail.
        if (sessionId.length() > P24_SESSION_ID_MAX_LEN) {
            throw new IllegalArgumentException(String.format("Session ID longer than %d characters",
                    P24_SESSION_ID_MAX_LEN));
        }
    }

    /**
     * Validates URL triggered by P24 to confirm transaction result.
     *
     * @param p24UrlStatus URL to validate
     * @throws IllegalArgumentException if URL is longer than {@value P24_URL_STATUS_MAX_LEN}
     *  or does not start with http:// or https://
     */
    public static void validateUrlStatus(String p24UrlStatus) {
        // A null or empty URL skips both checks, so urlStatus is optional.
        if (!TextUtils.isEmpty(p24UrlStatus)) {
            if (p24UrlStatus.length() > P24_URL_STATUS_MAX_LEN) {
                throw new IllegalArgumentException(String.format("P24 url status too long, max %d characters",
                        P24_URL_STATUS_MAX_LEN));
            }

            if (!p24UrlStatus.startsWith("http://") &&
                    !p24UrlStatus.startsWith("https://")) {
                throw new IllegalArgumentException("P24UrlStatus must start with http:// or https://");
            }
        }
    }

    /**
     * Validates merchant ID.
     *
     * @param merchantId ID to validate
     * @throws IllegalArgumentException if ID is lower than 1
     */
    public static void validateMerchantId(int merchantId) {
        // The constant holds 0, so every ID of 1 or more passes, and 0 or any negative value
        // throws.
        if (merchantId <= P24_MERCHANT_ID_MAX_LEN) {
            throw new IllegalArgumentException(String.format("Incorrect merchant ID: \"%d\"",
                    merchantId));
        }
    }
}
