package io.renbeza.client.meta.logging2

/**
 * Provides metadata for a log [LogScope] and [LogTag], if there is any.
 *
 */
fun interface MetadataProvider {

    /**
     * Returns null when there is no metadata for this scope and tag.
     */
    fun getMetadata(scope: LogScope, tag: LogTag): Map<String, Any?>?
}
