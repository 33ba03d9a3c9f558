/*
 * Reads the device's Android ID through the application context's content resolver, and gives a
 * short description of the current session's client manager descriptor.
 */
package io.renbeza.client.meta.dispatch

import android.content.Context
import android.provider.Settings
import io.renbeza.client.toShortString

fun Context?.androidId(): String? {
    return try {
        this?.applicationContext?.contentResolver?.let {
            Settings.Secure.getString(it, Settings.Secure.ANDROID_ID)
        } ?.takeUnless {
            it.isNullOrBlank()
        }
    } catch (e: Throwable) {
        null
    }
}

fun describeClient(): String {
    // Falls back to "N/A" whenever the short description comes back null.
    return ClientHolder.session?.clientManager?.descriptor.toShortString() ?: "N/A"
}
