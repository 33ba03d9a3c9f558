package io.renbeza.client.meta

/**
 * Marks a callback that is invoked on the thread of the client's handler.
 */
@Retention(AnnotationRetention.BINARY)
@MustBeDocumented
annotation class HandledThread
