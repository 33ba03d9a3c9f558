package io.renbeza.client

/**
 * Which build of the payment app a client may bind: the production app, the sandbox app, or any
 * variant (development and test builds included).
 */
enum class RenbezaTarget {
    PRODUCTION,
    SANDBOX,
    ANY
}
