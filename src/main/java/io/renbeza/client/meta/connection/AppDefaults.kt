/*
 * Shared constants for platform identifiers, an app URI prefix and bind timeouts.
 */
package io.renbeza.client.meta.connection

object AppDefaults {

    const val PLATFORM_APP = "android-app"
    const val PLATFORM_PWA = "android-pwa"

    const val APP_URI_PREFIX = "$PLATFORM_APP://"

    const val TIMEOUT_MILLIS = 5000L

}
