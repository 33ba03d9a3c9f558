package pl.dorlavio.payapp.app2app.domain

/**
 * Indicates current transaction stage.
 */
enum class ProgressType {

    /**
     * Waiting for card.
     */
    WAITING_FOR_CARD,

    /**
     * Waiting for login.
     */
    WAITING_FOR_LOGIN,

    /**
     * Waiting for entering amount.
     */
    WAITING_FOR_AMOUNT,

    /**
     * Waiting for entering cashback.
     */
    WAITING_FOR_CASHBACK,

    /**
     * Waiting for entering PIN.
     */
    WAITING_FOR_PIN,

    /**
     * Waiting for entering previous amount.
     */
    WAITING_FOR_PREVIOUS_AMOUNT,

    /**
     * Waiting for entering previous authorization id.
     */
    WAITING_FOR_PREVIOUS_AUTHORIZATION_ID,

    /**
     * Performing authorization.
     */
    HOST_AUTHORIZATION_1,
    /**
     * Further host authorization stage following HOST_AUTHORIZATION_1. Moving or inserting
     * constants here shifts the ordinal of every later stage, which matters to any code that
     * stores or compares stages by ordinal.
     */
    HOST_AUTHORIZATION_2,
    /**
     * Last host authorization stage; the next declared stage is SIGN_VERIFICATION.
     */
    HOST_AUTHORIZATION_3,

    /**
     * Verifying the signature.
     */
    SIGN_VERIFICATION,

    /**
     * Checking if receipt printing was successful.
     */
    PRINTING_OK_CONFIRMATION,

    /**
     * Confirming printing of the error receipt.
     */
    PRINTING_ERROR_CONFIRMATION,

    /**
     * Printing a copy of the confirmation receipt.
     */
    PRINTING_CONFIRMATION_COPY,

    /**
     * Reversing the transaction.
     */
    TRANSACTION_REVERSAL,

    /**
     * Checking if reversal receipt printing was successful.
     */
    PRINTING_REVERSAL_CONFIRMATION
}
