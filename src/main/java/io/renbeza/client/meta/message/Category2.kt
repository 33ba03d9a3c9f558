package io.renbeza.client.meta.message

/**
 * How strictly a list or request is decoded: FULL fails on the first bad entry, PARTIAL skips it.
 */
enum class Category2 {
    FULL,
    PARTIAL
}
