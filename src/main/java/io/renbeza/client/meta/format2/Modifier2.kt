package io.renbeza.client.meta.format2

/**
 * Marks the traits that take no value and exist once, as singletons.
 */
interface Modifier2
