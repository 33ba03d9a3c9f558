package io.renbeza.client

/**
 * The life cycle of a request: created, processing, then succeeded or failed, and completed once
 * its callbacks have run; NOT_PROCESSED for a request the payment app never took. [final] is
 * true for the states a request does not leave.
 */
enum class RequestState(val final: Boolean) {
    CREATED(false),
    PROCESSING(false),
    SUCCEEDED(true),
    FAILED(true),
    COMPLETED(true),
    NOT_PROCESSED(true)
}
