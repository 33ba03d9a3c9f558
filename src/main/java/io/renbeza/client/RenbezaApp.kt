package io.renbeza.client

/**
 * The kind of payment app a target is: the Renbeza app itself, a white-label build of it, or a
 * third-party app.
 */
enum class RenbezaApp {
    RENBEZA_IO,
    WHITE_LABEL,
    THIRD_PARTY
}
