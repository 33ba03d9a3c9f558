package io.renbeza.client.meta.bridge

import android.os.BaseBundle
import android.os.PersistableBundle
import io.renbeza.client.meta.logging2.Log2

/**
 * A [BundleHolder] backed by a [PersistableBundle].
 *
 * @param bundle The optional bundle delegate which can be null (uninitialized).
 * @param keySetPrefix The key set prefix.
 */
class BundleStore(
    bundle: PersistableBundle? = null,
    keySetPrefix: String = "",
    log: Log2? = null)
    : BundleHolder<PersistableBundle>(bundle, keySetPrefix, log) {

    /**
     * Each call returns a new, empty bundle.
     */
    fun createPersistable() = PersistableBundle()

    /**
     * The holder gets its bundle through this override, so the backing store is always
     * persistable.
     */
    override fun createBundle(): PersistableBundle = createPersistable()
}
