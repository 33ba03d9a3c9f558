package io.renbeza.client.transaction

/**
 * Codes fall in 1000..1999 (TRANSACTION_FAILURE_CODE_MIN..MAX). Each outcome group has its own
 * hundred: store card is 15xx, loyalty 14xx, cancellation 18xx. Values are not in numeric order,
 * so check for duplicates when adding one.
 */
object TransactionFailures {

    /** General transaction decline. */
    const val TRANSACTION_DECLINED = 1000

    /** Duplicate check declined this transaction. */
    const val TRANSACTION_DUPLICATED = 1010

    /** The transaction was cancelled. */
    const val TRANSACTION_CANCELLED = 1100

    /**
     * General transaction operation failure.
     */
    const val TRANSACTION_FAILED = 1200

    /**
     * The transaction was not completed.
     */
    const val TRANSACTION_INCOMPLETE = 1300

    /**
     * Store card not supported.
     */
    const val TRANSACTION_STORE_CARD_NOT_SUPPORTED = 1500

    /**
     * Store card failed.
     */
    const val TRANSACTION_STORE_CARD_FAILED = 1550

    /**
     * Store card was not confirmed.
     */
    const val TRANSACTION_STORE_CARD_NOT_CONFIRMED = 1510

    /**
     * Surcharge not confirmed.
     */
    const val TRANSACTION_SURCHARGE_NOT_CONFIRMED = 1600

    /**
     * Loyalty is unavailable.
     */
    const val TRANSACTION_LOYALTY_UNAVAILABLE = 1400

    /**
     * Loyalty was not confirmed.
     */
    const val TRANSACTION_LOYALTY_NOT_CONFIRMED = 1410

    /* Cancellation Errors */

    /**
     * The given transaction was not found.
     */
    const val TRANSACTION_NOT_FOUND = 1800

    /**
     * The given transaction cannot be cancelled.
     */
    const val TRANSACTION_NOT_CANCELABLE = 1810

}
