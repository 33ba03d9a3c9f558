/*
 * Holds intent extras in a plain Bundle, created when none is given; applyTo copies them into an
 * Intent and returns the bundle.
 */
package io.renbeza.client.meta.bridge

import android.content.Intent
import android.os.Bundle
import io.renbeza.client.meta.logging2.Log2

class ExtrasBundle(bundle : Bundle? = null, prefix: String = "", log: Log2? = null) : BundleHolder<Bundle>(bundle, prefix, log) {

    override fun createBundle(): Bundle = Bundle()

    fun createEmptyBundle(): Bundle = Bundle()

    fun applyTo(intent: Intent) : Bundle {
        intent.putExtras(bundle)
        return bundle
    }

}
