/*
 * Reads intent extras into persistable bundles and resolves a referrer. The bundle variant of
 * getReferrerUri prefers a parcelable EXTRA_REFERRER, falls back to parsing EXTRA_REFERRER_NAME,
 * and swaps the scheme for "android-pwa" when the pwa extra is non-blank; the Activity variant
 * asks the intent first and Activity.referrer second.
 */
package io.renbeza.client.meta.bridge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.BadParcelableException
import android.os.BaseBundle
import android.os.Bundle
import android.os.PersistableBundle

internal const val PWA_KEY = "pwa"

/** Use to extract a [PersistableBundle] from the intent extras. */
fun Intent?.getExtrasBundleOrEmpty(): PersistableBundle = getIntentExtrasBundle() ?: PersistableBundle()

/**
 * Returns a copy of the intent extras as a [PersistableBundle].
 */
fun Intent?.getIntentExtrasBundle(): PersistableBundle? {
    // The extras, or null for a null receiver, are put under the placeholder key "_" and read
    // back, so the result is null whenever no persistable bundle ends up under that key.
    return BundleOutputType().apply { putValue(key = "_", this@getIntentExtrasBundle?.extras) }
        .toBundle().getPersistableBundle("_")
}

/** Returns the referrer from the intent extras, or else [Activity.getReferrer]. */
fun Activity?.getReferrerUri(): Uri? {
    val intent = this?.intent

    return if (intent != null) {
        intent.getIntentReferrer() ?: this?.referrer
    } else {
        this?.referrer
    }
}

internal fun Intent?.getIntentReferrer(): Uri? {
    return this?.extras.getReferrerUri()
}

internal fun BaseBundle?.getReferrerUri(): Uri? {
    val uri = try {
        // Bundle class only
        val bundle = if (this is Bundle) this else null
        // Only a Bundle can hold parcelables, so a PersistableBundle receiver goes straight to the
        // string fallback.
        val bundleUri = bundle?.getParcelable<Uri>(Intent.EXTRA_REFERRER)
        if (bundleUri != null) {
            bundleUri
        } else {
            this?.getString(Intent.EXTRA_REFERRER_NAME)?.let { Uri.parse(it) }
        }
    } catch (t: BadParcelableException) {
        null
    }

    // Only the scheme is replaced, so host and path stay as parsed; a null uri or a blank or
    // missing pwa extra returns the uri untouched.
    return if (uri != null && this?.getString(PWA_KEY).let { !it.isNullOrBlank() }) {
        uri.buildUpon().scheme("android-pwa").build()
    } else {
        uri
    }
}

internal fun Map<*, *>?.toBundle(): PersistableBundle {
    return BundleOutputType().apply { putValue("_", this@toBundle) }.toBundle()
        .getPersistableBundle("_") ?: PersistableBundle()
}
