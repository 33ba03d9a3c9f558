package io.renbeza.client.meta.format

/**
 * Build information from when the library was compiled.
 */
object BuildInfo {

    /**
     * The version of the library.
     */
    @JvmStatic
    val VERSION: String = "0.30.0"

    /**
     * The build timestamp in milliseconds since the epoch.
     */
    @JvmStatic
    val BUILD_TIMESTAMP: Long = 1749116319704L

    /**
     * Printing the object yields only the version string.
     */
    override fun toString(): String = VERSION

}
