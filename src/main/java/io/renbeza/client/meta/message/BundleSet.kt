package io.renbeza.client.meta.message

import android.os.PersistableBundle

/**
 * Set of {@link BundleKey}s used by a protocol version.
 *
 * @see BundleKey
 *
 * @see PersistableBundle
 */
interface BundleSet : Iterable<BundleKey<PersistableBundle>> {

  /**
   * Returns the {@link BundleKey}s of this {@link BundleSet}.
   */
  val keys: Set<BundleKey<PersistableBundle>>

  /**
   * Returns the default key of this {@link BundleSet}.
   */
  val defaultKey: BundleKey<PersistableBundle>

  /**
   * Returns the bundle format of this {@link BundleSet}.
   */
  val format: Int

  /**
   * Iteration runs over the same keys this set exposes.
   */
  override fun iterator(): Iterator<BundleKey<PersistableBundle>>
}
