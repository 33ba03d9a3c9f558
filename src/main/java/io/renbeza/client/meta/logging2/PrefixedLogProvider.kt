package io.renbeza.client.meta.logging2

/**
 * A provider that returns the log of [provider] plus [subTag].
 *
 */
internal open class PrefixedLogProvider constructor(
    val provider: Loggable,
    private val subTag: String
) : AbstractLogger() {
    /**
     * Each created log carries the provider's tag plus the sub tag.
     */
    override fun createLog(): Log2 {
        return provider.log + subTag
    }
}
