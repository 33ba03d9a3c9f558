/*
 * Ids for pinpad messages, each carrying a fixed string key. CardReaderMessageProvider.getMessage
 * takes one of these ids. Most keys are "pinpad_" plus the constant name in lower case.
 * INTERNAL_APPLICATION_ERROR and CARD_NOT_SUPPORTED also end in "_reason", so keys cannot be
 * derived from name().
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

public enum PinpadMessage {

    TRANSACTION_ERROR("pinpad_transaction_error"),
    INITIALIZING("pinpad_initializing"),
    PROCESSING("pinpad_processing"),
    ACCEPTED("pinpad_accepted"),
    SIGNATURE_NEEDED("pinpad_signature_needed"),
    DECLINED("pinpad_declined"),
    REMOVE_CARD("pinpad_remove_card"),
    INSERT_CARD("pinpad_insert_card"),
    DRAG_MAGSTRIPE("pinpad_drag_magstripe"),
    CARD_BLOCKED("pinpad_card_blocked"),
    CARD_UNUSEABLE("pinpad_card_unuseable"),
    /**
     * Key ends in "_reason", unlike the constant name.
     */
    INTERNAL_APPLICATION_ERROR("pinpad_internal_application_error_reason"),
    CARD_NOT_SUPPORTED("pinpad_card_not_supported_reason"),
    DCC_QUESTION("pinpad_dcc_question"),
    ENTER_PIN("pinpad_enter_pin"),
    IDLE("pinpad_idle"),
    PRESENT_CARD("pinpad_present_card"),
    TRY_OTHER_INTERFACE("pinpad_try_other_interface"),
    CARD_COLLISION("pinpad_card_collision"),
    EMPTY_MESSAGE("pinpad_empty_message"),
    SELECT_APPLICATION("pinpad_select_application"),
    MANUAL_TRANSACTION("pinpad_manual_transaction"),
    INCORRECT_PIN("pinpad_incorrect_pin"),
    AMOUNT("pinpad_amount"),
    PIN_LAST_ATTEMPT("pinpad_pin_last_attempt"),
    CARD_NUMBER("pinpad_card_number"),
    INVALID_CARD_NUMBER("pinpad_invalid_card_number"),
    EXPIRATION_DATE("pinpad_expiration_date"),
    ENTER_CVV2("pinpad_enter_cvv2");

    /**
     * Fixed per constant, so renaming a constant leaves its key, and any text looked up by that
     * key, unchanged.
     */
    private final String key;

    private PinpadMessage(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
