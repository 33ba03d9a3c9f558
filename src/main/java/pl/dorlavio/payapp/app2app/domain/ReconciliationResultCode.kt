package pl.dorlavio.payapp.app2app.domain

/**
 * Describes result of reconciliation process.
 */
enum class ReconciliationResultCode {

    /**
     * There were no transactions to reconcile.
     */
    NO_TRANSACTIONS,

    /**
     * The reconciliation was successful and in balance.
     */
    SUCCESS_IN_BALANCE,

    /**
     * The reconciliation was successful but out of balance.
     */
    SUCCESS_OUT_OF_BALANCE,

    /**
     * The reconciliation failed.
     */
    FAILED
}
