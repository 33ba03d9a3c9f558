package io.renbeza.client.meta.keys

import io.renbeza.client.meta.message.BundleKey

/**
 * Data class equality: two keys with the same name but different types are distinct.
 */
data class TypedKey<T : Any>(
  override val key: String,
  override val type: Class<T>
) : BundleKey<T> {
  override fun toString() = key
}
