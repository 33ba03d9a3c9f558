/*
 * Helpers used around requests: measuring the age of a request's last update, pairing optional
 * title and text, locale-aware capitalization, reading a request's tier from its action, and
 * building a RequestHandler from callbacks.
 */
@file:JvmName("RequestUtil")

package io.renbeza.client

import androidx.annotation.StringRes
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.InternalRenbezaApi
import java.lang.System.currentTimeMillis
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeUnit.MILLISECONDS

@JvmOverloads
internal fun Request?.sinceLastUpdate(unit: TimeUnit = MILLISECONDS): Long? {
    // A null receiver yields null; otherwise the elapsed milliseconds are converted and truncated,
    // so 90500 ms in SECONDS gives 90.
    return this?.let {
        unit.convert(currentTimeMillis() - it.updated, MILLISECONDS)
    }
}

internal fun textOf(@StringRes title: Int?, @StringRes text: Int?): Pair<Int?, Int?> {
    return title to text
}

@JvmOverloads
internal fun textOf(title: String? = null, text: String?): Pair<String?, String?> {
    return title to text
}

@InternalRenbezaApi
fun String.capitalize(locale: Locale): String {
    return replaceFirstChar {
        when {
            // Only a lowercase first character is titlecased; other characters and empty strings
            // pass through unchanged.
            it.isLowerCase() -> it.titlecase(locale)
            else -> "$it"
        }
    }
}

internal val Request.tier: Tier
    get() = action.tier

/**
 * Only the options callback is required; the request and abort callbacks default to null.
 */
internal fun requestHandlerOf(
        @HandledThread onRequest: RequestHandlerOnRequest? = null,
        @HandledThread onAbort: RequestHandlerOnAbort? = null,
        @HandledThread onRequestOptions: RequestHandlerOnRequestOptions
) : RequestHandler = RequestHandler.of(onRequest, onAbort, onRequestOptions)
