/*
 * Display states the pinpad reports, plus a translator from its integer message codes. This enum
 * is separate from the PinpadMessage in the interfaces package, and the two do not share
 * constants.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless;

enum PinpadMessage {

    NOT_WORKING, APPROVED, DECLINED, PLEASE_ENTER_PIN, ERROR_PROCESSING, REMOVE_CARD, PRESENT_CARD, IDLE,
    PROCESSING, CARD_READ_OK_REMOVE, TRY_OTHER_INTERFACE, CARD_COLLISION, SIGN_APPROVED, ONLINE_AUTHORISATION,
    TRY_OTHER_CARD, INSERT_CARD, CLEAR_DISPLAY, SEE_PHONE, PRESENT_CARD_AGAIN, NA;

    /**
     * Matches the raw code exactly: 21 gives PRESENT_CARD and 255 gives NA. The codes have gaps,
     * so 1, 31 or any unlisted value reaches the default and throws IllegalArgumentException.
     * Declaration order differs from code order (PRESENT_CARD is declared before IDLE but has the
     * higher code), so ordinal() cannot stand in for the code.
     */
    public static PinpadMessage fromMirivoMessage(int mirivoCommand) {
        switch (mirivoCommand) {
            case 0:
                return NOT_WORKING;
            case 3:
                return APPROVED;
            case 7:
                return DECLINED;
            case 9:
                return PLEASE_ENTER_PIN;
            case 15:
                return ERROR_PROCESSING;
            case 16:
                return REMOVE_CARD;
            case 20:
                return IDLE;
            case 21:
                return PRESENT_CARD;
            case 22:
                return PROCESSING;
            case 23:
                return CARD_READ_OK_REMOVE;
            case 24:
                return TRY_OTHER_INTERFACE;
            case 25:
                return CARD_COLLISION;
            case 26:
                return SIGN_APPROVED;
            case 27:
                return ONLINE_AUTHORISATION;
            case 28:
                return TRY_OTHER_CARD;
            case 29:
                return INSERT_CARD;
            case 30:
                return CLEAR_DISPLAY;
            case 32:
                return SEE_PHONE;
            case 33:
                return PRESENT_CARD_AGAIN;
            case 255:
                return NA;
            default:
                throw new IllegalArgumentException(String.format("Unknown mirivo message %s", mirivoCommand));
        }
    }


}
