package io.renbeza.client

import java.util.Locale

/**
 * Defines the kind of deployment the target application can be running on.
 */
enum class Tier {
    /**
     * The target application is running on the same device as the host application.
     */
    LOCAL,

    /**
     * The target application is running outside of the host application device.
     */
    REMOTE;

    /**
     * True only for LOCAL, meaning the target runs on the host device.
     */
    val local: Boolean
        get() = this == LOCAL

    override fun toString(): String {
        // Locale.US keeps lowercasing stable regardless of the device locale, giving "local" and
        // "remote".
        return name.lowercase(Locale.US)
    }
}
