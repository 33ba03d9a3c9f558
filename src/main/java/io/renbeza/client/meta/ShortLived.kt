package io.renbeza.client.meta

/**
 * Marks a value that is valid only during the callback that hands it out.
 */
@Retention(AnnotationRetention.BINARY)
@MustBeDocumented
annotation class ShortLived
