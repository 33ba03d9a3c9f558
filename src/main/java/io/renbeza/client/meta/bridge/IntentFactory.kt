package io.renbeza.client.meta.bridge

import android.content.Intent

/**
 * Creates an intent given the router options, an optional remote target and an optional argument value.
 */
fun interface IntentFactory { fun createIntent(options: RouterOptions, remoteName: PackageTarget?, arg: Any?): Intent? }
