package io.renbeza.client.meta.logging2

/**
 * A [Log2] made by a [LoggerFactory] for one scope, base tag and level.
 */
interface Logger : Log2 {
    val baseTag: String
}
