/*
 * Exposes a read-only map from string keys to values of type T.
 */
package io.renbeza.client.meta.bundle2

interface ValueMapProvider<T> {
    val values: Map<String, T>
}
