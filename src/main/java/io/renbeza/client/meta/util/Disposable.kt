package io.renbeza.client.meta.util

/**
 * An object that can be disposed; null when it cannot tell.
 */
interface Disposable {
    val disposed: Boolean?
}
