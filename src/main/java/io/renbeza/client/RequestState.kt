package io.renbeza.client

/**
 * The life cycle of a request: created, processing, then succeeded or failed, and completed once
 * its callbacks have run; NOT_PROCESSED for a request the payment app never took.
 */
enum class RequestState {
    CREATED,
    PROCESSING,
    SUCCEEDED,
    FAILED,
    COMPLETED,
    NOT_PROCESSED
}
