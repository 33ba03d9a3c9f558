/*
 * Holds a fixed version string and build timestamp, assigned once in the initializer; toString
 * returns the version.
 */
package io.renbeza.client.meta.logging2

/**
 * Establishes `build-time` data.
 *
 */
internal object BuildInfo {
    @JvmStatic
    val version: String

    @JvmStatic
    val buildTimestamp: Long

    init {
        version = "0.81.1"
        buildTimestamp = 1749812180226
    }


    /**
     * Returns [version].
     *
     */
    override fun toString(): String {
        return version
    }
}
