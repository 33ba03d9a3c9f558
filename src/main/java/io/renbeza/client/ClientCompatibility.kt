package io.renbeza.client

/**
 * How far the payment app supports what the client asks for, from none to full; the order is used
 * to compare and clamp compatibilities.
 */
enum class ClientCompatibility {
    NONE,
    PARTIAL,
    FULL
}
