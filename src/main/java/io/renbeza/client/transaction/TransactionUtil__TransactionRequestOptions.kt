@file:JvmName("TransactionUtil")
@file:JvmMultifileClass

package io.renbeza.client.transaction

import androidx.annotation.StringRes

/**
 * Sets the app text with the given [id] to a string resource.
 */
fun TransactionRequestOptions.set(id: Int, @StringRes text: Int?) {
    // The Int overload is picked, so text is taken as a string resource id.
    appText(id, text)
}

/**
 * Sets the app text with the given [id].
 */
fun TransactionRequestOptions.set(id: Int, text: String?) {
    appText(id, text)
}

/**
 * Sets the app title and text with the given [id]; each may be a [String], a string resource or `null`.
 */
fun TransactionRequestOptions.set(id: Int, titleAndText: Pair<Any?, Any?>) {
    // title and value are checked separately; the title is set before a bad text can throw, so a
    // failure can leave it half applied.
    val (title, value) = titleAndText
    when (title) {
        is String -> appTitle(id, title)
        is Int    -> appTitle(id, title)
        // The cast picks the String overload for null, since a bare null is ambiguous between the
        // overloads.
        null      -> appTitle(id, null as String?)
        else      -> throw IllegalArgumentException("title !~ $title")
    }
    when (value) {
        is String -> appText(id, value)
        is Int    -> appText(id, value)
        null      -> appText(id, null as String?)
        else      -> throw IllegalArgumentException("text !~ $value")
    }
}
