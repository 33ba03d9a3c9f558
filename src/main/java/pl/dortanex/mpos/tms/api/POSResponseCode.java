/*
 * Maps each outcome to the HTTP status stored as a string; several outcomes share a status, so the
 * status alone does not identify the outcome.
 */
package pl.dortanex.mpos.tms.api;

public enum POSResponseCode {
    /**
     * Both constructors end with a string, so SUCCESS(200) stores "200" and
     * EXCEEDED_AMOUNT(String.valueOf(422)) stores "422".
     */
    SUCCESS(200), AUTHENTICATION_ERROR(401), PREVIOUSLY_CONFIRMED(200), PREVIOUSLY_DECLINED(200), PREVIOUSLY_CANCELLED(
            409), AUTHORIZING(409), NON_EXISTENT(404), REQUEST_MALFORMED(400), NOT_PERMITTED_TO_ACQ_OR_TERMINAL(
            403), SYSTEM_ERROR(500), APP_UPGRADE_REQUIRED(String.valueOf(426)),
    USER_NOT_FOUND(401), USER_ACCOUNT_NOT_ACTIVE(403), MERCHANT_ACCOUNT_NOT_ACTIVE(403), USER_OR_MERCHANT_ACCOUNT_BLOCKED(
            403), USER_NOT_PERMITTED(403), ACTION_FORBIDDEN(403), EXCEEDED_AMOUNT(String.valueOf(422)),
    TRANSACTION_TYPE_NOT_ELIGIBLE(String.valueOf(422)), CONCURRENT_TRANSACTION_PROCESSING(
            409), TRANSACTION_TIME_EXCEEDED(
                    String.valueOf(422)), PREVIOUSLY_SETTLED(409), PREVIOUSLY_REFUNDED(String.valueOf(422)),
    PREVIOUSLY_COMPLETED(String.valueOf(422)), PREVIOUSLY_VOIDED(String.valueOf(422)), FEATURE_IS_DISABLED(String.valueOf(412)),
    INVALID_AMOUNT(String.valueOf(422));

    /**
     * Compile-time string constants for 422 and 412, equal to what EXCEEDED_AMOUNT and
     * FEATURE_IS_DISABLED hold; the private constructor prevents instantiation.
     */
    public static class HttpCodes {
        public static final String UNPROCESSABLE_ENTITY = "422";
        public static final String PRECONDITION_FAILED = "412";

        private HttpCodes() {
            super();
        }
    }

    private String httpStatusCode;

    public String getHttpStatusCode() {
        return httpStatusCode;
    }

    private POSResponseCode(String code) {
        this.httpStatusCode = code;
    }

    private POSResponseCode(int code) {
        this.httpStatusCode = String.valueOf(code);
    }

}
