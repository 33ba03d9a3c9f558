package io.renbeza.client.meta.message

/**
 * The volume of a list chunk; it travels as its ordinal.
 */
enum class Kind {
    NORMAL,
    LARGE
}
