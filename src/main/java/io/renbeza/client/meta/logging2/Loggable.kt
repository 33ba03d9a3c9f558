/*
 * Anything exposing a Log2, its tag and value, and a nullable Log2 for a given level.
 */
package io.renbeza.client.meta.logging2

interface Loggable {

    val log: Log2
    val tag: String
    val value: Int

    fun getLogAtLevel(level: Int?): Log2?
}
