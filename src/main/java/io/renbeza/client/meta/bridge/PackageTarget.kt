package io.renbeza.client.meta.bridge

import io.renbeza.client.meta.util.Named

/**
 * Represents package name & variant pair.
 *
 * @property packageName The trimmed package name.
 * @property variant The trimmed package variant, or empty if none was given.
 * @property qualifiedName The package name followed by the dot-separated variant, if any. This is the same as the [name].
 */
class PackageTarget : Named {

    val packageName: String

    val variant: String

    private val qualifiedName: String

    constructor(packageName: String, variant: String? = null) {
        // Checks blankness before trimming, so a name of only whitespace is rejected, while
        // surrounding whitespace is trimmed away.
        require(packageName.isNotBlank())

        this.packageName = packageName.trim()
        this.variant = variant?.trim() ?: ""
        // For example "com.app" with variant "beta" gives "com.app.beta"; a blank variant adds
        // nothing. The variant is appended trimmed.
        this.qualifiedName = this.packageName + (if (this.variant.isNotBlank()) ".${this.variant}" else this.variant)
    }

    override val name: String get() = qualifiedName
    /**
     * Hashes the qualified name, which stays consistent with equals because equals compares
     * qualified names.
     */
    override fun hashCode() = qualifiedName.hashCode()

    override fun equals(other: Any?): Boolean {
        if (other !== this) {
            return other is PackageTarget && qualifiedName == other.qualifiedName
        }

        return true
    }

    override fun toString() = qualifiedName
}
