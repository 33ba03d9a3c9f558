/*
 * Names each kind of request; converters store an entry's name under REQUEST_TYPE, so renaming an
 * entry changes the string sent.
 */
package pl.dorlavio.payapp.app2app.connection.conversion

enum class RequestType {
    SALE_REQUEST,
    REFUND_REQUEST,
    CANCELLATION_REQUEST,
    PREAUTHORIZATION_REQUEST,
    PREAUTHORIZATION_COMPLETION_REQUEST,
    PREAUTHORIZATION_CANCELLATION_REQUEST,
    LAST_PRINTOUT_REQUEST,
    LAST_TRANSACTION_STATUS_REQUEST,
    TERMINAL_ID_REQUEST,
    STOP_CURRENT_TRANSACTION_REQUEST,
    RECONCILIATION_REQUEST
}
