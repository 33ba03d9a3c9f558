/*
 * Exposes a protocol version and builds a map from bundle keys to bundles.
 */
package io.renbeza.client.meta.message

import android.os.PersistableBundle

interface BundleBuilder {

  val protocol: ProtocolVersion

  fun build(): Map<BundleKey<PersistableBundle>, PersistableBundle>

}
