package io.renbeza.client

/**
 * How strongly a client keeps its connection to the payment app, from none to maximum.
 */
enum class ClientStickiness {
    NONE,
    LOW,
    MEDIUM,
    HIGH,
    MAXIMUM
}
