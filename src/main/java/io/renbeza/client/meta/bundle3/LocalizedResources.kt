package io.renbeza.client.meta.bundle3

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.StringRes
import java.util.Locale

/**
 * Reads a string resource in the given locale (the cardholder's), or in the context's own locale
 * when none is given.
 */
internal object LocalizedResources {

    fun getString(context: Context, locale: Locale?, @StringRes id: Int): String {
        if (locale == null) {
            return context.getString(id)
        }
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration).getString(id)
    }
}
